package com.dorvivia.model;

/**
 * One city record holding its id, index, province id and name; only the id and the name can be
 * read back.
 */
public class City {

	private int cityId;

	private int cityIndex;

	private int provinceId;

	private String name;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setCityIndex(int cityIndex) {
		this.cityIndex = cityIndex;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
