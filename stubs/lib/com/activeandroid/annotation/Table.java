/*
 * Stand-in for ActiveAndroid's @Table (the ORM library is not served): names the SQLite table that
 * rows of a com.activeandroid.Model subclass are kept in.
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();
}
