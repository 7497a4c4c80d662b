/*
 * Shows search results for a keyword in two tabs, deals and discoveries, which a RadioGroup
 * switches through FragmentTabAdapter. The keyword is stored on the ApplicationUtil instance and
 * shown as the title. Getters expose that instance and the shared BitmapUtils.
 */
package com.miremex.tmallgouwu.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miremex.library.BitmapHelp;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.FragmentTabAdapter;
import com.miremex.tmallgouwu.util.ApplicationUtil;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*
 * 搜索结果界面: deals and discoveries for the keyword, as two tabs
 */
public class SearchActivity extends FragmentActivity {
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ApplicationUtil appUtil;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_search);
		appUtil = (ApplicationUtil) getApplication();
		// The fragments read the keyword from the application object.
		String keyword = getIntent().getStringExtra("keyword");
		// Without a keyword extra, the keyword already stored on the application object is kept
		// and shown.
		if (keyword != null) {
			appUtil.setSearchKeyWord(keyword);
		}
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		((TextView) findViewById(R.id.title_search)).setText(appUtil.getSearchKeyWord());
		findViewById(R.id.back_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Added in the order the tab adapter receives them: recommendations first, discoveries
		// second.
		fragments.add(new SearchViewRecommendFragment());
		fragments.add(new SearchViewDiscoverFragment());
		// The adapter is not stored; it is given the activity, the fragment list, the content
		// container and the tab group.
		new FragmentTabAdapter(this, fragments, R.id.tab_content_search, (RadioGroup) findViewById(R.id.tabs_search));
	}

	public ApplicationUtil getAppUtil() {
		return appUtil;
	}

	public BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}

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
