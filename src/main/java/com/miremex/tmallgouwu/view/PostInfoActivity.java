/*
 * Lets the user compose a 爆料 with a title, link and body, and mirrors each keystroke into
 * UserDataUtil so an unsent post survives leaving the screen. onCreate restores the three drafts
 * and then attaches one Draft watcher per field. submit checks the input, shows a progress dialog
 * and passes the post and device model to AppDataHelper. The handler closes the dialog and reacts
 * to the reply code: only success clears the drafts and closes the screen.
 */
package com.miremex.tmallgouwu.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.miremex.library.AppDataHelper;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.UserDataUtil;
import com.miremex.library.widget.MyProgressDialog;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

/*
 * 发爆料界面: the fields are kept as drafts in UserDataUtil while typed
 */
public class PostInfoActivity extends BackBnBaseActivity {
	private EditText title, url, content;
	private UserDataUtil userdata;
	private MyProgressDialog pgdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.main_postinfo);
		setTitle("发爆料");
		userdata = new UserDataUtil(getApplicationContext());
		title = (EditText) findViewById(R.id.title_postinfo);
		url = (EditText) findViewById(R.id.url_postinfo);
		content = (EditText) findViewById(R.id.content_postinfo);
		// The saved drafts are put into the fields before the watchers are added below, so
		// restoring them does not fire afterTextChanged and write the same values back.
		title.setText(userdata.getPostTitle());
		url.setText(userdata.getPostUrl());
		content.setText(userdata.getPostContent());
		title.addTextChangedListener(new Draft(0));
		url.addTextChangedListener(new Draft(1));
		content.addTextChangedListener(new Draft(2));
		findViewById(R.id.submit_postinfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Sends one field's edits to its draft setter: 0 is the title, 1 the URL, and any other number
	 * the content.
	 */
	private class Draft implements TextWatcher {
		private int field;

		Draft(int field) {
			this.field = field;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			if (field == 0) {
				userdata.setPostTitle(s.toString());
			} else if (field == 1) {
				userdata.setPostUrl(s.toString());
			} else {
				userdata.setPostContent(s.toString());
			}
		}
	}

	private void submit() {
		String titleText = title.getText().toString().trim();
		String contentText = content.getText().toString().trim();
		// Only the title and content are required, so the URL may stay blank. Text is trimmed
		// first, so a title of three spaces counts as empty and no request is sent.
		if (titleText.length() == 0 || contentText.length() == 0) {
			UIHelper.ToastMessage(getApplicationContext(), "标题和内容不能为空");
			return;
		}
		pgdialog = new MyProgressDialog(this, "正在提交...");
		pgdialog.show();
		AppDataHelper.getAppDataHelper(getApplicationContext()).PostInfoInsertWithDeviceName(userdata.getUserID(),
				userdata.getUserName(), titleText, url.getText().toString().trim(), contentText, Build.MODEL, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch, so the dialog also closes for reply codes the switch
			// does not handle.
			if (pgdialog != null && pgdialog.isShowing()) {
				pgdialog.dismiss();
			}
			switch (msg.what) {
			case StaticDataUtil.POSTINFOSUCCESS:
				// Drafts are cleared through UserDataUtil, not the EditTexts, so no watcher fires,
				// and the next visit opens blank.
				userdata.setPostTitle("");
				userdata.setPostUrl("");
				userdata.setPostContent("");
				UIHelper.ToastMessage(getApplicationContext(), "爆料成功，审核通过后发布");
				finish();
				break;
			case StaticDataUtil.POSTINFOTIMEOUT:
				UIHelper.ToastMessage(getApplicationContext(), "貌似网络不给力");
				break;
			// Refused: the server's result string is the reason ("Null": a blank field).
			case StaticDataUtil.POSTINFOFAILED:
				// A non-String obj becomes "False". "False" and an empty string both show the
				// generic failure toast; any other text is shown as sent.
				String reason = msg.obj instanceof String ? (String) msg.obj : "False";
				UIHelper.ToastMessage(getApplicationContext(), "Null".equals(reason) ? "标题和内容不能为空"
						: "False".equals(reason) || reason.length() == 0 ? "爆料失败" : reason);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
