package com.miremex.tmallgouwu.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miremex.library.AppDataHelper;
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
 * 系统消息界面 (the system-message twin of UserMessageFragment)
 */
public class SysMessageFragment extends Fragment {
	private ArrayList<MessageModel> infolist;
	private MyMessageAdapter adapter;
	private MyListView listview;
	private TextView tips;
	private LinearLayout neterror;
	private AppDataHelper appDataHelper;
	private UserDataUtil userdata;
	private final String TAG = "SysMessageFragment";
	private PullToRefreshView pulltorefreshview;
	private boolean isfirstloading = false;
	private String messgetype = "1";// 1:系统消息
	private int index = 1;
	private int pagesize = 20;
	private final int STARTINIT = 2;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_mymessage, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appDataHelper = AppDataHelper.getAppDataHelper(getActivity());
		userdata = appDataHelper.getUserdataUtil();
		listview = (MyListView) getView().findViewById(R.id.listview_re);
		pulltorefreshview = (PullToRefreshView) getView().findViewById(R.id.main_pull_refresh_view);
		tips = (TextView) getView().findViewById(R.id.tips_tv);
		neterror = (LinearLayout) getView().findViewById(R.id.neterror_iv);
		setlistener();
		// 延时后开始刷新
		handler.sendEmptyMessageDelayed(STARTINIT, 500);
	}

	private void setlistener() {
		neterror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				neterror.setVisibility(View.GONE);
				pulltorefreshview.headerRefreshing();
			}
		});
		listview.setOnLoadingListener(new MyListView.OnLoadingListener() {
			@Override
			public void onLoading(MyListView listView) {
				appDataHelper.GetUserMessageListLoadMore(String.valueOf(++index), String.valueOf(pagesize), userdata.getUserID(), messgetype, handler);
			}
		});
		pulltorefreshview.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				tips.setVisibility(View.GONE);
				listview.onLoadingComplete();
				index = 1;
				appDataHelper.GetUserMessageListRefresh(String.valueOf(index), String.valueOf(pagesize), userdata.getUserID(), messgetype, handler);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case STARTINIT:
				pulltorefreshview.headerRefreshing();
				break;
			case 70:
				if (msg.obj != null) {
					infolist = (ArrayList<MessageModel>) msg.obj;
					neterror.setVisibility(View.GONE);
					adapter = new MyMessageAdapter(getActivity(), infolist);
					listview.setAdapter(adapter);
					String lastupdatetime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date());
					pulltorefreshview.onHeaderRefreshComplete("上次刷新：" + lastupdatetime);
					listview.setVisibility(View.VISIBLE);
					isfirstloading = true;
				}
				listview.onLoadingComplete();
				break;
			case 71:
				UIHelper.ToastMessage(getActivity(), "貌似网络不给力");
				pulltorefreshview.onHeaderRefreshComplete();
				if (!isfirstloading) {
					neterror.setVisibility(View.VISIBLE);
				}
				listview.onLoadingComplete();
				break;
			case 72:
				pulltorefreshview.onHeaderRefreshComplete();
				listview.setVisibility(View.GONE);
				tips.setVisibility(View.VISIBLE);
				listview.onLoadingComplete();
				break;
			case 73:
				infolist.addAll((ArrayList<MessageModel>) msg.obj);
				if (infolist.size() > 1000) {
					// 移除最前面的一页
					infolist.subList(0, pagesize).clear();
				}
				adapter.notifyDataSetChanged();
				listview.onLoadingComplete();
				break;
			case 74:
				UIHelper.ToastMessage(getActivity(), "貌似网络不给力");
				index--;
				listview.onLoadingComplete();
				break;
			case 75:
				UIHelper.ToastMessage(getActivity(), "已加载全部信息");
				listview.onLoadingNoMore();
				listview.setIsloading(false);
				break;
			}
		}
	};
}
