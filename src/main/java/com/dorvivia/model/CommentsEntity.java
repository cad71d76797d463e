package com.dorvivia.model;

/**
 * Write-only comment record holding the user's id, image URL, name and sex, plus the text and its
 * time, both as strings; no field has a getter.
 */
public class CommentsEntity {

	private int userId;

	private String imgUrl;

	private String name;

	private String sex;

	private String content;

	private String time;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
