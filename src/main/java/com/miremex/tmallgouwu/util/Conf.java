/*
 * Holds fixed constants: the API key, event and report ids, and app keys and ids for third-party
 * login and sharing services.
 */
package com.miremex.tmallgouwu.util;

/**
 * 整体参数
 * */

public class Conf {

	public static final String APIKEY = "YOUR_API_KEY";
	
	public static final String eventId = "1";
	public static final String reportId = "YOUR_REPORT_ID";
	
	
	//第三方登录的APP KEY
	public static final String SINAKEY = "YOUR_SINA_KEY";
	public static final String QQFRIENDKEY = "YOUR_QQ_FRIEND_KEY";
	public static final String QQWEIBOKEY = "YOUR_QQ_WEIBO_KEY";
	public static final String KAIXINKEY = "YOUR_KAIXIN_KEY";
	public static final String RENRENKEY = "YOUR_RENREN_KEY";
	public static final String WEIXINKEY = "YOUR_WEIXIN_KEY";
	public static final String QQZONEID = "YOUR_QQ_ZONE_ID";
	public static final String QQZONEAPPKEY = "YOUR_QQ_ZONE_APP_KEY";
	public static final String YIXINKEY = "YOUR_YIXIN_KEY";
	
}
