package com.obletro.object.db.sqlite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该对象关联的字段
 * 标记该字段为关联字段
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface ManyToOne {
    /**
     * 关联的字段名
     */
    String column() default "";
}
