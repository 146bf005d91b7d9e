package com.obletro.object.db.sqlite.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 关联的对象和字段
 * 标记一对多关系
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface OneToMany {

    /**
     * 多方对象内反向关联的字段
     */
    String manyColumn();
}
