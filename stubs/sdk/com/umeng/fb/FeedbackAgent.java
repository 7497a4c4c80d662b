// Stand-in for the Umeng feedback SDK: keeps the user's contact info and feedback in the app's
// private SharedPreferences "umeng_feedback" and opens the app's own FeedbackActivity.
package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {
	private final Context context;
	private final SharedPreferences sp;

	public FeedbackAgent(Context context) {
		this.context = context;
		sp = Conversation.prefs(context);
	}

	public Conversation getDefaultConversation() {
		return new Conversation(context);
	}

	/** The stored contact info, or null when none was set. */
	public UserInfo getUserInfo() {
		String s = sp.getString("contact", null);
		if (s == null)
			return null;
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject o = new JSONObject(s);
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				map.put(k, o.getString(k));
			}
		} catch (JSONException e) {
			return null;
		}
		UserInfo info = new UserInfo();
		info.setContact(map);
		return info;
	}

	public void setUserInfo(UserInfo info) {
		Map<String, String> map = info == null ? null : info.getContact();
		if (map == null)
			sp.edit().remove("contact").commit();
		else
			sp.edit().putString("contact", new JSONObject(map).toString()).commit();
	}

	public void startFeedbackActivity() {
		Intent i = new Intent().setClassName(context, context.getPackageName() + ".view.FeedbackActivity");
		if (!(context instanceof Activity))
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
