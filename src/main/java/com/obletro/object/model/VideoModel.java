/*
 * Holds one video's data as a mutable bean, with each getter and setter reading or writing its
 * field directly. Its @Table annotation names "VideoCollect", the same table name
 * VideoCollectModel declares. Here, though, the @Id mark is on id, bound to column "id", and there
 * is no separate key field. Three extra String fields carry the Zy counterparts of name, remarks
 * and screens, and each is set on its own. toString prints every field for logging.
 */
package com.obletro.object.model;

import com.obletro.object.db.sqlite.annotation.Id;
import com.obletro.object.db.sqlite.annotation.Table;

import java.io.Serializable;

@Table(name = "VideoCollect")
public class VideoModel implements Serializable {
    /**
     * 视频ID
     */
    @Id(column = "id")
    private String id;
    /**
     * 视频名称
     */
    private String name;
    /**
     * 描述 备注
     */
    private String remarks;
    /**
     * 删除标记
     */
    private String delFlag;
    /**
     * 点击数
     */
    private int hit;
    /**
     * 调整点击数
     */
    private int adjustHit;
    /**
     * 机构ID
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
     * 所属分类
     */
    private String classId;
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
     * 剧集
     */
    private String screens;
    /**
     * 标题字体图片地址
     */
    private String titleImg;
    /**
     * 标题字体图片地址(带版权)
     */
    private String coverImg;


    /**
     * 是否在收藏夹中
     */
    private boolean isCollect;
    /**
     * 是否在播放列表中
     */
    private boolean isPlayList;

    /**
     * Unlike the private fields above, nameZy, remarksZy and screensZy have no access modifier.
     * Other classes in com.obletro.object.model can therefore read and write them directly without
     * going through the setters.
     */
    String nameZy;
    String remarksZy;
    String screensZy;

    @Override
    public String toString() {
        // Builds one line with every field, the three Zy fields last. Booleans are quoted like
        // Strings, so isCollect true prints as isCollect='true', while ints print bare, for
        // example hit=5. A null String prints as 'null'.
        return "VideoModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", remarks='" + remarks + '\'' +
                ", delFlag='" + delFlag + '\'' +
                ", hit=" + hit +
                ", adjustHit=" + adjustHit +
                ", officeId='" + officeId + '\'' +
                ", createBy='" + createBy + '\'' +
                ", createDate='" + createDate + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", thumbImg='" + thumbImg + '\'' +
                ", vedioUrl='" + vedioUrl + '\'' +
                ", classId='" + classId + '\'' +
                ", newMark='" + newMark + '\'' +
                ", hotMark='" + hotMark + '\'' +
                ", guessMark='" + guessMark + '\'' +
                ", screens='" + screens + '\'' +
                ", titleImg='" + titleImg + '\'' +
                ", coverImg='" + coverImg + '\'' +
                ", isCollect='" + isCollect + '\'' +
                ", isPlayList='" + isPlayList + '\'' +
                ", nameZy='" + nameZy + '\'' +
                ", remarksZy='" + remarksZy + '\'' +
                ", screensZy='" + screensZy + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    /**
     * Returns the stored count as is. adjustHit is kept apart and never added to it.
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

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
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

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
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
     * Returned as the raw String. No splitting or parsing happens here.
     */
    public String getScreens() {
        return screens;
    }

    public void setScreens(String screens) {
        this.screens = screens;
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
     * The getter uses the is- prefix while the setter is setIsCollect. Code that pairs accessors
     * by name must use these exact names.
     */
    public boolean isCollect() {
        return isCollect;
    }

    public void setIsCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    /**
     * Independent of isCollect. Setting one flag leaves the other as it was.
     */
    public boolean isPlayList() {
        return isPlayList;
    }

    public void setIsPlayList(boolean isPlayList) {
        this.isPlayList = isPlayList;
    }

    /**
     * The Zy getters and setters only pass values through. None of them reads or writes name,
     * remarks or screens.
     */
    public String getNameZy() {
        return nameZy;
    }

    public void setNameZy(String nameZy) {
        this.nameZy = nameZy;
    }

    public String getRemarksZy() {
        return remarksZy;
    }

    public void setRemarksZy(String remarksZy) {
        this.remarksZy = remarksZy;
    }

    public String getScreensZy() {
        return screensZy;
    }

    public void setScreensZy(String screensZy) {
        this.screensZy = screensZy;
    }
}
