package com.miremex.library.model;

/*
 * 网址路由规则: a URL pattern, the pattern that picks its parameter, and the menu type
 * (StaticDataUtil.MenuType_*) or RegExpResultCode it leads to
 */
public class RegExpModel {

	private int type;
	private String urlRegExp;
	private String parameterRegExp;

	public RegExpModel(int type, String urlRegExp, String parameterRegExp) {
		this.type = type;
		this.urlRegExp = urlRegExp;
		this.parameterRegExp = parameterRegExp;
	}
	public int getType() {
		return type;
	}
	public String getUrlRegExp() {
		return urlRegExp;
	}
	public String getParameterRegExp() {
		return parameterRegExp;
	}
}
