/*
 * Holds one advertisement's fields, with an image path for each screen density. Only the three
 * image paths can be read back; everything else has a setter only.
 */
package com.dorvivia.model;

import java.util.Date;

public class AdvertisEntity {

	private int advertisId;

	private String title;

	private String ldpiImg;

	private String mdpiImg;

	private String hdpiImg;

	private int type;

	private Date createTime;

	private int state;

	private String url;

	public void setAdvertisId(int advertisId) {
		this.advertisId = advertisId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLdpiImg() {
		return ldpiImg;
	}

	public void setLdpiImg(String ldpiImg) {
		this.ldpiImg = ldpiImg;
	}

	public String getMdpiImg() {
		return mdpiImg;
	}

	public void setMdpiImg(String mdpiImg) {
		this.mdpiImg = mdpiImg;
	}

	public String getHdpiImg() {
		return hdpiImg;
	}

	public void setHdpiImg(String hdpiImg) {
		this.hdpiImg = hdpiImg;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
