/*
 * Runtime field annotation marking the primary key; column optionally names the database column
 * and is empty by default.
 */
package com.obletro.object.db.sqlite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键ID
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface Id {
    String column() default "";
}
