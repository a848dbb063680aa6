/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package org.lanvavo.dingoa.schoolCollege.entity;

public class CourseTypeList {

}
