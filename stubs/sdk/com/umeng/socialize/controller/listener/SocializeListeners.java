// Stand-in for the Umeng social SDK: the sign-in answer's listener.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface SocializeListeners {

	/**
	 * Umeng's listener also has onStart and onError.
	 */
	interface UMAuthListener {
		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}
}
