/*
 * Shows the logged-in user's collected deals, twenty per page, with pull-down refresh, load-more
 * at the footer, and a tap that opens the deal's detail screen. onCreate wires the listeners and
 * starts a refresh; both kinds of request carry the user ID from UserDataUtil. The success and
 * no-more codes are shared by refresh and load-more, so the handler uses pageIndex to tell a first
 * page from a later one. Every reply ends the header's refreshing state.
 */
package com.miremex.tmallgouwu.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.miremex.library.AppDataHelper;
import com.miremex.library.BitmapHelp;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.UserDataUtil;
import com.miremex.library.model.UserCollectModel;
import com.miremex.library.widget.MyListView;
import com.miremex.library.widget.PullToRefreshView;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.UserCollectAdapter;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*
 * 我的收藏界面
 */
public class UserCollectActivity extends BackBnBaseActivity {
	private ArrayList<UserCollectModel> infolist = new ArrayList<UserCollectModel>();
	private UserCollectAdapter adapter;
	private MyListView listview;
	private PullToRefreshView pulltoRefreshview;
	private TextView tips;
	private View neterror;
	private AppDataHelper appDataHelper;
	private UserDataUtil userDataUtil;
	/**
	 * 1-based page number: refresh sets 1, load more increments it before the request.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.main_usercollect);
		setTitle("我的收藏");
		appDataHelper = AppDataHelper.getAppDataHelper(getApplicationContext());
		userDataUtil = new UserDataUtil(getApplicationContext());
		pulltoRefreshview = (PullToRefreshView) findViewById(R.id.pull_refresh_view_usercollect);
		listview = (MyListView) findViewById(R.id.listview_usercollect);
		tips = (TextView) findViewById(R.id.tips_usercollect);
		neterror = findViewById(R.id.neterror_usercollect);
		adapter = new UserCollectAdapter(this, infolist, BitmapHelp.getBitmapUtils(getApplicationContext()));
		listview.setAdapter(adapter);
		setListener();
		pulltoRefreshview.headerRefreshing();
	}

	private void setListener() {
		pulltoRefreshview.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				tips.setVisibility(View.GONE);
				neterror.setVisibility(View.GONE);
				// Resets the footer so a list that reached its end can page again; the tip and
				// error view stay hidden until the reply decides.
				listview.onLoadingComplete();
				pageIndex = 1;
				appDataHelper.getRefreshCollectInfo(userDataUtil.getUserID(), pageIndex + "", pageSize + "", handler);
			}
		});
		listview.setOnLoadingListener(new MyListView.OnLoadingListener() {
			@Override
			public void onLoading(MyListView view) {
				// From page 1 this requests page 2; a timeout below steps the index back.
				appDataHelper.getLoadMoreCollectInfo(userDataUtil.getUserID(), ++pageIndex + "", pageSize + "", handler);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击的是底部加载栏
				if (view == listview.getFootView() || position >= infolist.size()) {
					return;
				}
				UserCollectModel m = infolist.get(position);
				// Started for a result with this request code, so onActivityResult can reload the
				// list.
				UIHelper.showDetailActivity(UserCollectActivity.this, m.getInfoTitle(), "优惠详情", m.getInfoID(),
						StaticDataUtil.DetailRequestCode.FromUserCollectActivity);
			}
		});
		neterror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pulltoRefreshview.headerRefreshing();
			}
		});
	}

	// A collect may be undone in the detail screen, so the list is reloaded on return.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == StaticDataUtil.DetailRequestCode.FromUserCollectActivity) {
			pulltoRefreshview.headerRefreshing();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case StaticDataUtil.COLLECTLISTSUCCESS:
				// Page 1 means a refresh reply, which replaces the list; a later page is appended.
				if (pageIndex == 1) {
					infolist.clear();
				}
				// A null obj adds nothing. After a refresh, that leaves the list empty and the tip
				// below is shown.
				if (msg.obj != null) {
					infolist.addAll((List<UserCollectModel>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				listview.onLoadingComplete();
				if (infolist.isEmpty()) {
					tips.setVisibility(View.VISIBLE);
				}
				break;
			case StaticDataUtil.COLLECTLISTNOMORE:
				// On page 1, no-more means the user has no collects, so the list is emptied and
				// the tip shown. On later pages it only means the end was reached.
				if (pageIndex == 1) {
					infolist.clear();
					adapter.notifyDataSetChanged();
					tips.setVisibility(View.VISIBLE);
				} else {
					UIHelper.ToastMessage(getApplicationContext(), "已加载全部信息");
				}
				listview.onLoadingNoMore();
				break;
			case StaticDataUtil.COLLECTLISTTIMEOUT:
			case StaticDataUtil.COLLECTLISTREFRESHTIMEOUT:
			case StaticDataUtil.COLLECTLISTLOADMORETIMEOUT:
				UIHelper.ToastMessage(getApplicationContext(), "貌似网络不给力");
				// For example, a failed request for page 3 sets pageIndex back to 2, so the next
				// load-more asks for page 3 again. On page 1 the current list is kept, and the
				// error view appears only if the list is empty.
				if (pageIndex > 1) {
					pageIndex--;
					listview.onLoadingFaild();
				} else if (infolist.isEmpty()) {
					neterror.setVisibility(View.VISIBLE);
				}
				break;
			}
			// Called for every code, so the header also stops refreshing after load-more replies.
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
