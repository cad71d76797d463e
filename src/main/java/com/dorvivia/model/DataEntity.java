/*
 * Plain holder for a spinner choice; id is an Integer, so it stays null until set.
 */
package com.dorvivia.model;

/**
 * One choice of a spinner: the id it stands for and the text shown.
 */
public class DataEntity {

	private Integer id;

	private String data;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
