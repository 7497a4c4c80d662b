// Stand-in for the Umeng social SDK: the platforms a user can sign in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, SINA
}
