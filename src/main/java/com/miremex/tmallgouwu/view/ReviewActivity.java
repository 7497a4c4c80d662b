/*
 * Lists all reviews of one deal, twenty per page, with pull-down refresh and load-more at the list
 * foot. onCreate reads the deal id and review count from the intent extras and starts a refresh at
 * once. Refresh asks for page 1 and replaces the list, while load-more asks for the next page and
 * appends to it. The handler turns each reply code into changes to the list, the tip or the error
 * view, and always ends the header's refreshing state.
 */
package com.miremex.tmallgouwu.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.miremex.library.AppDataHelper;
import com.miremex.library.BitmapHelp;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.model.ReviewModel;
import com.miremex.library.widget.MyListView;
import com.miremex.library.widget.PullToRefreshView;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.ReviewListAdapter;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/*
 * 全部评论界面
 */
public class ReviewActivity extends BackBnBaseActivity {
	private ArrayList<ReviewModel> reviewlist = new ArrayList<ReviewModel>();
	private ReviewListAdapter adapter;
	private MyListView listview;
	private PullToRefreshView pulltoRefreshview;
	private TextView tips;
	private View neterror;
	private AppDataHelper appDataHelper;
	private String infoid;
	private int pageIndex = 1;
	private int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.main_review);
		Bundle b = getIntent().getExtras();
		infoid = b.getString("infoid");
		// The count in the title comes from the caller and is not updated from the loaded reviews.
		setTitle("评论(" + b.getInt("reviewcount") + ")");
		appDataHelper = AppDataHelper.getAppDataHelper(getApplicationContext());
		pulltoRefreshview = (PullToRefreshView) findViewById(R.id.pull_refresh_view_review);
		listview = (MyListView) findViewById(R.id.listview_review);
		tips = (TextView) findViewById(R.id.tips_review);
		neterror = findViewById(R.id.neterror_review);
		adapter = new ReviewListAdapter(this, reviewlist, BitmapHelp.getBitmapUtils(getApplicationContext()));
		listview.setAdapter(adapter);
		pulltoRefreshview.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Clears the empty and error views and resets the footer, so a list that had
				// reached its end can load more again after a refresh.
				tips.setVisibility(View.GONE);
				neterror.setVisibility(View.GONE);
				listview.onLoadingComplete();
				pageIndex = 1;
				appDataHelper.getRefreshInfoReviewList(infoid, pageIndex + "", pageSize + "", handler);
			}
		});
		listview.setOnLoadingListener(new MyListView.OnLoadingListener() {
			@Override
			public void onLoading(MyListView view) {
				// Pre-increment: from page 1 this requests page 2. A load-more timeout below steps
				// the index back, so the same page is asked for again.
				appDataHelper.getLoadMoreInfoReviewList(infoid, ++pageIndex + "", pageSize + "", handler);
			}
		});
		neterror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry goes through headerRefreshing, the same path as a pull-down.
				pulltoRefreshview.headerRefreshing();
			}
		});
		pulltoRefreshview.headerRefreshing();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case StaticDataUtil.REFRESHINFOREVIEWLISTSUCCESS:
				reviewlist.clear();
				reviewlist.addAll((ArrayList<ReviewModel>) msg.obj);
				adapter.notifyDataSetChanged();
				listview.onLoadingComplete();
				break;
			case StaticDataUtil.REFRESHINFOREVIEWLISTNULL:
				reviewlist.clear();
				adapter.notifyDataSetChanged();
				tips.setVisibility(View.VISIBLE);
				listview.onLoadingNoMore();
				break;
			case StaticDataUtil.REFRESHINFOREVIEWLISTTIMEOUT:
				UIHelper.ToastMessage(getApplicationContext(), "貌似网络不给力");
				// A refresh timeout keeps any reviews already shown; the error view appears only
				// when there is nothing to show.
				if (reviewlist.isEmpty()) {
					neterror.setVisibility(View.VISIBLE);
				}
				break;
			case StaticDataUtil.LOADMOREINFOREVIEWLISTSUCCESS:
				reviewlist.addAll((ArrayList<ReviewModel>) msg.obj);
				adapter.notifyDataSetChanged();
				listview.onLoadingComplete();
				break;
			case StaticDataUtil.LOADMOREINFOREVIEWLISTTIMEOUT:
				UIHelper.ToastMessage(getApplicationContext(), "貌似网络不给力");
				pageIndex--;
				listview.onLoadingFaild();
				break;
			case StaticDataUtil.LOADMOREINFOREVIEWLISTNULL:
				UIHelper.ToastMessage(getApplicationContext(), "已加载全部信息");
				listview.onLoadingNoMore();
				break;
			}
			// Called after every reply code, including load-more ones, so the header never stays
			// in its refreshing state.
			pulltoRefreshview.onHeaderRefreshComplete();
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
