/*
 * Write-only comment on a photo holding the photo id, user id, comment id, Date, text, nickname
 * and sex, with setters only.
 */
package com.dorvivia.model;

import java.util.Date;

public class PhotoComment {

	private int photoId;

	private int userId;

	private int id;

	private Date dateTime;

	private String content;

	private String nickname;

	private String sex;

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
