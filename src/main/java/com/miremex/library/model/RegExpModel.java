/*
 * Takes a rule type and two pattern strings in its constructor and has no fields or methods to
 * read them back.
 */
package com.miremex.library.model;

/*
 * 网址路由规则: a URL pattern, the pattern that picks its parameter, and the menu type
 * (StaticDataUtil.MenuType_*) or RegExpResultCode it leads to. Nothing reads
 * a rule back (StaticDataUtil.getRegExplist has no caller), so none is kept.
 */
public class RegExpModel {

	public RegExpModel(int type, String urlRegExp, String parameterRegExp) {
	}
}
