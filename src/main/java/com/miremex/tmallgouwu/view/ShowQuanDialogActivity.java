/*
 * A dialog-style activity that shows coupon text from intent extras. "去使用" opens the mallurl extra
 * with ACTION_VIEW in a new task and leaves the dialog open; "关闭" finishes it. Two copy buttons
 * put the coupon code or the password on the clipboard and confirm with a toast. Each copy button
 * is hidden when its extra is null or empty.
 */
package com.miremex.tmallgouwu.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.util.UIHelper;

public class ShowQuanDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_quandialog);

		Intent i = this.getIntent();

		String content = i.getStringExtra("content");
		// These are final so the click listeners below can capture them.
		final String CouponCode = i.getStringExtra("CouponCode");
		final String CouponPwd = i.getStringExtra("CouponPwd");
		Button copycodebn = (Button) findViewById(R.id.copycode_bn);
		Button copypswbn = (Button) findViewById(R.id.copypsw_bn);
		final String url = i.getStringExtra("mallurl");
		Button ok = (Button) findViewById(R.id.positiveButton);
		Button cancel = (Button) findViewById(R.id.negativeButton);
		TextView title = (TextView) findViewById(R.id.title_dialog);
		EditText message = (EditText) findViewById(R.id.message_dialog);
		ImageView img = (ImageView)findViewById(R.id.img_quandialog);
		
		// Hidden so there is no button for copying an empty password; the code button below
		// follows the same rule.
		if (CouponPwd == null || ("").equals(CouponPwd))
			copypswbn.setVisibility(View.GONE);

		if (CouponCode == null || ("").equals(CouponCode))
			copycodebn.setVisibility(View.GONE);
		
		// The image view is hidden in every case.
		img.setVisibility(View.GONE);
		title.setText("优惠券信息");
		message.setText(content);
		ok.setText("去使用");
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Starts the viewer in a new task; this activity is not finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});

		cancel.setText("关闭");
		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		copycodebn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Writes the code as plain text through the framework ClipboardManager.
				ClipboardManager cbm = (ClipboardManager) ShowQuanDialogActivity.this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cbm.setText(CouponCode);
				UIHelper.showToast(getApplicationContext(), "券码已复制到剪切板",
						Toast.LENGTH_SHORT);
			}
		});

		copypswbn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClipboardManager cbm = (ClipboardManager) ShowQuanDialogActivity.this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cbm.setText(CouponPwd);
				UIHelper.showToast(getApplicationContext(), "密码已复制到剪切板",
						Toast.LENGTH_SHORT);
			}
		});
	}
}
