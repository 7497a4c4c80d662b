/*
 * Lets the user pick the image mode, which ConfigUtil stores as three flags.
 */
package com.miremex.tmallgouwu.view;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.miremex.library.ConfigUtil;
import com.miremex.tmallgouwu.R;
import com.umeng.analytics.MobclickAgent;

/*
 * 图片设置: one image mode at a time (small, big or none)
 */
public class ImageSettingActivity extends BackBnBaseActivity {
	private ConfigUtil config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.main_imagesetting);
		setTitle("图片设置");
		config = new ConfigUtil(getApplicationContext());
		RadioGroup rg = (RadioGroup) findViewById(R.id.imagemode_rg);
		// The stored defaults hold both small and none, so small wins when both are set.
		rg.check(config.getIsSmallImage() ? R.id.smallimage_rb
				: config.getIsBigImage() ? R.id.bigimage_rb : R.id.noimage_rb);
		// The listener is set after the initial check, so opening the screen writes nothing; each
		// change then sets all three flags so that exactly one is true.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				config.setIsSmallImage(checkedId == R.id.smallimage_rb);
				config.setIsBigImage(checkedId == R.id.bigimage_rb);
				config.setIsNoImage(checkedId == R.id.noimage_rb);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics calls are paired with the lifecycle so that the time on this screen is
		// counted.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
