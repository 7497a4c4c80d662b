/*
 * Opens NewDetailActivity for the deal named in a tapped JPush notification's extra. Other
 * broadcast actions, JSON that fails to parse and a missing or empty infoid all end the call
 * without starting anything.
 */
package com.miremex.tmallgouwu.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Opens the pushed deal when the user taps a push notification. The notification's extra is JSON
 * {"infoid":"<id>"}.
 */
public class PushOpenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			return;
		}
		String infoid = null;
		try {
			JSONObject extra = JSON.parseObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			infoid = extra == null ? null : extra.getString("infoid");
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (infoid == null || infoid.length() == 0) {
			return;
		}
		Intent i = new Intent(context, NewDetailActivity.class);
		i.putExtra("infoid", infoid);
		i.putExtra("isfrompush", true);
		// Needed because the activity is started from a receiver's Context, which is not an
		// Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
