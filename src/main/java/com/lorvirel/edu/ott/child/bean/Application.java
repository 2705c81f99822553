/*
 * Serializable description of one application, carrying its download URL, display text, package
 * identity, checksum, images and price as flat properties. Every field is a String except level
 * (int) and charge (double), so default Java serialization covers the whole object without custom
 * code. The class holds data only: setters store whatever they are given, including null, and
 * getters hand it back unchanged, so any checking or conversion belongs to the code that fills or
 * reads it.
 */
package com.lorvirel.edu.ott.child.bean;

import java.io.Serializable;

/**
 * 应用详情
 */
public class Application implements Serializable {
    /**
     * Kept fixed so instances written by default Java serialization still read back after
     * compatible field changes; altering it makes older serialized data fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -8589843896268340572L;
    private String appurl; // 下载应用url
    private String poster;

    private String title; // 标题
    private String devname; // 开发商名称
    private String appid; // 应用id
    private String apptype; // 应用类型
    private String category; // 应用小类
    /**
     * Counts, sizes, version codes and times are kept as text, so numeric comparison or sorting
     * needs parsing, and a value that fails to parse is not caught by this class.
     */
    private String downloadcnt;// 下载量
    private String onlinetime; // 应用上线时间
    private String ver; // 应用版本号
    /**
     * Primitive, so a level that was never set reads as 0.
     */
    private int level; // 应用等级
    private String attribute; // 推荐标签
    /**
     * Holds the checksum text as given; nothing in this class checks it against any file.
     */
    private String md5;// 应用包md5校验码
    private String size; // 应用包大小
    private String resratio; // 分辨率
    /**
     * apkpkgname, apkvername and apkvercode are separate strings with no link enforced between
     * them.
     */
    private String apkpkgname; // 子项包名称
    private String apkvername;// 子项版本名
    private String apkvercode; // 子项版本号
    private String mainactivity; // 应用包的启动页名称
    private String versionlog; // 应用包的版本日志
    private String icon;// 应用图标地址
    private String midicon;
    private String apppic; // 点位图
    private String upgradetype; // 应用更新类型
    private String operatetype;// 运营推广类型
    private String description;// 应用介绍
    private String collecttime;//收藏时间
    /**
     * Reads 0.0 when never set, so a zero charge and a missing one can't be told apart.
     */
    private double charge;//收费金额
    
    /**
     * Every accessor is a plain read or write of one field, with no validation, copying or
     * trimming.
     */
    public String getAppurl() {
		return appurl;
	}
	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}
	public String getPoster() {
		return poster;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getDevname() {
        return devname;
    }
    public void setDevname(String devname) {
        this.devname = devname;
    }
    public String getAppid() {
        return appid;
    }
    public void setAppid(String appid) {
        this.appid = appid;
    }
    public String getApptype() {
        return apptype;
    }
    public void setApptype(String apptype) {
        this.apptype = apptype;
    }
    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public String getDownloadcnt() {
        return downloadcnt;
    }
    public void setDownloadcnt(String downloadcnt) {
        this.downloadcnt = downloadcnt;
    }
    public String getOnlinetime() {
        return onlinetime;
    }
    public void setOnlinetime(String onlinetime) {
        this.onlinetime = onlinetime;
    }
    public String getVer() {
        return ver;
    }
    public void setVer(String ver) {
        this.ver = ver;
    }
    public int getLevel() {
        return level;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public String getAttribute() {
        return attribute;
    }
    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }
    public String getMd5() {
        return md5;
    }
    public void setMd5(String md5) {
        this.md5 = md5;
    }
    public String getSize() {
        return size;
    }
    public void setSize(String size) {
        this.size = size;
    }
    public String getResratio() {
        return resratio;
    }
    public void setResratio(String resratio) {
        this.resratio = resratio;
    }
    public String getApkpkgname() {
        return apkpkgname;
    }
    public void setApkpkgname(String apkpkgname) {
        this.apkpkgname = apkpkgname;
    }
    public String getApkvername() {
        return apkvername;
    }
    public void setApkvername(String apkvername) {
        this.apkvername = apkvername;
    }
    public String getApkvercode() {
        return apkvercode;
    }
    public void setApkvercode(String apkvercode) {
        this.apkvercode = apkvercode;
    }
    public String getMainactivity() {
        return mainactivity;
    }
    public void setMainactivity(String mainactivity) {
        this.mainactivity = mainactivity;
    }
    public String getVersionlog() {
        return versionlog;
    }
    public void setVersionlog(String versionlog) {
        this.versionlog = versionlog;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getMidicon() {
        return midicon;
    }
    public void setMidicon(String midicon) {
        this.midicon = midicon;
    }
    public String getApppic() {
        return apppic;
    }
    public void setApppic(String apppic) {
        this.apppic = apppic;
    }
    public String getUpgradetype() {
        return upgradetype;
    }
    public void setUpgradetype(String upgradetype) {
        this.upgradetype = upgradetype;
    }
    public String getOperatetype() {
        return operatetype;
    }
    public void setOperatetype(String operatetype) {
        this.operatetype = operatetype;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
	/**
	 * No date format is enforced; whatever text is passed is stored.
	 */
	public void setCollecttime(String collecttime) {
		this.collecttime = collecttime;
	}
	public String getCollecttime() {
		return collecttime;
	}
	/**
	 * Any double is stored, including negative values, NaN or infinity.
	 */
	public void setCharge(double charge) {
		this.charge = charge;
	}
	public double getCharge() {
		return charge;
	}
    
}
