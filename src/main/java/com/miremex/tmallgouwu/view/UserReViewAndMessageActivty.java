/*
 * Hosts UserReviewFragment, UserRecevieReviewFragment, UserMessageFragment and SysMessageFragment
 * as four tabs. FragmentTabAdapter is given the fragment list, the tab_content container and the
 * RadioGroup, and it reports each tab change back, which is stored in currentIndex. The back
 * button finishes the activity. A shared BitmapUtils is configured in onCreate and exposed through
 * a getter and setter.
 */
package com.miremex.tmallgouwu.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miremex.library.BitmapHelp;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.FragmentTabAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserReViewAndMessageActivty extends FragmentActivity {
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private RadioGroup rgs;
	private FragmentTabAdapter tabAdapter;
	private ImageView backbn;
	private TextView title;
	private BitmapUtils bitmapUtils; 
	/**
	 * Index of the last tab the adapter reported as checked; it stays 0 until the first report.
	 */
	private int currentIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_userreviewandmessage);
		this.bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		this.bitmapUtils.configDefaultLoadingImage(R.color.transcolor);//默认透明色
		this.bitmapUtils.configDefaultLoadFailedImage(R.drawable.scrollerviewdefaultimage);
		this.bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Views are found before initData() because the tab adapter needs the RadioGroup and the
		// title is set there. setListenr() comes last because it attaches to the adapter built in
		// initData().
		initViewID();
		initData();
		setListenr();
	}
	
	
	public BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}


	public void setBitmapUtils(BitmapUtils bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}


	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}




	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}




	private void initViewID() {
		this.rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		this.backbn = (ImageView) findViewById(R.id.back_bn);
		this.title = (TextView) findViewById(R.id.title_backbase);

	}

	private void initData() {
		// The fragments are handed to the tab adapter in this order, together with the RadioGroup.
		this.fragments.add(new UserReviewFragment());
		this.fragments.add(new UserRecevieReviewFragment());
		this.fragments.add(new UserMessageFragment());
		this.fragments.add(new SysMessageFragment());

		this.tabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.tab_content, rgs);
		this.title.setText("评论及消息");
	}

	private void setListenr() {
		this.backbn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
					int checkedId, int index) {
				currentIndex = index;
			}
		});
	}
}
