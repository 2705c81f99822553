/*
 * Flat data model for one video or catalogue entry: IDs, display text, file details, playback URL
 * and CDN address, all kept as Strings. Setters store values as given and getters return them
 * unchanged; nothing here parses, validates or links fields, so a numeric-looking field such as
 * count or filesize needs parsing by its reader.
 */
package com.lorvirel.edu.ott.child.bean;

/*
 * 结构信息及目录对应的数据映射模型
 */
public class Video {
	private String mid; // 媒资ID
	private String pid; // 栏目ID
	private String id; // 视频ID
	/**
	 * playURL and cdnAddress are separate fields; this class never builds one from the other or
	 * from filepath.
	 */
	private String playURL;
	private String name; // 结构信息名称
	private String poster; // 结构信息海报
	private String filepath; // 结构信息路径
	private String introduction; // 结构信息简介
	private String count; // 结构信息集数
	private String keyword;
	private String format;// 视频格式
	private String filesize;// 文件大小
	/**
	 * Duration is text in an unstated unit; callers must agree on its format.
	 */
	private String playtime;// 视频时长
	private String tpsId;
	private String ordernum;
	private String cdnAddress;
	
	public String getCdnAddress() {
		return cdnAddress;
	}

	public void setCdnAddress(String cdnAddress) {
		this.cdnAddress = cdnAddress;
	}

	public String getPlayURL() {
		return playURL;
	}

	public void setPlayURL(String playURL) {
		this.playURL = playURL;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	/**
	 * id, mid and pid are independent strings; nothing here ties a video to its column.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
	
	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getMid() {
		return mid;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFormat() {
		return format;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}

	public String getPlaytime() {
		return playtime;
	}
	
	/**
	 * tpsId, like every other field, is null until its setter runs.
	 */
	public String getTpsId() {
		return tpsId;
	}

	public void setTpsId(String tpsId) {
		this.tpsId = tpsId;
	}
}
