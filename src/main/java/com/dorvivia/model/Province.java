/*
 * Province record with an int id and a name, both readable and writable.
 */
package com.dorvivia.model;

public class Province {

	private int provinceId;

	private String name;

	public int getProvinceId() {
		return provinceId;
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
