package com.dorvivia.model;

/**
 * Read-only advertisement record: an id, an image URL and an introduction, with getters only.
 */
public class AdvertisementEntity {

	private int id;

	private String imgUrl;

	private String introduction;

	public int getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getIntroduction() {
		return introduction;
	}
}
