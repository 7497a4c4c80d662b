/*
 * Shows search results for the current keyword as a list, with pull-to-refresh and paged
 * load-more. Requests go through AppDataHelper, which is given the fragment's handler; results
 * come back as StaticDataUtil message codes. On those codes the handler replaces or extends
 * infolist, rebuilds or notifies the adapter, and shows or hides the error and empty views. The
 * field index tracks the page and infolist backs both the adapter and the scroll-bar panel. In
 * onActivityCreated, init, setlistener and setvalue run in that order, and a short-lived thread
 * then posts STARTINIT to start the first refresh.
 */
package com.miremex.tmallgouwu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miremex.library.AppDataHelper;
import com.miremex.library.DebugUtil;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.model.InfoListModel;
import com.miremex.library.widget.MyListView;
import com.miremex.library.widget.MyListView.OnLoadingListener;
import com.miremex.library.widget.MyListView.OnPositionChangedListener;
import com.miremex.library.widget.PullToRefreshView;
import com.miremex.library.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.HaitaoAdapter;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SearchViewRecommendFragment extends Fragment implements
		OnPositionChangedListener {

	/**
	 * Used both as the log tag and as the page name passed to MobclickAgent on resume and pause.
	 */
	private final String TAG = "SearchViewHaiTaoFragment";
	/**
	 * Becomes true after the first successful refresh. From then on a refresh timeout no longer
	 * shows the neterror view, so the list already loaded stays visible.
	 */
	private boolean isfirstloading = false;

	private AppDataHelper appDataHelper;
	private MyListView listview;
	private HaitaoAdapter adapter;
	private PullToRefreshView pulltorefreshview;
	private ImageView backtopbn;
	private View foot_view;
	private TextView tips;
	private LinearLayout neterror;
	/**
	 * The page number sent with each request. It is reset to 1 on refresh, raised before each
	 * load-more and lowered again on a load-more timeout. For example, with pages 1 and 2 loaded,
	 * a timed-out request for page 3 leaves index at 2, so the next try asks for page 3 again.
	 */
	private int index = 1;
	private int pagesize = 20;
	/**
	 * These query values are sent unchanged with every refresh and load-more request; infonation
	 * goes out as a string.
	 */
	private int infoType = 0;
	private int homeshow = 1;
	private int istop = 0; 	//是否置顶,0为非置顶
	private int infonation = 0;
	
	private SearchActivity sa;
	private String keyWord;

	private ArrayList<InfoListModel> infolist;
	private ArrayList<InfoListModel> tempinfolist;

	/**
	 * Posted to the handler to start the first header refresh.
	 */
	private final int STARTINIT = 2;

	/**
	 * Only MallUrl is filled in, from AppDataHelper in onActivityCreated; the other filters are
	 * sent as set here.
	 */
	private String CatUrl = "";
	private String BrightUrl = "";
	private String MallUrl = "";
	private String MallUrl_meta = "";
	private String TagUrl = "";

	private final String loadnomore = "已加载全部信息";

	/**
	 * The keyword must be stored before headerRefreshing, because the refresh listener reads
	 * keyWord when it builds the request. This needs the views to exist, so it must not be called
	 * before onActivityCreated.
	 */
	public void refreshView(String keyword) {
		this.keyWord = keyword;
		pulltorefreshview.headerRefreshing();
	}

	/**
	 * Only stores the keyword, without reloading. setvalue overwrites it with the activity's
	 * search keyword during onActivityCreated.
	 */
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
	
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
		DebugUtil.i(TAG, "onCreateView");
		// Inflated without a parent; init looks the child views up later through getView.
		return inflater.inflate(R.layout.main_recommend, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// appDataHelper must be set before the listeners can fire.
		appDataHelper = AppDataHelper.getAppDataHelper(getActivity());
		MallUrl_meta = appDataHelper.getMallUrl();
		MallUrl = MallUrl_meta;
		// init must run first: setlistener attaches to the views it finds, and setvalue reads the
		// footer from listview.
		init();
		setlistener();
		setvalue();
		// Waits about 500 ms off the main thread, then posts STARTINIT so the handler starts the
		// first header refresh. The message is sent even if the sleep is interrupted.
		new Thread() {
			public void run() {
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
		listview = (MyListView) this.getView().findViewById(R.id.listview_re);
		pulltorefreshview = (PullToRefreshView) this.getView().findViewById(
				R.id.main_pull_refresh_view);
		backtopbn = (ImageView) getView().findViewById(R.id.backtop_imgv);
		// Passes the back-to-top button to the list view.
		listview.setBacktopbn(backtopbn);
		tips = (TextView) this.getView().findViewById(R.id.tips_tv);
		neterror = (LinearLayout) this.getView().findViewById(R.id.neterror_iv);
		
		DebugUtil.v(TAG, this.listview.toString());
	}

	public void setvalue() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept so that item clicks on the footer can be ignored.
		foot_view = listview.getFootView();

		// The host activity must be a SearchActivity; the initial keyword comes from its app util.
		sa = (SearchActivity) this.getActivity();
		keyWord = sa.getAppUtil().getSearchKeyWord();

		DebugUtil.w(TAG + keyWord, keyWord);
	}

	public void setlistener() {
		// Tapping the error view hides it and retries the refresh.
		neterror.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				neterror.setVisibility(View.GONE);
				pulltorefreshview.headerRefreshing();

			}
		});
		listview.setOnPositionChangedListener(this);
		listview.setOnItemClickListener(new OnItemClickListener() {

			// Opens NewDetailActivity for the tapped row, passing its id and title. The bar title
			// depends on the info type: types 1, 2 and 5 each get their own title, and any other
			// type gets none.
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = null;
				Activity ma = SearchViewRecommendFragment.this.getActivity();
				if (view != foot_view) {
					if (((infolist != null) && (infolist.size() > 0))) {
						i = new Intent(SearchViewRecommendFragment.this
								.getActivity(), NewDetailActivity.class);

						String infoid = infolist.get(position).getInfoID();
						String infotitle = infolist.get(position).getInfoTitle();
						Bundle bundle = new Bundle();
						bundle.putString("infoid", infoid);
						bundle.putString("infotitle", infotitle);
						bundle.putInt("collectcount", 1);
						int infotype = infolist.get(position).getInfoType();
						if (infotype == 1) {
							bundle.putString("bartitle", "优惠详情");
						} else if (infotype == 2) {
							bundle.putString("bartitle", "发现详情");
						} else if (infotype == 5) {
							bundle.putString("bartitle", "海淘详情");
						}

						i.putExtras(bundle);
						SearchViewRecommendFragment.this.startActivity(i);
						listview.onLoadingComplete();
						listview.setIsloading(false);
					} else {
						listview.setIsloading(false);
						UIHelper.ToastMessage(
								SearchViewRecommendFragment.this.getActivity(),
								"网络不给力,请刷新重试");
					}
				}
			}
		});

		listview.setOnLoadingListener(new OnLoadingListener() {
			@Override
			public void onLoading(MyListView myListView) {

				// The pre-increment means the first load-more after a refresh asks for page 2.
				appDataHelper
						.getLoadMoreInfoListData(++index, pagesize, infoType,
								homeshow, istop, CatUrl, BrightUrl, keyWord,
								MallUrl, TagUrl, infonation + "", handler);

			}
		});

		pulltorefreshview
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// Hides the empty tips and clears any load-more state before asking for
						// page 1 again.
						tips.setVisibility(View.GONE);

						listview.setIsloading(false);
						listview.onLoadingComplete();

						index = 1;
						appDataHelper.getRefreshInfoListData(index, pagesize,
								infoType, homeshow, istop, CatUrl, BrightUrl,
										keyWord, MallUrl, TagUrl, infonation + "",
								handler);

					}
				});
		backtopbn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listview.setSelection(0);
			}
		});
	}

	/**
	 * Every UI change driven by a request result happens here, chosen by the message code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case STARTINIT:
				pulltorefreshview.headerRefreshing();
				break;

			case StaticDataUtil.LOADNOMORE:
				UIHelper.ToastMessage(
						SearchViewRecommendFragment.this.getActivity(), loadnomore);
				listview.onLoadingNoMore();
				listview.setIsloading(false);
				break;
			case StaticDataUtil.REFRESHSUCCESS:// 正常获取所有数据

				// A refresh replaces infolist with the received list and builds a new adapter on
				// it. A null list skips all view updates but still ends the loading state.
				tempinfolist = (ArrayList<InfoListModel>) msg.obj;
				infolist = tempinfolist;
				if (infolist != null) {
					neterror.setVisibility(View.GONE);
					adapter = new HaitaoAdapter(SearchViewRecommendFragment.this
							.getActivity(), infolist, sa.getBitmapUtils());

					listview.setAdapter(adapter);
					// The time of the last refresh, in the default locale's short date and time
					// format, is shown in the pull header.
					Date date = new Date();
					DateFormat shortDateFormat = DateFormat
							.getDateTimeInstance(DateFormat.SHORT,
									DateFormat.SHORT);
					String datatime = shortDateFormat.format(date);
					pulltorefreshview
							.onHeaderRefreshComplete("上次刷新：" + datatime);

					listview.setVisibility(View.VISIBLE);
					isfirstloading = true;
					// The panel shows the first item's time, with each space turned into a line
					// break.
					if (listview.getScrollBarPanel() != null) {
						((TextView) listview.getScrollBarPanel())
								.setText(infolist.get(0).getInfoTime()
										.replace(" ", "\n")); // display the
																// first
																// visible
																// item
					}
				}
				listview.onLoadingComplete();
				break;

			case StaticDataUtil.REFRESHTIMEOUT:// 网络链接错误

				UIHelper.ToastMessage(SearchViewRecommendFragment.this.getActivity(), "貌似网络不给力");

				pulltorefreshview.onHeaderRefreshComplete();
				// The error view appears only if no refresh has succeeded yet.
				if (!isfirstloading) {
					neterror.setVisibility(View.VISIBLE);
				}
				listview.setIsloading(false);
				listview.onLoadingComplete();
				break;

			// An empty result hides the list and shows the tips text instead.
			case StaticDataUtil.REFRESHNULL:// 返回为空的信息
				pulltorefreshview.onHeaderRefreshComplete();
				listview.setVisibility(View.GONE);
				tips.setVisibility(View.VISIBLE);
				listview.onLoadingComplete();
				break;

			case StaticDataUtil.LOADMORESUCCESS:// 加载更多的成功
				// The new page is appended to the same list the adapter holds, so
				// notifyDataSetChanged is enough to show it.
				tempinfolist = (ArrayList<InfoListModel>) msg.obj;
				infolist.addAll(tempinfolist);

				// keep the list bounded by dropping the oldest page
				if (infolist != null && infolist.size() > 1000) {
					for (int i = 0; i < pagesize; i++) {
						infolist.remove(0);
					}
				}
				adapter.notifyDataSetChanged();

				listview.onLoadingComplete();
				listview.setIsloading(false);
				break;

			case StaticDataUtil.LOADMORETIMEOUT:// 加载更多的失败
				UIHelper.ToastMessage(SearchViewRecommendFragment.this.getActivity(), "貌似网络不给力");
				// Undoes the pre-increment from onLoading so the same page is requested again.
				index--;

				listview.onLoadingComplete();
				listview.setIsloading(false);
				break;
			}

		}
	};

	@Override
	public void onPositionChanged(MyListView view, int firstVisibleItem,
			View scrollBarPanel) {
		// Bounds check against the current list; the panel is assumed to be a TextView.
		if (firstVisibleItem < infolist.size()) {
			((TextView) scrollBarPanel).setText(infolist.get(firstVisibleItem)
					.getInfoTime().replace(" ", "\n")); // display the first
														// visible item
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
