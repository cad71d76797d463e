/*
 * Mostly write-only media record holding id, type, description, path, ip, version and url. Only
 * version and url have getters, and both return the strings as set.
 */
package com.dorvivia.model;

public class MediaCenter {

	private int mediaId;

	private int mediaType;

	private String description;

	private String path;

	private String ip;

	private String version;

	private String url;

	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
