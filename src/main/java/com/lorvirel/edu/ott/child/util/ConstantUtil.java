/*
 * Every address is built from SERVER once, when the class loads, so the property must be set
 * before then. The value should end with a slash, because prefixes and endpoints are appended
 * directly: PRE_URL_FOR_ANDROID + GET_CHANNEL_ORDER is SERVER +
 * "ott/ottchild_queryChannelOrder.ws". System.getProperty reads a Java system property, not an
 * Android one. COLLBORAT_LOGO_INDEXT is not final and is overwritten by
 * GlobalMethod.initUpdateTagCollboratLogoIndext, so read it after that call.
 */
package com.lorvirel.edu.ott.child.util;

public class ConstantUtil {

	// 服务器地址，由系统属性 lexue.server 设置（默认本机内容服务器）
	public static final String SERVER = System.getProperty("lexue.server", "http://localhost:18765/");
	public static final String PRE_URL_FOR_ANDROID = SERVER + "ott/";
	public static final String PRE_URL_FOR_IMAGE = SERVER + "images/";
	public static final String PRE_URL_VIDEO_CDN = SERVER + "cdn/";
	public static final String PRE_URL_VIDEO_TPS = SERVER + "tps/";
	public static final String DOWNLOAD_APK_URL_HOST = SERVER + "update/";
	/**
	 * Only a file name, without any host prefix of its own.
	 */
	public static final String DOWNLOAD_APK_URL_CHECK_UPDATE = "checkUpdate.ws";

	/**
	 * Relative endpoint names; ChannelOrderActivity, for example, appends GET_CHANNEL_ORDER to
	 * PRE_URL_FOR_ANDROID.
	 */
	public static final String GET_CLASSIFICATION = "ottchild_queryClassification.ws";
	public static final String GET_PACKAGE_BY_CLASSID = "ottchild_queryPackageByClassId.ws";
	public static final String GET_BABY_PACKAGE_BY_CLASSID = "ottchild_queryBabyPackageByClassId.ws";
	public static final String GET_BOUND_BY_PID = "ottchild_queryBoundByPid.ws";
	public static final String GET_PACKAGE_BY_PID = "ottchild_queryPackageByPid.ws";
	public static final String SAVE_ENSHRINE = "ottchild_saveEnshrine.ws";
	public static final String DELETE_ENSHRINE = "ottchild_deleteEnshrine.ws";
	public static final String SAVE_PLAY_HISTORY = "ottchild_savePlayHistory.ws";
	public static final String GET_SHOP_PACKAGE_BY_SIGN = "ottchild_queryShopPackageBySign.ws";
	public static final String GET_CHANNEL_ORDER = "ottchild_queryChannelOrder.ws";

	public static final String PARAM_HUANID = "huanId";
	public static final String PARAM_PID = "pid";
	public static final String PARAM_PAGE_NO = "pageNo";
	public static final String PARAM_PAGE_SIZE = "pageSize";
	public static final String PARAM_SIGN = "sign";
	public static final String PARAM_MEDIA_PROPERTY = "mediaProperty";
	public static final String PARAM_CLASS_ID = "classId";

	/**
	 * These are the same strings as the values listed for Package.mediaProperty.
	 */
	public static final String MEDIA_PROPERTY_MOVIE = "movie";
	public static final String MEDIA_PROPERTY_AUDIO = "audio";
	public static final String MEDIA_PROPERTY_PICTURE = "picture";
	public static final String MEDIA_PROPERTY_APP = "app";
	public static final String MEDIA_PROPERTY_MERCHANDISE = "merchandise";

	/**
	 * Key into GlobalMethod's private preferences, where getPreferences returns an empty string
	 * while it is unset.
	 */
	public static final String PREFERENCE_KEY_AGE = "age";
	// 三个年龄段的父分类id
	public static final String PARENT_ID_0_1 = "30001";
	public static final String PARENT_ID_1_3 = "30002";
	public static final String PARENT_ID_3_6 = "30003";

	public static final boolean HUAN_TVPROBE_OPEN = true;
	public static final boolean IS_CHECK_UPDATE = true;
	public static final boolean IS_CDN = true;

	// 合作方logo序号，由渠道号决定
	public static int COLLBORAT_LOGO_INDEXT = 0;
	// 屏保关闭后重新计时的广播
	public static final String BROADCAST_RETIMING = "com.lorvirel.edu.ott.child.RETIMING";
	public static final int PAGE_SIZE_BOOKSHELF = 12;
}
