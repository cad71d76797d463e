/*
 * Read-only user holding an id, nickname and head, with getters only, and extending FriendsModel.
 */
package com.dorvivia.model;

/**
 * A user found near by (user!query.action), read by Gson: the field names are the keys.
 */
public class SimpleUserModel extends FriendsModel {

	private Integer userId;

	private String nickName;

	private String userhead;

	public Integer getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getUserhead() {
		return userhead;
	}
}
