/*
 * Plain holder pairing a banner image string with a notice id; both stay null until set.
 */
package com.seldato.app.entity.information;

public class Banner {
	private String img;
	private String noticeId;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

}
