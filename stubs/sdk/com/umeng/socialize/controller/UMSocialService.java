// Stand-in for the Umeng social SDK: share settings are no-ops; a platform sign-in answers on the
// UI thread with the identity a test set (UMServiceFactory.setIdentity), otherwise "cancelled".
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		final String[] id = UMServiceFactory.identities.get(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (id == null) {
					listener.onCancel(platform);
					return;
				}
				Bundle b = new Bundle();
				b.putString("uid", id[0]);
				b.putString("screen_name", id[1]);
				listener.onComplete(b, platform);
			}
		});
	}
}
