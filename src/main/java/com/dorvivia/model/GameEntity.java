package com.dorvivia.model;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;

public class GameEntity implements Serializable {

	/**
	 * Fixed serialVersionUID, so serialized instances stay readable across builds with compatible
	 * fields; changing it makes previously serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = -1516269145196860258L;

	private int gameId;

	private String gameName;

	private String gameEnName;

	private Integer gameType;

	private String download;

	private String exec;

	private int playCount;

	private double size;

	/**
	 * Set by setSize, but setSizeMB can overwrite it with any text, so it need not match size.
	 */
	private String sizeMB;

	private String images;

	private String ldpiImg;

	private String mdpiImg;

	private String hdpiImg;

	private String sicon;

	private String bicon;

	private int downTotal;

	private String introduction;

	/**
	 * Starts null, and getCreateTime returns the stored Date itself, so changing that object
	 * changes this one.
	 */
	private Date createTime = null;

	private String version;

	/**
	 * versionCode and the other boxed fields stay null until set, while int fields such as gameId
	 * default to 0.
	 */
	private Integer versionCode;

	private String copyright;

	private Integer state;

	private String conditions;

	private String code;

	public Integer getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(Integer versionCode) {
		this.versionCode = versionCode;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public String getSizeMB() {
		return sizeMB;
	}

	public void setSizeMB(String sizeMB) {
		this.sizeMB = sizeMB;
	}

	public String getGameEnName() {
		return gameEnName;
	}

	public void setGameEnName(String gameEnName) {
		this.gameEnName = gameEnName;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getExec() {
		return exec;
	}

	public void setExec(String exec) {
		this.exec = exec;
	}

	/**
	 * getsIcon and setsIcon read and write the field sicon, and getbIcon and setbIcon the field
	 * bicon.
	 */
	public String getsIcon() {
		return sicon;
	}

	public void setsIcon(String sIcon) {
		this.sicon = sIcon;
	}

	public String getbIcon() {
		return bicon;
	}

	public void setbIcon(String bIcon) {
		this.bicon = bIcon;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public int getDownTotal() {
		return downTotal;
	}

	public void setDownTotal(int downTotal) {
		this.downTotal = downTotal;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
		// The pattern #.00 always prints two decimals and drops a leading zero, so a size of
		// 1048576 gives 1.00MB and 524288 gives .50MB.
		DecimalFormat df = new DecimalFormat("#.00");
		// Zero or negative sizes skip the division and give 0MB.
		if (size > 0)
			setSizeMB(df.format(size / (1024 * 1024)) + "MB");
		else
			setSizeMB("0MB");
	}

	public Integer getGameType() {
		return gameType;
	}

	public void setGameType(Integer gameType) {
		this.gameType = gameType;
	}

	public String getDownload() {
		return download;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

}
