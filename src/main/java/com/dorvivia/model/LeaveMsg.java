/*
 * Write-only left-message record: its id, creation Date, text and the UserEntity attached, with
 * setters only.
 */
package com.dorvivia.model;

import java.util.Date;

public class LeaveMsg {

	private int lvemsgId;

	private Date createTime;

	private String content;

	private UserEntity user;

	public void setLvemsgId(int lvemsgId) {
		this.lvemsgId = lvemsgId;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}
}
