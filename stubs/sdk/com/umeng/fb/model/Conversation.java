// Stand-in for the Umeng feedback SDK: the user's feedback thread. Replies are kept in the app's
// private SharedPreferences "umeng_feedback" ("replies": JSON array of texts, "sent": how many of
// them were sent); sync sends the unsent ones and reports them once on the UI thread.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	public static interface SyncListener {
		void onSendUserReply(List<Reply> replies);

		void onReceiveDevReply(List<DevReply> replies);
	}

	private final SharedPreferences sp;

	public Conversation(Context context) {
		sp = prefs(context);
	}

	public static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
	}

	private JSONArray replies() {
		try {
			return new JSONArray(sp.getString("replies", "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	public Reply addUserReply(String content) {
		sp.edit().putString("replies", replies().put(content).toString()).commit();
		return new Reply(content);
	}

	/**
	 * Only sends: onReceiveDevReply is never called, whereas Umeng's sync also fetches developer
	 * replies from the server and reports them.
	 */
	public void sync(final SyncListener listener) {
		JSONArray all = replies();
		final List<Reply> sent = new ArrayList<Reply>();
		for (int i = sp.getInt("sent", 0); i < all.length(); i++)
			sent.add(new Reply(all.optString(i)));
		sp.edit().putInt("sent", all.length()).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSendUserReply(sent);
			}
		});
	}
}
