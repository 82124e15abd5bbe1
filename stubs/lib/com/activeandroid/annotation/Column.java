/*
 * Stand-in for ActiveAndroid's @Column (the ORM library is not served): marks a field stored in a
 * column of its model's table, with the attributes the app gives (an index, a UNIQUE constraint,
 * case-insensitive comparison).
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    boolean index() default false;

    boolean unique() default false;

    boolean nocase() default false;
}
