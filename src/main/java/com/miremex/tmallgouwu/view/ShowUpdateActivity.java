/*
 * A dialog-style prompt for an app update, built from the "updatelist" extra. Entry 0 is the
 * message shown and entry 1 is the URL that "立即更新" opens with ACTION_VIEW before closing; "下次再说"
 * just closes. The list must hold at least two entries.
 */
package com.miremex.tmallgouwu.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.miremex.tmallgouwu.R;

import java.util.ArrayList;

public class ShowUpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_updatadialog);
		
		final ArrayList<String> updatelist = this.getIntent().getStringArrayListExtra("updatelist");
		
		Button ok = (Button) findViewById(R.id.positiveButton);
		Button cancel = (Button) findViewById(R.id.negativeButton);
		TextView title = (TextView) findViewById(R.id.title_dialog);
		TextView message = (TextView) findViewById(R.id.message_dialog);
		title.setText("升级提示");
		message.setText(updatelist.get(0));
		ok.setText("立即更新");
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Entry 1 of the list is read only when the button is pressed.
				Uri uri = Uri
				.parse(updatelist.get(1));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// The prompt finishes after starting the viewer, so it does not stay on screen.
				finish();
			}
		});

		cancel.setText("下次再说");
		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

}
