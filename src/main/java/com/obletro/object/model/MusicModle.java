/*
 * Holds one audio item's data as a mutable bean. Each getter and setter reads or writes its field
 * directly, with no checks, defaults or derived values, so a null String or any int is stored
 * exactly as given. The sqlite @Table annotation names table "UserInfo", and the @Id mark binds
 * the id field to column "id". The class implements Serializable, and its fields are all String,
 * int or boolean. toString prints every field for logging.
 */
package com.obletro.object.model;

import com.obletro.object.db.sqlite.annotation.Id;
import com.obletro.object.db.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 音频对象
 */
@Table(name = "UserInfo")
public class MusicModle implements Serializable {
    /**
     * Stored and printed apart from name. Nothing in the class copies one into the other, so each
     * must be set on its own.
     */
    private String nameZy;
    /**
     * Kept apart from signer in the same way nameZy is kept apart from name. Neither setter
     * touches the other field.
     */
    private String signerZy;
    /**
     * 音频ID
     */
    @Id(column = "id")
    private String id;
    /**
     * 专辑ID
     */
    private String albumId;
    /**
     * 音频名称
     */
    private String name;
    /**
     * Free text with no length or format rule in this class.
     */
    private String remarks;
    /**
     * Held as a String, not a boolean, so whatever value the source sends is kept unchanged. The
     * class itself never reads it.
     */
    private String delFlag;
    /**
     * A primitive int, so an unset count is 0 rather than null, unlike the String fields around
     * it.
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
    private String createBy;
    /**
     * A String, so no date parsing or time zone handling happens here and the text is kept
     * verbatim.
     */
    private String createDate;
    /**
     * 音频图片URL
     */
    private String imgUrl;
    /**
     * 音频图片缩略图URL
     */
    private String thumbImg;
    /**
     * 音频Banner图片URL
     */
    private String bannerUrl;
    /**
     * 音频地址URL
     */
    private String audioUrl;
    /**
     * 音频字幕地址URL
     */
    private String subtitles;
    /**
     * 作者
     */
    private String signer;
    /**
     * 排序
     */
    private int seq;
    /**
     * A category key held as a String. Nothing here checks that it matches a known category.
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
     * 播放时长
     */
    private int durationTime;
    /**
     * 该音频是否为收藏夹音频
     */
    private boolean isShouchang;
    /**
     * 该音频是否为播放列表音频
     */
    private boolean isPalyList;



    public String getNameZy() {
        return nameZy;
    }

    public void setNameZy(String nameZy) {
        this.nameZy = nameZy;
    }

    public String getSignerZy() {
        return signerZy;
    }

    public void setSignerZy(String signerZy) {
        this.signerZy = signerZy;
    }

    public String getGuessMark() {
        return guessMark;
    }

    public void setGuessMark(String guessMark) {
        this.guessMark = guessMark;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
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
     * Returns the stored count as is. adjustHit is a separate field and is never added into this
     * value.
     */
    public int getHit() {
        return hit;
    }

    public void setHit(int hit) {
        this.hit = hit;
    }

    /**
     * Returned unchanged. No arithmetic combines it with hit anywhere in this class.
     */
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

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(String subtitles) {
        this.subtitles = subtitles;
    }

    public String getSigner() {
        return signer;
    }

    public void setSigner(String signer) {
        this.signer = signer;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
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

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    /**
     * Returns the stored int with no unit conversion. An unset duration reads as 0.
     */
    public int getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    /**
     * The getter uses the boolean is- prefix while the setter is named setIsShouchang. Code that
     * looks up accessors by name must use these exact names.
     */
    public boolean isShouchang() {
        return isShouchang;
    }

    public void setIsShouchang(boolean isShouchang) {
        this.isShouchang = isShouchang;
    }

    /**
     * Paired with setIsPalyList rather than setPalyList, following the same naming pattern as
     * isShouchang.
     */
    public boolean isPalyList() {
        return isPalyList;
    }

    public void setIsPalyList(boolean isPalyList) {
        this.isPalyList = isPalyList;
    }

    @Override
    public String toString() {
        // Builds one line holding every field. String values are wrapped in single quotes, while
        // ints and booleans are not, and a null String prints as 'null'. For example, id "a1", hit
        // 3 and isShouchang true give MusicModle{id='a1', ..., hit=3, ..., isShouchang=true, ...}.
        // The fields appear in a different order from their declarations, with nameZy and signerZy
        // last.
        return "MusicModle{" +
                "id='" + id + '\'' +
                ", albumId='" + albumId + '\'' +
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
                ", bannerUrl='" + bannerUrl + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", subtitles='" + subtitles + '\'' +
                ", signer='" + signer + '\'' +
                ", seq=" + seq +
                ", classId='" + classId + '\'' +
                ", newMark='" + newMark + '\'' +
                ", hotMark='" + hotMark + '\'' +
                ", guessMark='" + guessMark + '\'' +
                ", durationTime=" + durationTime +
                ", isShouchang=" + isShouchang +
                ", isPalyList=" + isPalyList +
                ", nameZy='" + nameZy + '\'' +
                ", signerZy='" + signerZy + '\'' +
                '}';
    }
}
