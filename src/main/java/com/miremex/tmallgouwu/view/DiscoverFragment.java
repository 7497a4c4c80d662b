/*
 * Shows a paged, multi-column list of info items filtered by category, bright, mall or infonation
 * values, with pull-to-refresh and load-more. A header refresh requests page 1 through
 * getRefreshInfoListData, and reaching the list end requests the next page through
 * getLoadMoreInfoListData. Both replies come back as messages to handler. The handler replaces or
 * appends the list, closes the refresh header, shows or hides the error layout, and sets the
 * config retry flags. The first refresh is started by a STARTINIT message posted 500 ms after
 * onActivityCreated. refreshView swaps the filter values before refreshing, and onResume refreshes
 * again when the last refresh failed.
 */
package com.miremex.tmallgouwu.view;

import android.content.Intent;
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
import com.miremex.library.ConfigUtil;
import com.miremex.library.DebugUtil;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.model.InfoListModel;
import com.miremex.library.widget.MultiColumnPullToRefreshListView;
import com.miremex.library.widget.PLA_AdapterView;
import com.miremex.library.widget.PullToRefreshViewForMultiColumnListview;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.DiscoverAdapter;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 发现界面的信息列表
 */
public class DiscoverFragment extends Fragment {

	private final String TAG = "DiscoverFragment";
	private MultiColumnPullToRefreshListView listview;
	private PullToRefreshViewForMultiColumnListview pulltorefreshview;
	private ArrayList<InfoListModel> infolist, tempinfolist;
	private DiscoverAdapter disadapter;
	private ConfigUtil config;
	private View view;
	private MainActivity main;
	private AppDataHelper appDataHelper;
	/**
	 * Used both as the page size of each request and as the number of items dropped from the front
	 * when the list grows past 1000.
	 */
	private int pagesize = 20;
	/**
	 * Number of the last requested page. A header refresh sets it to 1, load-more pre-increments
	 * it, and a failed load-more steps it back.
	 */
	private int index;
	/**
	 * Fixed query parameters that are sent unchanged with every refresh and load-more request.
	 */
	private int infoType = 2, homeshow = 0, istop = 1;
	/**
	 * Filter values read at request time. MallUrl_meta keeps the mall URL from AppDataHelper so
	 * refreshView can restore it as the default.
	 */
	private String CatUrl = "", BrightUrl = "", MallUrl = "", TagUrl = "", MallUrl_meta = "", infonation = "0";
	private TextView tips;
	private View foot_view;
	private LinearLayout neterror;
	/**
	 * Becomes true after the first successful refresh. From then on, a failed refresh keeps the
	 * old list on screen instead of showing the error layout.
	 */
	private boolean isfirstloading = false;

	/*
	 * 大类目点击刷新调用
	 */
	public void refreshView(String url, int type) {
		// Every filter goes back to its default, and only the one matching type is set. For
		// example, type MenuType_Bright with url "b" leaves CatUrl "", BrightUrl "b", MallUrl
		// equal to MallUrl_meta and infonation "0". An unknown type leaves all defaults.
		CatUrl = "";
		BrightUrl = "";
		infonation = "0";
		MallUrl = MallUrl_meta;
		switch (type) {
			case StaticDataUtil.MenuType_Cat:
				CatUrl = url;
				break;
			case StaticDataUtil.MenuType_Bright:
				BrightUrl = url;
				break;
			case StaticDataUtil.MenuType_Mall:
				MallUrl = url;
				break;
			case StaticDataUtil.MenuType_InfoNation:
				infonation = url;
				break;
			default:
				break;
		}
		// The header refresh request reads the fields when it is sent, so it uses the values set
		// above.
		pulltorefreshview.headerRefreshing();
	}

