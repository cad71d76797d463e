/*
 * Carries a chat message's ids, text and send time, plus optional image, thumbnail, voice and
 * location fields. The four-argument constructor fills userId, friId, content and sendTime, and
 * leaves the paths null and the coordinates at 0.
 */
package com.dorvivia.model;

/**
 * One chat message: sent and received as JSON (Gson: the field names are the keys) and kept in
 * MessageDBM. connectSuccee stays true unless sending times out.
 */
public class MessageModel {

	/**
	 * Integer ids stay null until set, so a freshly built message has no id yet.
	 */
	private Integer id;

	private Integer userId;

	private Integer friId;

	private String content;

	private String sendTime;

	/**
	 * Defaults to false; neither constructor sets it.
	 */
	private boolean selfInfo;

	private String path;

	private String minPath;

	private String voicePath;

	/**
	 * Latitude and longitude are plain doubles that default to 0.0, so an unset location reads as
	 * 0, 0.
	 */
	private double latitude;

	private double longitude;

	private String addressRame;

	/**
	 * Starts true in both constructors; only setConnectSuccee changes it.
	 */
	private boolean connectSuccee = true;

	private String title;

	/**
	 * notificatioType is an int and reads 0 until set.
	 */
	private int notificatioType;

	/**
	 * client has a setter but no getter.
	 */
	private Integer client;

	/**
	 * Leaves every field at its default, apart from connectSuccee.
	 */
	public MessageModel() {
	}

	public MessageModel(Integer userId, Integer friId, String content, String sendTime) {
		this.userId = userId;
		this.friId = friId;
		this.content = content;
		this.sendTime = sendTime;
	}

	public void setMinPath(String minPath) {
		this.minPath = minPath;
	}

	public String getMinPath() {
		return minPath;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getFriId() {
		return friId;
	}

	public void setFriId(Integer friId) {
		this.friId = friId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public boolean isSelfInfo() {
		return selfInfo;
	}

	public void setSelfInfo(boolean selfInfo) {
		this.selfInfo = selfInfo;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddressRame() {
		return addressRame;
	}

	public void setAddressRame(String addressRame) {
		this.addressRame = addressRame;
	}

	public boolean isConnectSuccee() {
		return connectSuccee;
	}

	public void setConnectSuccee(boolean connectSuccee) {
		this.connectSuccee = connectSuccee;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getNotificatioType() {
		return notificatioType;
	}

	public void setNotificatioType(int notificatioType) {
		this.notificatioType = notificatioType;
	}

	public void setClient(Integer client) {
		this.client = client;
	}
}
