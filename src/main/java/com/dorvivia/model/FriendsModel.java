/*
 * Holds one friend's data (id, name, head, age, sex, position, level and similar), together with a
 * public list of MessageModel entries and a received-message counter. The counter and the
 * hasNewMsg flag move together: receiveMsgNoPP increments the count and sets the flag.
 * setReceiveMsgNo stores a count and clears the flag only when that count is 0.
 */
package com.dorvivia.model;

import java.util.ArrayList;

public class FriendsModel {

	private Integer friId;

	private String friName;

	private String friHead;

	private Integer age;

	private String sex;

	private Integer isFri;

	private Integer away;

	private boolean online;

	private Double latitude;

	private Double longitude;

	private String ip;

	private Integer ranking;

	private Integer level;

	private boolean hasNewMsg;

	private int receiveMsgNo;

	/**
	 * Public and mutable: addMessageInfo appends to it, and getMessageInfos returns this same list
	 * rather than a copy, so callers can change it directly.
	 */
	public ArrayList<MessageModel> messageInfos = new ArrayList<MessageModel>();

	public Integer getFriId() {
		return friId;
	}

	public void setFriId(Integer friId) {
		this.friId = friId;
	}

	public String getFriName() {
		return friName;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setFriName(String friName) {
		this.friName = friName;
	}

	public String getFriHead() {
		return friHead;
	}

	public void setFriHead(String friHead) {
		this.friHead = friHead;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Integer getIsFri() {
		return isFri;
	}

	public void setIsFri(Integer isFri) {
		this.isFri = isFri;
	}

	public Integer getAway() {
		return away;
	}

	public void setAway(Integer away) {
		this.away = away;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void addMessageInfo(MessageModel info) {
		messageInfos.add(info);
	}

	public ArrayList<MessageModel> getMessageInfos() {
		return messageInfos;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getRanking() {
		return ranking;
	}

	public void setRanking(Integer ranking) {
		this.ranking = ranking;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}
	
	public boolean hasNewMsg() {
		return hasNewMsg;
	}

	public void setNewMsg(boolean hasNewMsg) {
		this.hasNewMsg = hasNewMsg;
	}

	public int getReceiveMsgNo() {
		return receiveMsgNo;
	}

	public void setReceiveMsgNo(int receiveMsgNo) {
		System.out.println("receiveMsgNo:" + receiveMsgNo);
		this.receiveMsgNo = receiveMsgNo;
		// A nonzero count leaves the flag as it was, so setReceiveMsgNo(3) on an object whose flag
		// is false keeps it false.
		if (receiveMsgNo == 0)
			setNewMsg(false);
	}

	/**
	 * Each call also logs the new count to standard output; starting from 0, two calls leave the
	 * count at 2 with the flag true.
	 */
	public void receiveMsgNoPP() {
		receiveMsgNo++;
		System.out.println("receiveMsgNo-->" + receiveMsgNo);
		setNewMsg(true);
	}
}
