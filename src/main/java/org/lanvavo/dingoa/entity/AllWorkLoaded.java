/*
 * An empty type with no state, whose no-argument constructor does nothing.
 */
package org.lanvavo.dingoa.entity;

public class AllWorkLoaded {

    public AllWorkLoaded(){
    }
}
