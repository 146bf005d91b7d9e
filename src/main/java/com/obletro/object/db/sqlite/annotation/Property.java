package com.obletro.object.db.sqlite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 常用字段注解
 * 数据库字段名称以及默认值定义
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface Property {
    /**
     * 数据库字段名称,在数据库中
     */
    String column() default "";

    /**
     * 字段默认值
     */
    String defaultValue() default "";
}
