/*
 * Reads the stored new-version flag through ConfigUtil; each call makes a fresh ConfigUtil for the
 * context.
 */
package com.miremex.tmallgouwu.util;

import android.content.Context;

import com.miremex.library.ConfigUtil;

public class NotificationUtil {
	/** The flag the update listeners store when the updater reports a newer version. */
	public static boolean hasNewVersion(Context context) {
		return new ConfigUtil(context).hasNewVersion();
	}
}
