/*
 * Works like the plain coupon dialog, with these differences: the content extra is rendered as
 * HTML, the message view scrolls, and the close button reads "确定". The copy buttons for code and
 * password are hidden when their extra is null or empty. "去使用" opens the mallurl extra in a new
 * task without closing the dialog.
 */
package com.miremex.tmallgouwu.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.util.UIHelper;

public class ShowUserQuanDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_userquandialog);

		Intent i = this.getIntent();

		String content = i.getStringExtra("content");
		final String url = i.getStringExtra("mallurl");
		final String CouponCode = i.getStringExtra("CouponCode");
		final String CouponPwd = i.getStringExtra("CouponPwd");

		Button ok = (Button) findViewById(R.id.positiveButton);

		Button cancel = (Button) findViewById(R.id.negativeButton);

		Button copycodebn = (Button) findViewById(R.id.copycode_bn);

		Button copypswbn = (Button) findViewById(R.id.copypsw_bn);

		TextView title = (TextView) findViewById(R.id.title_dialog);

		EditText message = (EditText) findViewById(R.id.message_dialog);

		// Lets long coupon text scroll inside the message view instead of being cut off.
		message.setMovementMethod(new ScrollingMovementMethod());
		
		ImageView img = (ImageView)findViewById(R.id.img_quandialog);
		
		// Without a password there is nothing to copy, so its button is removed; the code button
		// follows the same rule.
		if (CouponPwd == null || ("").equals(CouponPwd))
			copypswbn.setVisibility(View.GONE);

		if (CouponCode == null || ("").equals(CouponCode))
			copycodebn.setVisibility(View.GONE);
		
		img.setVisibility(View.GONE);
		title.setText("优惠券信息");
		// The markup in content is rendered, so tags show as formatting rather than as literal
		// text.
		message.setText(Html.fromHtml(content));
		ok.setText("去使用");
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The dialog stays open after the viewer starts; only "确定" finishes it.
				startActivity(intent);
			}
		});

		cancel.setText("确定");
		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		copycodebn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClipboardManager cbm = (ClipboardManager) ShowUserQuanDialogActivity.this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Stores the code as plain clipboard text, then confirms with a short toast.
				cbm.setText(CouponCode);
				UIHelper.showToast(getApplicationContext(), "券码已复制到剪切板",
						Toast.LENGTH_SHORT);
			}
		});

		copypswbn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClipboardManager cbm = (ClipboardManager) ShowUserQuanDialogActivity.this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cbm.setText(CouponPwd);
				UIHelper.showToast(getApplicationContext(), "密码已复制到剪切板",
						Toast.LENGTH_SHORT);
			}
		});

	}

}
