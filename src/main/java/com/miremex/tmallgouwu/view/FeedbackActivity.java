/*
 * Collects feedback text, a contact string, and sex and age choices. It sends them through the
 * umeng FeedbackAgent: the three details go into the agent's user info contact map, and the text
 * is added as a user reply on the default conversation and synced. A progress dialog covers the
 * submit. When onSendUserReply fires, the dialog is dismissed and the button is relabelled and
 * made unclickable, so one screen submits once.
 */
package com.miremex.tmallgouwu.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.miremex.library.widget.MyProgressDialog;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends BackBnBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.main_feedback);
		setTitle("意见反馈");
		// The agent uses the application context, and the default conversation is fetched once and
		// reused for each submit.
		agent = new FeedbackAgent(getApplicationContext());
		conversation = agent.getDefaultConversation();
		initViewID();
		setListener();
	}

	private EditText content, contact;
	private Spinner age, sex;
	private Button submit;
	private Conversation conversation;
	private FeedbackAgent agent;
	private MyProgressDialog pgdialog;

	private void initViewID() {
		content = (EditText) findViewById(R.id.feedback_content);
		age = (Spinner) findViewById(R.id.age_feedback);
		sex = (Spinner) findViewById(R.id.sex_feedback);
		contact = (EditText) findViewById(R.id.contact_feedback);
		submit = (Button) findViewById(R.id.submit_feedback);
	}

	private void setListener() {
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only exactly empty text is rejected; a value of spaces passes this check.
				if (content.getEditableText().toString().equals("") || contact.getEditableText().toString().equals("")) {
					UIHelper.ToastMessage(getApplicationContext(), "内容或联系方式不能为空");
					return;
				}
				FeedbackActivity.this.showPGDialog();
				// The existing user info and its contact map are reused, so other entries are kept
				// and these three keys are overwritten on each submit.
				UserInfo info = agent.getUserInfo();
				if (info == null) {
					info = new UserInfo();
				}
				Map<String, String> contact_info = info.getContact();
				if (contact_info == null) {
					contact_info = new HashMap<String, String>();
				}
				String con = contact.getEditableText().toString();
				contact_info.put("联系方式", con);
				contact_info.put("性别", sex.getSelectedItem().toString());
				contact_info.put("年龄", age.getSelectedItem().toString());
				info.setContact(contact_info);
				agent.setUserInfo(info);

				conversation.addUserReply(content.getEditableText().toString());
				// The button and dialog change only when the user reply is reported as sent;
				// developer replies are ignored here.
				conversation.sync(new Conversation.SyncListener() {

					@Override
					public void onSendUserReply(List<Reply> replies) {
						submit.setText("提交成功");
						submit.setClickable(false);
						UIHelper.ToastMessage(getApplicationContext(), "提交成功!");
						FeedbackActivity.this.dismissPGDialog();
					}

					@Override
					public void onReceiveDevReply(List<DevReply> replies) {
					}
				});

			}
		});
	}

	private void showPGDialog() {
		// A new dialog is created on each call, and dismissPGDialog only closes it while it is
		// showing.
		pgdialog = new MyProgressDialog(this, "正在提交...");
		pgdialog.show();
	}

	private void dismissPGDialog() {
		if (pgdialog != null && pgdialog.isShowing()) {
			pgdialog.dismiss();
		}
	}
}
