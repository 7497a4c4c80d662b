// Stand-in for the JPush SDK (cn.jpush.android.api): keeps the stopped/resumed state, silence time,
// notification builder and tags in memory; init starts the SDK's service by name; nothing is ever pushed.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean stopped;
	private static int[] silence;
	private static BasicPushNotificationBuilder builder;
	private static Set<String> tags = Collections.emptySet();

	/** Starts the SDK's push service, as the SDK does (the service itself is not part of the stand-in). */
	public static void init(Context context) {
		context.startService(new Intent().setClassName(context, "cn.jpush.android.service.PushService"));
	}

	/**
	 * The flag is ignored in this stub, while the JPush SDK turns its debug logging on or off.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void setLatestNotifactionNumber(Context context, int max) {
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static String getRegistrationID(Context context) {
		return "";
	}

	public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
		silence = new int[] { startHour, startMinute, endHour, endMinute };
	}

	/** The last silence time set (start hour, start minute, end hour, end minute), or null. */
	public static int[] getSilenceTime(Context context) {
		return silence;
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder b) {
		builder = b;
	}

	/** The notification style last set, or null. */
	public static BasicPushNotificationBuilder getDefaultPushNotificationBuilder() {
		return builder;
	}

	/** A null tag set leaves the tags unchanged. */
	public static void setTags(Context context, final Set<String> t, final TagAliasCallback callback) {
		if (t != null)
			tags = Collections.unmodifiableSet(new HashSet<String>(t));
		// The callback always gets code 0 and a null alias with no server call here, while the SDK
		// passes on the result of its request.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.gotResult(0, null, t);
			}
		});
	}

	/** The tags last set (empty until then). */
	public static Set<String> getTags(Context context) {
		return tags;
	}
}
