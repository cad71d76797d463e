/*
 * Holds a user's profile fields and, through the inherited messageInfos list, the chat messages
 * kept with that user. addMessageInfo inserts at the head for history loaded newest first, and
 * appendMessageInfo adds new messages at the tail. updateMessageInfo replaces one message in
 * place, and cleanList empties the list. Many profile fields have setters only.
 */
package com.dorvivia.model;

import java.util.Date;

/**
 * A user's profile as the server sends it (UserEntityParse), and the chat kept with that user.
 */
public class UserEntity extends FriendsModel {

	/**
	 * userId is an Integer and stays null until set, unlike the int ids below, which default to 0.
	 */
	private Integer userId;

	private String account;

	private Date registtime;

	/**
	 * usertype, channel, usergroup and state are bare ints with no named values here; they read 0
	 * until set.
	 */
	private int usertype;

	private String nickname;

	private String constellation;

	private String province;

	private String city;

	private int score;

	private int expenditure;

	/**
	 * visible defaults to false until set.
	 */
	private boolean visible;

	/**
	 * birthday is a string, not a Date, while registtime is a Date.
	 */
	private String birthday;

	private String introduction;

	/**
	 * constellationId, provinceId and cityId sit beside the name strings constellation, province
	 * and city; setting one does not change the other.
	 */
	private int constellationId;

	private int provinceId;

	private int cityId;

	private String profession;

	private String hobby;

	private String bloodtype;

	private String signature;

	private String userhead;

	private String guruShow;

	private String school;

	private String passwd;

	private int channel;

	private int popularity;

	private int signin;

	private String email;

	private int usergroup;

	private int state;

	private String qq;

	private String weibo;

	private int recordCount;

	/**
	 * History rows come from MessageDBM newest first, so each goes before the ones already shown.
	 */
	@Override
	public void addMessageInfo(MessageModel info) {
		// With history rows C, B, A arriving newest first, three calls leave the list as A, B, C,
		// with the oldest at the top.
		messageInfos.add(0, info);
	}

	public void appendMessageInfo(MessageModel info) {
		// New messages go at the end, after the history loaded by addMessageInfo.
		messageInfos.add(info);
	}

	public void updateMessageInfo(int index, MessageModel info) {
		// Replaces in place without changing the size; an index outside the list throws
		// IndexOutOfBoundsException.
		messageInfos.set(index, info);
	}

	public void cleanList() {
		// Empties only the messages; the profile fields stay.
		messageInfos.clear();
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setRegisttime(Date registtime) {
		this.registtime = registtime;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setExpenditure(int expenditure) {
		this.expenditure = expenditure;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public int getConstellationId() {
		return constellationId;
	}

	public void setConstellationId(int constellationId) {
		this.constellationId = constellationId;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getBloodtype() {
		return bloodtype;
	}

	public void setBloodtype(String bloodtype) {
		this.bloodtype = bloodtype;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getUserhead() {
		return userhead;
	}

	public void setUserhead(String userhead) {
		this.userhead = userhead;
	}

	public void setGuruShow(String guruShow) {
		this.guruShow = guruShow;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}

	public void setSignin(int signin) {
		this.signin = signin;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUsergroup(int usergroup) {
		this.usergroup = usergroup;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}
}
