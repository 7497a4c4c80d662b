/*
 * Sends the locally stored push tag list to JPush.
 */
package com.miremex.tmallgouwu.util;

import android.content.Context;

import com.miremex.library.ConfigUtil;
import com.miremex.library.DebugUtil;

import java.util.LinkedHashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

public class PushUtil {
	private static final String TAG = "PushUtil";

	/**
	 * Sends the tags stored in ConfigUtil to JPush, replacing the whole tag set. Empty entries
	 * and the copies that setPushTags leaves are dropped.
	 */
	public static void setTag(Context context) {
		final ConfigUtil config = new ConfigUtil(context);
		Set<String> tags = new LinkedHashSet<String>();
		// Trimming and the LinkedHashSet drop blanks and duplicates and keep first-seen order: "
		// a", "a" and "" give just a.
		for (String tag : config.getPushTagList()) {
			if (!"".equals(tag.trim())) tags.add(tag.trim());
		}
		TagAliasCallback callback;
		// A context that implements TagAliasCallback gets the result itself, and this code then
		// records no tag state; otherwise a result code of 0 marks the tags as set in ConfigUtil.
		if (context instanceof TagAliasCallback) {
			callback = (TagAliasCallback) context;
		} else {
			callback = new TagAliasCallback() {
				@Override
				public void gotResult(int code, String alias, Set<String> tags) {
					DebugUtil.i(TAG, "setTags " + code + " " + tags);
					if (code == 0) config.setPushTagState(true);
				}
			};
		}
		JPushInterface.setTags(context, tags, callback);
	}
}
