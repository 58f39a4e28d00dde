/*
 * Replacement for ActiveAndroid's @Table (com.activeandroid), which no registry serves: the
 * table a Model class is stored in, and the name of its id column.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();

    String id() default "Id";
}
