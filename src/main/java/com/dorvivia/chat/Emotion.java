/*
 * Plain holder linking a drawable resource id to its phrase and an image name, with only getters
 * and setters.
 */
package com.dorvivia.chat;

public class Emotion {
	private int resIDs;// 图片资源ID
	private String phrase; // 对应短语
	private String imgName;

	public int getResID() {
		return resIDs;
	}

	public void setResID(int resIDs) {
		this.resIDs = resIDs;
	}

	public String getPhrase() {
		return phrase;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

}
