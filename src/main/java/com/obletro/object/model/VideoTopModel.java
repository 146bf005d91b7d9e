/*
 * Holds one video entry as a mutable bean whose getters and setters read and write each field
 * directly, with no checks. Unlike VideoModel and VideoCollectModel, it carries no @Table or @Id
 * annotation and does not implement Serializable. Alongside its own id, it keeps a separate
 * vedioId and a nameZy field with package access. toString prints each field except vedioId.
 */
package com.obletro.object.model;

public class VideoTopModel {
    /**
     * 视频ID
     */
    private String id;
    /**
     * 类型
     */
    private String type;
    /**
     * 关联分类
     */
    private String avId;
    /**
     * 创建日期
     */
    private String createDate;
    /**
     * 创建人
     */
    private String createBy;
    /**
     * 机构ID
     */
    private String officeId;
    /**
     * 删除标记
     */
    private String delFlag;
    /**
     * 视频名称
     */
    private String name;
    /**
     * 视频封面小图地址
     */
    private String imgUrl;
    /**
     * 视频封面大图地址
     */
    private String thumbImg;
    /**
     * 视频播放地址
     */
    private String vedioUrl;
    /**
     * 最新标签
     */
    private String newMark;
    /**
     * 热点标签
     */
    private String hotMark;
    /**
     * 猜您喜欢标签
     */
    private String guessMark;
    /**
     * 点击数
     */
    private int hit;
    /**
     * 调整点击数
     */
    private int adjustHit;
    /**
     * 备注
     */
    private String remarks;
    /**
     * 标题字体图片地址
     */
    private String coverImg;
    /**
     * 标题字体图片地址(带版权)
     */
    private String titleImg;
    /**
     * 分类ID@链接地址
     */
    private String classId;
    /**
     * 剧集ID
     */
    private String screens;
    /**
     * Not included in toString, so two instances that differ only here print the same text.
     */
    private String vedioId;

    /**
     * Has no access modifier, so classes in the same package can set it without calling setNameZy.
     */
    String nameZy;


    @Override
    public String toString() {
        // Builds one line with String values in single quotes and int values bare. For example,
        // hit 4 prints as hit=4 and a null name prints as name='null'. nameZy comes last.
        return "VideoTopModel{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", avId='" + avId + '\'' +
                ", createDate='" + createDate + '\'' +
                ", createBy='" + createBy + '\'' +
                ", officeId='" + officeId + '\'' +
                ", delFlag='" + delFlag + '\'' +
                ", name='" + name + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", thumbImg='" + thumbImg + '\'' +
                ", vedioUrl='" + vedioUrl + '\'' +
                ", newMark='" + newMark + '\'' +
                ", hotMark='" + hotMark + '\'' +
                ", guessMark='" + guessMark + '\'' +
                ", hit=" + hit +
                ", adjustHit=" + adjustHit +
                ", remarks='" + remarks + '\'' +
                ", coverImg='" + coverImg + '\'' +
                ", titleImg='" + titleImg + '\'' +
                ", classId='" + classId + '\'' +
                ", screens='" + screens + '\'' +
                ", nameZy='" + nameZy + '\'' +
                '}';
    }

    /**
     * Returns this entry's id. vedioId is a separate field and is not derived from it.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A plain String. Nothing here ties it to id or classId.
     */
    public String getAvId() {
        return avId;
    }

    public void setAvId(String avId) {
        this.avId = avId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String getVedioUrl() {
        return vedioUrl;
    }

    public void setVedioUrl(String vedioUrl) {
        this.vedioUrl = vedioUrl;
    }

    public String getNewMark() {
        return newMark;
    }

    public void setNewMark(String newMark) {
        this.newMark = newMark;
    }

    public String getHotMark() {
        return hotMark;
    }

    public void setHotMark(String hotMark) {
        this.hotMark = hotMark;
    }

    public String getGuessMark() {
        return guessMark;
    }

    public void setGuessMark(String guessMark) {
        this.guessMark = guessMark;
    }

    /**
     * Returns the stored count as is. adjustHit is never combined with it here.
     */
    public int getHit() {
        return hit;
    }

    public void setHit(int hit) {
        this.hit = hit;
    }

    public int getAdjustHit() {
        return adjustHit;
    }

    public void setAdjustHit(int adjustHit) {
        this.adjustHit = adjustHit;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public void setTitleImg(String titleImg) {
        this.titleImg = titleImg;
    }

    /**
     * Kept as one String. No splitting into parts happens in this class.
     */
    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getScreens() {
        return screens;
    }

    public void setScreens(String screens) {
        this.screens = screens;
    }

    /**
     * The vedioId getter and setter only pass the value through, and the value stays out of
     * toString.
     */
    public String getVedioId() {
        return vedioId;
    }

    public void setVedioId(String vedioId) {
        this.vedioId = vedioId;
    }

    public String getNameZy() {
        return nameZy;
    }

    public void setNameZy(String nameZy) {
        this.nameZy = nameZy;
    }
}
