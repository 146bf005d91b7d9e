/*
 * Holds a video category's fields as private Strings with no methods or annotations, so as written
 * the values can be read or set only through reflection.
 */
package com.obletro.object.model;

public class VideoClassModel {
    /**
     * ID
     */
    private String id;
    /**
     * 名称
     */
    private String name;
    /**
     * 标题字体小图地址
     */
    private String imgMin;
    /**
     * 标题字体中图地址
     */
    private String imgMiddle;
    /**
     * 标题字体大图地址
     */
    private String imgMax;
    /**
     * 父ID
     */
    private String parentId;
    /**
     * 所属机构
     */
    private String officeId;
    /**
     * 创建人
     */
    private String createBy;
    /**
     * 创建日期
     */
    private String createDate;
    /**
     * 删除标记
     */
    private String delFlag;
}
