/*
 * Notice record holding id, title, image, type and url. Only the image and url can be read, and
 * all fields keep Java defaults until set.
 */
package com.dorvivia.model;

public class NoticeEntity {

	private int noticeId;

	private String title;

	private String img;

	private int type;

	private String url;

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
