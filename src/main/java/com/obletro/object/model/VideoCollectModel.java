/*
 * Holds one saved video entry as a mutable bean whose getters and setters read and write each
 * field directly, with no checks. Its @Table annotation names table "VideoCollect". The @Id mark
 * sits on vedioId, bound to column "_id", not on id, so the record key and the video id are two
 * separate values that must each be set. The class implements Serializable and has only String,
 * int and boolean fields. toString lists every field for logging.
 */
package com.obletro.object.model;

import com.obletro.object.db.sqlite.annotation.Id;
import com.obletro.object.db.sqlite.annotation.Table;

import java.io.Serializable;

@Table(name = "VideoCollect")
public class VideoCollectModel implements Serializable {
    /**
     * 收藏ID
     */
    @Id(column = "_id")
    private String vedioId;
    /**
     * 视频ID
     */
    private String id;
    /**
     * 类型
     */
    private String type;
    /**
     * 音频ID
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
     * 描述 备注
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
     * 分类ID
     */
    private String classId;
    /**
     * Kept as a plain String. No parsing or counting is done on it in this class.
     */
    private String screens;
    /**
     * 是否在收藏夹中
     */
    private boolean isCollect;
    /**
     * 是否在播放列表中
     */
    private boolean isPlayList;

    @Override
    public String toString() {
        // Prints every field in declaration order. Unlike the int fields, isCollect and isPlayList
        // are wrapped in single quotes, so true prints as isCollect='true' while a hit of 7 prints
        // as hit=7. A null String prints as 'null'.
        return "VideoCollectModel{" +
                "vedioId='" + vedioId + '\'' +
                ", id='" + id + '\'' +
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
                ", isCollect='" + isCollect + '\'' +
                ", isPlayList='" + isPlayList + '\'' +
                '}';
    }

    public String getVedioId() {
        return vedioId;
    }

    public void setVedioId(String vedioId) {
        this.vedioId = vedioId;
    }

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
     * A plain String. No link to id or vedioId is enforced here.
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
     * Returns the stored count as is. adjustHit is held separately and never folded into it.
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

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * Returned as the raw String. Nothing here splits or counts it.
     */
    public String getScreens() {
        return screens;
    }

    public void setScreens(String screens) {
        this.screens = screens;
    }

    /**
     * The getter uses the is- prefix while the setter is setIsCollect. Name-based accessor lookup
     * must use both exact names.
     */
    public boolean isCollect() {
        return isCollect;
    }

    public void setIsCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    /**
     * Paired with setIsPlayList. It follows the same naming pattern as isCollect and is
     * independent of it, so both flags can be true at once.
     */
    public boolean isPlayList() {
        return isPlayList;
    }

    public void setIsPlayList(boolean isPlayList) {
        this.isPlayList = isPlayList;
    }
}
