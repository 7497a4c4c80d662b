/*
 * Shows the signed-in user's messages in a pull-to-refresh list that pages in 20 items at a time.
 * Half a second after the activity is created, a worker thread posts STARTINIT, which starts the
 * header refresh. The refresh listener resets the page to 1 and asks AppDataHelper for it, and
 * reaching the list end asks for the next page. Every reply comes back as a code on the handler.
 * The handler then replaces or extends infolist, rebuilds or notifies the adapter, and sets the
 * error, empty and footer states.
 */
package com.miremex.tmallgouwu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miremex.library.AppDataHelper;
import com.miremex.library.DebugUtil;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.UserDataUtil;
import com.miremex.library.model.MessageModel;
import com.miremex.library.widget.MyListView;
import com.miremex.library.widget.PullToRefreshView;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.MyMessageAdapter;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/*
 * 用户消息界面
 */
public class UserMessageFragment extends Fragment {
	private ArrayList<MessageModel> infolist;
	private ArrayList<MessageModel> tempinfolist;
	private MyMessageAdapter adapter;
	private MyListView listview;
	private TextView tips;
	private LinearLayout neterror;
	private View foot_view;// 下一页
	private AppDataHelper appDataHelper;
	private UserDataUtil userdata;
	private final String TAG = "UserMessageFragment";
	private PullToRefreshView pulltorefreshview;
	/**
	 * Set once any refresh has succeeded. From then on, a refresh timeout only shows a toast and
	 * keeps the current list instead of showing the network-error view.
	 */
	private boolean isfirstloading = false;
	protected String messgetype = "2";// 2:用户消息
	/**
	 * The 1-based page number sent with each request. Load more pre-increments it, so the first
	 * load more asks for page 2.
	 */
	private int index = 1;
	private	int pagesize = 20;
	private final int STARTINIT = 2;
	private final String loadnomore = "已加载全部信息";
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugUtil.i(TAG, "onCreateView");
		return inflater.inflate(R.layout.main_mymessage, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appDataHelper = AppDataHelper.getAppDataHelper(getActivity());
		userdata = appDataHelper.getUserdataUtil();
		// init() must come first because setlistener() attaches to the views it finds.
		// appDataHelper and userdata are set before both so the listeners can send requests.
		init();
		setlistener();
		setvalue();
		// 延时后开始刷新
		new Thread(){
			@Override
			public void run() {
				// The message is built before sleeping, so the same STARTINIT is posted whether
				// the sleep finishes or is interrupted.
				Message msg = new Message();
				msg.what = STARTINIT;
				super.run();
				try {
					sleep(500);
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void init() {
		this.listview = (MyListView) getView().findViewById(R.id.listview_re);
		this.pulltorefreshview = (PullToRefreshView) getView().findViewById(
				R.id.main_pull_refresh_view);
		this.tips = (TextView) getView().findViewById(R.id.tips_tv);
		this.neterror = (LinearLayout) getView().findViewById(
				R.id.neterror_iv);

	}

	public void setvalue() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		foot_view = inflater.inflate(R.layout.loadingmore, null);
	}

	public void setlistener() {
		// neterror
		neterror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				neterror.setVisibility(View.GONE);
				pulltorefreshview.headerRefreshing();
			}
		});
		// listview
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				getActivity();
				if (view == foot_view) {

				}
			}
		});
		listview.setOnLoadingListener(new MyListView.OnLoadingListener() {
			@Override
			public void onLoading(MyListView listView) {
				// Example: after a refresh, index is 1, so this call sends page "2" with size
				// "20". A LOADMORETIMEOUT takes index back, so the next try asks for the same
				// page.
				appDataHelper.GetUserMessageListLoadMore(String.valueOf(++index), String.valueOf(pagesize), userdata.getUserID(), messgetype, handler);
			}
		});
		
		// pullrefreshview
		pulltorefreshview.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				tips.setVisibility(View.GONE);
				listview.onLoadingComplete();
				index = 1;
				appDataHelper.GetUserMessageListRefresh(String.valueOf(index),String.valueOf(pagesize), userdata.getUserID(), messgetype, handler);
			}
		});

		
		
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Created on the thread that builds the fragment, so all list and view updates below run
		// there. The other codes are results of the AppDataHelper requests; STARTINIT is posted
		// locally.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STARTINIT:
				pulltorefreshview.headerRefreshing();
				break;
			case StaticDataUtil.REFRESHSUCCESS:
				// A null reply still replaces infolist but skips the adapter and header updates,
				// so only the footer loading is ended.
				tempinfolist = (ArrayList<MessageModel>) msg.obj;
				infolist = tempinfolist;
				if (infolist != null) {
					neterror.setVisibility(View.GONE);
					adapter = new MyMessageAdapter(getActivity(), infolist);
					listview.setAdapter(adapter);
					// The header label shows the time of this refresh in the locale's short date
					// and time format.
					Date date = new Date();
					DateFormat format = DateFormat
							.getDateTimeInstance(DateFormat.SHORT,
									DateFormat.SHORT);
					String lastupdatetime = format.format(date);
					pulltorefreshview
							.onHeaderRefreshComplete("上次刷新："
									+ lastupdatetime);
					listview.setVisibility(View.VISIBLE);
					isfirstloading = true;
				}
				listview.onLoadingComplete();
				break;
			case StaticDataUtil.REFRESHTIMEOUT:
				UIHelper.ToastMessage(getActivity(), "貌似网络不给力");
				pulltorefreshview.onHeaderRefreshComplete();
				// Before any successful refresh there is no list to fall back on, so the
				// tap-to-retry error view is shown.
				if (isfirstloading == false) {
					neterror.setVisibility(View.VISIBLE);
				}
				listview.setIsloading(false);
				listview.onLoadingComplete();
				break;
			case StaticDataUtil.REFRESHNULL:
				pulltorefreshview.onHeaderRefreshComplete();
				// An empty first page hides the list and shows the tips text, which the next
				// header refresh hides again.
				listview.setVisibility(View.GONE);
				tips.setVisibility(View.VISIBLE);
				listview.onLoadingComplete();
				break;
			case StaticDataUtil.LOADMORESUCCESS:
				tempinfolist = (ArrayList<MessageModel>) msg.obj;
				infolist.addAll(tempinfolist);
				// Keeps the list near 1000 items: once an append takes it past 1000, the oldest
				// pagesize entries are dropped. For example, 1010 items become 990.
				if (infolist != null && infolist.size() > 1000) {
					// 移除最前面的一页
					for (int i = 0; i < pagesize; i++){
						infolist.remove(0);
					} 
				}
				adapter.notifyDataSetChanged();
				listview.onLoadingComplete();
				listview.setIsloading(false);
				break;
			// A failed load-more and an empty one (no more pages) both release the
			// footer.
			case StaticDataUtil.LOADMORETIMEOUT:
				UIHelper.ToastMessage(getActivity(), "貌似网络不给力");
				// Undoes the pre-increment from onLoading so a retry requests the same page.
				index--;
				listview.onLoadingComplete();
				listview.setIsloading(false);
				break;
			case StaticDataUtil.LOADMORENULL:
				UIHelper.ToastMessage(getActivity(), loadnomore);
				listview.onLoadingNoMore();
				listview.setIsloading(false);
				break;
			}
		};
	};
}
