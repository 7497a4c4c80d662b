/*
 * Shows one image full screen from the img_url extra and closes on a tap on the image.
 */
package com.miremex.tmallgouwu.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.miremex.library.BitmapHelp;
import com.miremex.tmallgouwu.R;
import com.umeng.analytics.MobclickAgent;

/*
 * 查看大图: the image of extra "img_url" full screen; a tap closes it
 */
public class ImageZoomDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_imagezoom);
		ImageView image = (ImageView) findViewById(R.id.image_imagezoom);
		String url = getIntent().getStringExtra("img_url");
		// With no URL, the image view is left empty, but a tap still closes the screen.
		if (url != null && url.length() > 0) {
			BitmapHelp.getBitmapUtils(getApplicationContext()).display(image, url);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The paired analytics calls count the time this screen is open.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