	public void refresh(){
		pulltorefreshview.headerRefreshing();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(TAG);
		DebugUtil.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// The flag is set true when a refresh fails and false when one succeeds or starts, so
		// returning to this screen after a failure retries on its own.
		if (config.getDisTimeoutRetry()) {
			pulltorefreshview.headerRefreshing();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			// Kept for reuse, so a recreated view returns the same layout tree.
			view = inflater.inflate(R.layout.main_diswaterfall, null);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be MainActivity; main supplies the bitmap utils given to
		// each new adapter.
		main = (MainActivity) getActivity();
		initViewID();
		initData();
		setListener();
	}

	private void initViewID() {
		tips = (TextView) getView().findViewById(R.id.dis_tips_tv);
		listview = (MultiColumnPullToRefreshListView) getView()
				.findViewById(R.id.dis_waterFall_listview);
		pulltorefreshview = (PullToRefreshViewForMultiColumnListview) getView()
				.findViewById(R.id.dis_pull_refresh_view);
		neterror = (LinearLayout) getView().findViewById(
				R.id.neterror_layout_dis);
		MainActivity mainActivity = (MainActivity) getActivity();
		config = mainActivity.getConfigUtil();

		// The list's footer view is used in the click listener to ignore taps on the loading
		// footer.
		foot_view = listview.getFootView();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DebugUtil.w(TAG, "setadapter");
			// The tips view is hidden for every message. Only REFRESHNOMORE shows it again, and it
			// hides the list in its place.
			tips.setVisibility(View.GONE);
			switch (msg.what) {
				// show tips instead of the list
				case StaticDataUtil.REFRESHNOMORE:
					listview.setVisibility(View.GONE);
					tips.setVisibility(View.VISIBLE);
					DateFormat format = DateFormat.getDateTimeInstance(
							DateFormat.SHORT, DateFormat.SHORT);
					Date date = new Date();
					String reftime = format.format(date);
					pulltorefreshview.onHeaderRefreshComplete("上次刷新：" + reftime);
					break;
				// refreshed list arrived
				case StaticDataUtil.REFRESHSUCCESS:
					tempinfolist = (ArrayList<InfoListModel>) msg.obj;
					// A null list under REFRESHSUCCESS is handled like a failed refresh (REFRESHTIMEOUT):
					// a toast is shown, the old data is kept and a retry is flagged.
					if (tempinfolist != null) {
						// A successful refresh replaces the list and builds a new adapter instead
						// of appending. It also clears both config flags so neither a resume nor
						// the recommend screen triggers another refresh.
						infolist = tempinfolist;
						neterror.setVisibility(View.GONE);
						disadapter = new DiscoverAdapter(getActivity(),
								infolist, main.getBitmapUtils());
						listview.setAdapter(disadapter);

						Date d = new Date();
						DateFormat f = DateFormat.getDateTimeInstance(
								DateFormat.SHORT, DateFormat.SHORT);
						String t = f.format(d);
						pulltorefreshview.onHeaderRefreshComplete("上次刷新：" + t);
						listview.setVisibility(View.VISIBLE);
						isfirstloading = true;
						config.setRecShouldRefresh(false);
						config.setDisTimeoutRetry(false);
					} else {
						UIHelper.ToastMessage(getActivity(), "貌似网络不给力");
						pulltorefreshview.onHeaderRefreshComplete();
						if (!isfirstloading) {
							neterror.setVisibility(View.VISIBLE);
						}
						config.setDisTimeoutRetry(true);
					}
					listview.onLoadingComplete();
					break;
				// refresh request failed
				case StaticDataUtil.REFRESHTIMEOUT:
					UIHelper.ToastMessage(getActivity(), "貌似网络不给力");
					pulltorefreshview.onHeaderRefreshComplete();
					if (!isfirstloading) {
						neterror.setVisibility(View.VISIBLE);
					}
					config.setDisTimeoutRetry(true);
					listview.onLoadingComplete();
					break;
				// next page arrived
				case StaticDataUtil.LOADMORESUCCESS:
					DebugUtil.i(TAG, "正常加载");
					tempinfolist = (ArrayList<InfoListModel>) msg.obj;
					if (tempinfolist != null) {
						infolist.addAll(tempinfolist);
						// One page is dropped per append. For example, 1000 items plus a page of
						// 20 gives 1020, then 20 removals from index 0 bring it back to 1000.
						if (infolist != null && infolist.size() > 1000) {
							// drop the oldest page to keep the list bounded
							for (int i = 0; i < pagesize; i++) {
								infolist.remove(0);
							}
						}
					}
					disadapter.notifyDataSetChanged();
					listview.setIsloading(false);
					listview.onLoadingComplete();
					break;
				// loading the next page failed
				case StaticDataUtil.LOADMORETIMEOUT:
					UIHelper.ToastMessage(getActivity(), "貌似网络不给力");
					// The next load-more pre-increments index, so the failed page is requested
					// again. For example, index 3 fails on page 4 and returns to 3, and the retry
					// asks for page 4.
					index--;
					listview.setIsloading(false);
					listview.onLoadingComplete();
					break;
				// nothing more to load
				case StaticDataUtil.LOADNOMORE:
					UIHelper.ToastMessage(getActivity(), "全部信息已加载完");
					listview.setIsloading(false);
					// Switches the list footer to its no-more state instead of only completing the
					// load.
					listview.onLoadingNoMore();
					break;
				// start the first header refresh
				case StaticDataUtil.STARTINIT:
					// This is where the first load begins; it runs on the thread that created
					// handler.
					pulltorefreshview.headerRefreshing();
					config.setRecShouldRefresh(false);
					break;

				default:
					break;
			}
		}
	};

