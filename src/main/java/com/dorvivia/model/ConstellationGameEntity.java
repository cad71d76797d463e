package com.dorvivia.model;

/**
 * Result of pairing two constellations, named by primary and secondary ids and names. It holds
 * harmony and love scores, a sex, a place and a token. Only harmony, love, place, token and the
 * secondary name can be read back.
 */
public class ConstellationGameEntity {

	private int id;

	private int primaryId;

	private int secondaryId;

	/**
	 * harmony and love are ints that read 0 until set.
	 */
	private int harmony;

	private int love;

	private String sex;

	private String place;

	private String token;

	private String primaryName;

	private String secondaryName;

	public void setId(int id) {
		this.id = id;
	}

	public void setPrimaryId(int primaryId) {
		this.primaryId = primaryId;
	}

	public void setSecondaryId(int secondaryId) {
		this.secondaryId = secondaryId;
	}

	public int getHarmony() {
		return harmony;
	}

	public void setHarmony(int harmony) {
		this.harmony = harmony;
	}

	public int getLove() {
		return love;
	}

	public void setLove(int love) {
		this.love = love;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setPrimaryName(String primaryName) {
		this.primaryName = primaryName;
	}

	public String getSecondaryName() {
		return secondaryName;
	}

	public void setSecondaryName(String secondaryName) {
		this.secondaryName = secondaryName;
	}
}
