/*
 * Holds the user's profile values (sex, nickname, head picture, client, on-line flag) on top of
 * what Control holds. Only sex and userhead can be read back here. nickName, client and online
 * have setters but no getters in this class.
 */
package com.dorvivia.model;

/**
 * The signed-in user as sent on the sockets (Gson: the field names are the keys), with Control's
 * userId, friId, optType and coordinates. Fields left unset stay null and out of the JSON.
 */
public class UserModel extends Control {

	private String sex;

	private String nickName;

	private String userhead;

	private Integer client;

	private Boolean online;

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserhead() {
		return userhead;
	}

	public void setUserhead(String userhead) {
		this.userhead = userhead;
	}

	public void setClient(Integer client) {
		this.client = client;
	}

	public void setOnline(Boolean online) {
		this.online = online;
	}
}