	private void initData() {
		appDataHelper = AppDataHelper.getAppDataHelper(getActivity());
		MallUrl_meta = appDataHelper.getMallUrl();
		MallUrl = MallUrl_meta;
		// This waits 500 ms off the main thread and then posts STARTINIT, which starts the first
		// header refresh. The message is still sent if the sleep is interrupted, so the first load
		// always happens.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = StaticDataUtil.STARTINIT;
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

	private void setListener() {
		neterror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pulltorefreshview.headerRefreshing();
			}
		});
		listview.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				if (view.getId() != foot_view.getId()) {
					// position is used directly as the index into infolist. With no data loaded, a
					// toast is shown instead of opening details.
					if (infolist != null && infolist.size() > 0) {
						String infoid = infolist.get(position).getInfoID();
						String infotitle = infolist.get(position)
								.getInfoTitle();
						Bundle bundle = new Bundle();
						bundle.putString("infoid", infoid);
						bundle.putString("infotitle", infotitle);
						bundle.putInt("collectcount", 1);
						int infotype = infolist.get(position).getInfoType();
						// Only info types 1, 2 and 5 get a bartitle; any other type opens the
						// detail screen without that key.
						if (infotype == 1) {
							bundle.putString("bartitle", "优惠详情");
						} else if (infotype == 2) {
							bundle.putString("bartitle", "发现详情");
						} else if (infotype == 5) {
							bundle.putString("bartitle", "海淘详情");
						}
						Intent i = new Intent(getActivity(),
								NewDetailActivity.class);
						i.putExtras(bundle);
						startActivity(i);
					} else {
						UIHelper.ToastMessage(getActivity(), "貌似网络不给力");
					}

				}
			}

		});
		listview.setOnPositionChangedListener(new MultiColumnPullToRefreshListView.OnPositionChangedListener() {

			@Override
			public void onPositionChanged(
					MultiColumnPullToRefreshListView listView, int firstPos,
					View view) {
				// Positions at or beyond the list size get no label. Each space in the info time
				// becomes a line break in the floating label.
				if (firstPos < infolist.size()) {
					((TextView) view).setText(infolist.get(firstPos)
							.getInfoTime().replace(" ", "\n"));
				}
			}
		});
		listview.setOnLoadingListener(new MultiColumnPullToRefreshListView.OnMultLoadingListener() {

			@Override
			public void onLoading(MultiColumnPullToRefreshListView myListView) {
				// Because index is incremented first, the first load-more after a refresh (index
				// 1) asks for page 2.
				appDataHelper.getLoadMoreInfoListData(++index, pagesize,
						infoType, homeshow, istop, CatUrl, BrightUrl, "",
						MallUrl, TagUrl, infonation, handler);
			}
		});
		pulltorefreshview
				.setOnHeaderRefreshListener(new PullToRefreshViewForMultiColumnListview.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(
							PullToRefreshViewForMultiColumnListview view) {
						// Any footer loading state is closed before the new page-1 request. The
						// retry flag and error layout are cleared now, and the handler sets them
						// again if this request fails.
						listview.onLoadingComplete();
						index = 1;
						appDataHelper.getRefreshInfoListData(1, pagesize,
								infoType, homeshow, istop, CatUrl, BrightUrl,
								"", MallUrl, TagUrl, infonation, handler);
						config.setDisTimeoutRetry(false);
						neterror.setVisibility(View.GONE);
					}
				});
	}

}
