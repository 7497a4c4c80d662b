/*
 * Shows a paged coupon list with pull-to-refresh and load-more, and can add an auto-rotating image
 * banner as a list header. Refresh and load-more requests go to AppDataHelper with the current
 * page, page size, gift type and mall filters, and the results come back as messages to handler,
 * which replaces or extends infolist and its adapter. The banner pages through images in an
 * effectively endless ViewPager whose positions wrap by modulo. A single-thread scheduler posts to
 * ViewPagerhandler every VIEWPAGETIME seconds to advance it. The scheduler is started only when
 * the list has a header view and is shut down in onPause.
 */
package com.miremex.tmallgouwu.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miremex.library.AppDataHelper;
import com.miremex.library.BitmapHelp;
import com.miremex.library.DebugUtil;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.model.PromotionModel;
import com.miremex.library.model.QuanModel;
import com.miremex.library.widget.MyListView;
import com.miremex.library.widget.PullToRefreshView;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.QuanAdapter;
import com.miremex.tmallgouwu.util.UIHelper;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class QuanFragment extends Fragment {

	private final String TAG = "QuanFragment";
	private PullToRefreshView pulltorefreshview;
	private MyListView listview;
	private ImageView backtopbn;		//回到列表顶部按钮
	private ArrayList<QuanModel> infolist, tempinfolist;
	private QuanAdapter adapter;
	private AppDataHelper appDataHelper;
	private MainActivity main;
	private TextView tips;
	
	/**
	 * Never reset to false in this class, so after the first good refresh every later refresh
	 * timeout gives only a toast.
	 */
	private boolean isfirstloading = false;
	private LinearLayout neterror;
	/**
	 * pageindex is 1-based: refreshData resets it to 1 and loadmore pre-increments it, so the
	 * first load-more asks for page 2.
	 */
	private int		pageindex = 1, pagesize = 20, giftType = 1;
	/**
	 * Mall filters sent with every request; refreshView is the only place here that changes one of
	 * them (mallUrl).
	 */
	private String  mallUrl = "", mallLetter = "";
	private int mallNation = 0;

	private final String loadnomore = "已加载全部信息";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_quanlist, null);
		return v;
	}
	
	public void refresh() {
		// Reloads go through the pull-to-refresh view, not through refreshData directly; the
		// header-refresh listener registered in setListener is what calls refreshData.
		pulltorefreshview.headerRefreshing();
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugUtil.i(TAG, "onPause");
		if (scheduledExecutor != null) {
			// A shut-down executor cannot take new tasks, so the field is nulled to let onResume
			// or the next refresh success build a fresh one.
			scheduledExecutor.shutdown();
			scheduledExecutor = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DebugUtil.i(TAG, "onResume");
		// The header-count check keeps the timer off when no banner header exists, because each
		// tick drives viewPager.
		if (scheduledExecutor == null && listview.getHeaderViewsCount() > 0) {
			scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
			// First tick after VIEWPAGETIME seconds (10), then one every 10 seconds until onPause.
			scheduledExecutor.scheduleAtFixedRate(new MyPageTask(), VIEWPAGETIME, VIEWPAGETIME,
					 TimeUnit.SECONDS);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appDataHelper = AppDataHelper.getAppDataHelper(getActivity());
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadingImage(R.color.transcolor);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.scrollerviewdefaultimage);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// The cast fails with ClassCastException under any other host activity; main supplies the
		// BitmapUtils used for list rows.
		main = (MainActivity) getActivity();
		// initViewID must run first, because setListener and initData both use the views it looks
		// up.
		initViewID();
		setListener();
		initData();
	}
	
	public void refreshView(String key, String url) {
		DebugUtil.e("refreshView", url);
		// Stores the new mall filter and reloads from page 1, so the list shows only results for
		// this mall.
		mallUrl = url;
		pulltorefreshview.headerRefreshing();
	}
		
	private void initViewID() {				
		listview = (MyListView) getView().findViewById(R.id.listview_quan);
		pulltorefreshview = (PullToRefreshView) getView().findViewById(R.id.quan_pull_refresh_view);
		backtopbn = (ImageView) getView().findViewById(R.id.backtop_quan);
		listview.setBacktopbn(backtopbn);
		tips = (TextView) getView().findViewById(R.id.quan_tips_tv);
		neterror = (LinearLayout) getView().findViewById(R.id.neterror_layout_quan);
		listview.getFootView();
	}

	private void initData() {
		pulltorefreshview.headerRefreshing();
	}

	private void setListener() {
		backtopbn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ListView positions count header views, so position 0 is the banner when one has
				// been added.
				listview.setSelection(0);
			}
		});
		
		
		neterror.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The error layout is hidden while the retry is in flight; a further timeout shows
				// it again only if no refresh has ever succeeded.
				pulltorefreshview.headerRefreshing();
				neterror.setVisibility(View.GONE);
			}
		});
		
		
		pulltorefreshview.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				DebugUtil.i(TAG, "OnHeaderRefresh");
				refreshData();
			}
		});

		listview.setOnLoadingListener(new MyListView.OnLoadingListener() {

			@Override
			public void onLoading(MyListView myListView) {
				loadmore();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the clicked coupon's gift ID to QuanDetailActivity; any exception while
				// building or starting the intent is printed and the click is dropped.
				try {
					Intent i = new Intent(getActivity(), QuanDetailActivity.class);
					Bundle b = new Bundle();
					b.putString("giftID", infolist.get(position).getGiftID());
					i.putExtras(b);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	private void refreshData() {
		pageindex = 1;
		appDataHelper.getRefreshQuanListData(pageindex, pagesize, giftType, mallUrl, mallLetter, mallNation, handler);
	}

	private void loadmore() {
		// The pre-increment makes the request use the next page; LOADMOREQUANLISTTIMEOUT
		// decrements it again, so a retry asks for the same page.
		appDataHelper.getLoadMoreQuanListData(++pageindex, pagesize, giftType, mallUrl, mallLetter, mallNation, handler);
	}

	/**
	 * Receives results from AppDataHelper on the main thread; the quan-list message codes are
	 * listed per case.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case StaticDataUtil.REFRESHQUANLISTSUCCESS:	// 列表刷新成功
				tempinfolist = (ArrayList<QuanModel>) msg.obj;
				// A refresh replaces the whole list and adapter rather than merging into the old
				// ones.
				infolist = tempinfolist;

				// A null payload skips every UI update below, including ending the header refresh.
				if (infolist != null) {
					neterror.setVisibility(View.GONE);
					adapter = new QuanAdapter(getActivity(), infolist, main.getBitmapUtils());
					listview.setAdapter(adapter);
					Date now = new Date();
					// SHORT date and time in the default locale, used as the last-refresh label.
					DateFormat d1 = DateFormat.getDateTimeInstance(DateFormat.SHORT,
							DateFormat.SHORT);
					String str1 = d1.format(now);
					pulltorefreshview.onHeaderRefreshComplete("上次刷新：" + str1);

					tips.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					// Marks that at least one refresh succeeded; the refresh timeout reads it to choose
					// between a toast and the full error layout.
					isfirstloading = true;
					listview.onLoadingComplete();
				}
				// The timer is also started here because the header may be added after onResume
				// has already run without one.
				if (scheduledExecutor == null && listview.getHeaderViewsCount() > 0) {
					scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
					scheduledExecutor.scheduleAtFixedRate(new MyPageTask(), VIEWPAGETIME,
							VIEWPAGETIME, TimeUnit.SECONDS);
				}
				break;

			case StaticDataUtil.REFRESHQUANLISTTIMEOUT:	// 刷新时网络错误
				UIHelper.ToastMessage(getActivity(), "貌似网络不给力");
				pulltorefreshview.onHeaderRefreshComplete();
				if(!isfirstloading) {
					neterror.setVisibility(View.VISIBLE);
				}
				listview.onLoadingComplete();
				break;

			case StaticDataUtil.REFRESHQUANLISTNULL:	// 列表为空
				tips.setVisibility(View.VISIBLE);
				pulltorefreshview.onHeaderRefreshComplete();
				// An empty refresh result also turns off further load-more.
				listview.onLoadingNoMore();
				break;

			case StaticDataUtil.LOADMOREQUANLISTSUCCESS:	// 加载更多成功
				tempinfolist = (ArrayList<QuanModel>) msg.obj;
				infolist.addAll(tempinfolist);
				// Keeps the list near 1000 items: once it goes past 1000, the oldest pagesize (20)
				// entries are dropped. E.g. 990 items plus a page of 20 gives 1010, which is
				// trimmed back to 990.
				if(infolist != null && infolist.size() >  1000) {
					// 丢弃最早的一页数据
					for (int i = 0; i < pagesize; i++) {
						infolist.remove(0);
					}
				}
				adapter.notifyDataSetChanged();
				listview.onLoadingComplete();
				break;

			case StaticDataUtil.LOADMOREQUANLISTTIMEOUT:	// 加载更多时网络错误
				UIHelper.ToastMessage(getActivity(), "貌似网络不给力");
				pageindex--;
				listview.onLoadingComplete();
				break;
				
			case StaticDataUtil.LOADMOREQUANLISTNULL:	// 没有更多数据
				UIHelper.ToastMessage(getActivity(), loadnomore);
				listview.onLoadingNoMore();
				break;
			default:
				break;
			}
		}

	};
	

	/************************************* ViewPager ************************************************************/
	private LayoutInflater layoutInflater;
	private LinearLayout point_layout;
	private ViewPager viewPager;// android-support-v4中的滑动组件
	private List<ImageView> images;
	private int currentItem ; // 当前图片的索引号
	private ScheduledExecutorService scheduledExecutor;
	private RelativeLayout headview;
	private TextView pagertitle;
	private ArrayList<String> titles,promotionUrl,imageUrl;
	private BitmapUtils bitmapUtils;
	private MyPageAdapter pageAdapter;
	// 定义的几个指示点
	private ArrayList<View> dots;
	private int oldPosition = 1;
	// 自动轮播间隔（秒）
	private final int VIEWPAGETIME = 10;
	
	/**
	 * Builds the banner header once; the header-count guard turns later calls into no-ops. It
	 * needs titles, imageUrl and images from initDataWithPromotionData with at least one entry,
	 * because dots.get(0) and titles.get(0) are read without a check.
	 */
	void initHeadImage() {
		if(listview.getHeaderViewsCount()==0) {
			layoutInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			headview = (RelativeLayout) layoutInflater.inflate(R.layout.newhead_image,null);
			point_layout = (LinearLayout)headview.findViewById(R.id.point_layout);
			dots = new ArrayList<View>();
			
			// One 20x20 indicator dot per image URL, with a margin of 10 on each side.
			for (int i = 0; i < imageUrl.size(); i++) {
				View dot  = new View(getActivity());
				dot.setBackgroundResource(R.drawable.dot_normal);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				layoutParams.leftMargin = 10;
				layoutParams.rightMargin = 10;
				layoutParams.width = 20;
				layoutParams.height = 20;
				point_layout.addView(dot, layoutParams);
				dots.add(dot);
				
			}
			
			viewPager = (ViewPager)headview.findViewById(R.id.vp);
			pagertitle = (TextView) headview.findViewById(R.id.title);
			pageAdapter = new MyPageAdapter();
			viewPager.setAdapter(pageAdapter);// 设置填充ViewPager页面的适配器
			// 设置一个监听器，当ViewPager中的页面改变时调用
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			viewPager.removeAllViews();
			
			// The header is registered as an ignored view with both touch-handling containers
			// before it is added to the list.
			pulltorefreshview.addIgnoredView(headview);
			listview.addIgnoredView(headview);
			listview.addHeaderView(headview);
			
			// currentItem and oldPosition both start at 0, so the first page change resets dot 0.
			currentItem = 0;
			// 在加载数据前将当前点设置为focused
				dots.get(0).setBackgroundResource(R.drawable.dot_focused);
				oldPosition = currentItem;
				pagertitle.setText(titles.get(0));
			
		}
	 
		
	}
	
	/**
	 * Each timer tick moves forward one page. currentItem keeps growing and is wrapped only by the
	 * adapter's modulo. Swipes update currentItem in onPageSelected, so auto-advance continues
	 * from the page the user chose.
	 */
	private Handler ViewPagerhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			currentItem++;
			viewPager.setCurrentItem(currentItem);// 切换当前显示的图片
		}
	};
	/**
	 * Splits each promotion into three parallel lists sharing one index: title, link and image
	 * URL. Every promotion gets an ImageView, but only those with a non-empty image URL are sized
	 * and loaded, so indexes stay aligned with titles and links.
	 */
	private void initDataWithPromotionData(ArrayList<PromotionModel> promotionList) {

		
		titles = new ArrayList<String>();
		for (PromotionModel p : promotionList) {
			titles.add(p.getProName());
		}
		promotionUrl = new ArrayList<String>();
		for (PromotionModel p : promotionList) {
			promotionUrl.add(p.getProWebsite());
		}
		imageUrl = new ArrayList<String>();
		for (PromotionModel p : promotionList) {
			imageUrl.add(p.getProImage());
		}
		
		images = new ArrayList<ImageView>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// 初始化图片资源;
		for (int i = 0; i < imageUrl.size(); i++) {
			ImageView imageView = new ImageView(getActivity());

			if (!imageUrl.get(i).equals("")) {
				imageView.setTag(imageUrl.get(i));
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				bitmapUtils.display(imageView, imageUrl.get(i));
			}
			images.add(imageView);

		}
	}
	/**
	 * 填充ViewPager页面的适配器
	 */
	private class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A count of Integer.MAX_VALUE makes the pager effectively endless; every position
			// maps to images.get(position % size). E.g. with 3 images, position 7 shows image 1.
			// At least one image is required, or the modulo divides by zero.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			viewPager.removeView(images.get(position % images.size()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Removing before adding avoids adding a view that already has a parent. Two loaded
			// positions can map to one image: with 2 images, positions 4 and 6 both give image 0.
			viewPager.removeView(images.get(position % images.size()));
			viewPager.addView(images.get(position % images.size()));
			images.get(position % images.size()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The link comes from the same wrapped index as the image, so it always
					// matches the picture that was tapped.
					final String url = promotionUrl.get(position % images.size());
					HashMap<String,String> map = new HashMap<String, String>();
					map.put("promotionUrl", url);
					MobclickAgent.onEvent(getActivity(), "clickdownbiyabi",map);
					// For the three listed hosts, a numeric last path segment opens the native
					// detail page with that number as infoid (e.g. a URL ending /12345 gives
					// 12345). A non-numeric segment falls to the catch, and any other host opens
					// the link in MallViewActivity.
					if(url.contains("www.deals.example") | url.contains("haitao.deals.example") | url.contains("faxian.deals.example")) {
						//跳到详情页
						String[] urlarr = url.split("/");
						String newurl = urlarr[urlarr.length-1];
						try {
							int infoid = Integer.parseInt(newurl);
							String infotitle = titles.get(position % images.size());
							Bundle bundle = new Bundle();
							bundle.putString("infoid", infoid + "");
							bundle.putString("infotitle", infotitle);
							bundle.putInt("collectcount", 11);
							Intent i = new Intent(getActivity(), NewDetailActivity.class);
							i.putExtras(bundle);
							startActivity(i);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							Bundle b = new Bundle();
							b.putString("url",url );
							b.putString("title", titles.get(position % images.size()));
							Intent i = new Intent(getActivity(), MallViewActivity.class);
							i.putExtras(b);
							startActivity(i);
						}
						
					} else {
						Bundle b = new Bundle();
						b.putString("url",url );
						b.putString("title", titles.get(position % images.size()));
						Intent i = new Intent(getActivity(), MallViewActivity.class);
						i.putExtras(b);
						startActivity(i);
					}

				}
			});
			return images.get(position % images.size());
		}
	}

	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Both the new and the previous raw positions are wrapped by images.size(), so
			// positions past the image count still pick the right title and dot.
			currentItem = position;
			pagertitle.setText(titles.get(position % images.size()));
			dots.get(position % images.size()).setBackgroundResource(R.drawable.dot_focused);
			dots.get(oldPosition % images.size()).setBackgroundResource(R.drawable.dot_normal);
			// The raw, unwrapped position is stored; it is wrapped when the next page change reads
			// it.
			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}

	/**
	 * 轮播切换任务
	 */
	private class MyPageTask implements Runnable {

		@Override
		public void run() {
			// Runs on the scheduler thread, so it only posts a message; the page change itself
			// happens when ViewPagerhandler handles it on the main thread.
			ViewPagerhandler.sendEmptyMessage(0);
		}
	}
}
