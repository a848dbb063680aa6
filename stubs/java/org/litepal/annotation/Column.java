// Stand-in for LitePal's column annotation (org.litepal.annotation.Column): marks a field that is
// not stored (ignore = true).
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * LitePal's Column also has nullable, unique, defaultValue and index.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /** A field marked ignore gets no column and is neither saved nor read back. */
    boolean ignore() default false;
}
