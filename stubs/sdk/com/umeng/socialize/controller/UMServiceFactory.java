// Stand-in for the Umeng social SDK: hands out the one sign-in/share service; the identities a
// platform's sign-in answers with are set only by tests (setIdentity).
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class UMServiceFactory {
	static final Map<SHARE_MEDIA, String[]> identities = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);
	private static final UMSocialService service = new UMSocialService();

	/** Test hook: the account a sign-in with this platform answers with (uid null = cancelled). */
	public static void setIdentity(SHARE_MEDIA platform, String uid, String screenName) {
		if (uid == null)
			identities.remove(platform);
		else
			identities.put(platform, new String[] { uid, screenName });
	}

	public static UMSocialService getUMSocialService(String descriptor) {
		return service;
	}

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return service;
	}
}
