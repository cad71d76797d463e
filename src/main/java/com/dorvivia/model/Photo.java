package com.dorvivia.model;

import java.util.Date;

/**
 * Holds one photo: its id, the user and album ids, the upload time, the src and srcth paths, a
 * praise count, whether it is praised, and visibility. The album id, upload time and visibility
 * have setters only.
 */
public class Photo {

	private int photoId;

	private int userId;

	private int albumId;

	private Date uploadTime;

	private String src;

	private String srcth;

	/**
	 * praise is a long count that reads 0 until set.
	 */
	private long praise;

	/**
	 * praised and visible default to false until set.
	 */
	private boolean praised;

	private boolean visible;

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public void setUploadTime(Date uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getSrcth() {
		return srcth;
	}

	public void setSrcth(String srcth) {
		this.srcth = srcth;
	}

	public long getPraise() {
		return praise;
	}

	public void setPraise(long praise) {
		this.praise = praise;
	}

	public boolean isPraised() {
		return praised;
	}

	public void setPraised(boolean praised) {
		this.praised = praised;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
