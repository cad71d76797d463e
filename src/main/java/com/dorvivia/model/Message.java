/*
 * Holds one system message: its id and type, the receiver's id, name, head and sex, creation time,
 * content, state, attached user and a photo id. Readers get the id, type, receiver sex, content,
 * user and photo id; the rest is only set.
 */
package com.dorvivia.model;

import java.util.Date;

/**
 * A system message (friend request, notice, photo comment...); not android.os.Message.
 */
public class Message {

	private int msgId;

	private int acceptId;

	private String acceptName;

	private String acceptHead;

	private String acceptSex;

	private int msgType;

	private Date createTime;

	private String content;

	private int state;

	/**
	 * user is a full UserEntity reference, not an id, and stays null until set.
	 */
	private UserEntity user;

	/**
	 * photoId reads 0 until set.
	 */
	private int photoId;

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public void setAcceptId(int acceptId) {
		this.acceptId = acceptId;
	}

	public void setAcceptName(String acceptName) {
		this.acceptName = acceptName;
	}

	public void setAcceptHead(String acceptHead) {
		this.acceptHead = acceptHead;
	}

	public String getAcceptSex() {
		return acceptSex;
	}

	public void setAcceptSex(String acceptSex) {
		this.acceptSex = acceptSex;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setState(int state) {
		this.state = state;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}
}
