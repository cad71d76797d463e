/*
 * Mutable value holder that gathers hero, task, card, user and friend ids, an operation type, a
 * result string, a single message or message list, game data and game lists, coordinates, an
 * offset and a user entity. It has only getters and setters plus toString, which prints a subset
 * of the fields.
 */
package com.dorvivia.model;

import java.util.List;

public class Control {
	private Integer heroId;
	private Integer taskId;
	private Integer cardId;
	private Integer userId;
	private Integer friId;
	private Integer optType;
	private String reslut;
	private MessageModel msg;
	/**
	 * Read and written through getListMsg and setListMsg.
	 */
	private List<MessageModel> list;
	private GameEntity game;
	private List<GameEntity> all;
	private List<GameEntity> hasList;
	private Double longitude;
	private Double latitude;
	/**
	 * The only primitive field here, so getOffset returns 0 until set, while the Integer and
	 * Double fields stay null until set.
	 */
	private int offset = 0;
	
	private UserEntity user;
	
	/**
	 * The user field is reached through getUserEntity and setUserEntity.
	 */
	public UserEntity getUserEntity(){
		return user;
	}
	public void setUserEntity(UserEntity ue){
		this.user = ue;
	}
	
	public Integer getOptType() {
		return optType;
	}
	public String getReslut() {
		return reslut;
	}
	public void setReslut(String reslut) {
		this.reslut = reslut;
	}
	
	public void setOptType(Integer optType) {
		this.optType = optType;
	}
	public GameEntity getGame() {
		return game;
	}
	public void setGame(GameEntity game) {
		this.game = game;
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
	public List<GameEntity> getHasList() {
		return hasList;
	}
	public void setHasList(List<GameEntity> hasList) {
		this.hasList = hasList;
	}
	public List<GameEntity> getAll() {
		return all;
	}
	public void setAll(List<GameEntity> all) {
		this.all = all;
	}
	
	/**
	 * Leaves out heroId, taskId, cardId, friId, the message list, the coordinates, offset and
	 * user.
	 */
	@Override
	public String toString() {
		return "Control [ " +
				" optType=" + optType + ", msg=" + msg+", game=" +game+", userId=" + userId + ", all="
				+ all + ", hasList=" + hasList + ", reslut=" + reslut
				+ "]";
	}
	public MessageModel getMsg() {
		return msg;
	}
	public void setMsg(MessageModel msg) {
		this.msg = msg;
	}
	public List<MessageModel> getListMsg() {
		return list;
	}
	public void setListMsg(List<MessageModel> list) {
		this.list = list;
	}
	public Integer getHeroId() {
		return heroId;
	}
	public void setHeroId(Integer heroId) {
		this.heroId = heroId;
	}
	public Integer getTaskId() {
		return taskId;
	}
	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}
	public Integer getCardId() {
		return cardId;
	}
	public void setCardId(Integer cardId) {
		this.cardId = cardId;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}	
	

}
