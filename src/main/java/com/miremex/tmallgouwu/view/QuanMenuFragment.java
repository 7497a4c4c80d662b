/*
 * Shows the coupon mall menu. It is filled first from a cached JSON mall list when one exists,
 * then replaced by a network fetch started two seconds after setup. Picking a row records that
 * row's name and asks the hosting MainActivity to switch its content to the row's URL and type. A
 * failed fetch shows a retry button that repeats the same request.
 */
package com.miremex.tmallgouwu.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.miremex.library.ACache;
import com.miremex.library.AppDataHelper;
import com.miremex.library.DebugUtil;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.model.MallModel;
import com.miremex.library.model.MenuModel;
import com.miremex.library.widget.PinnedHeaderListView;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.MenuAdapter;

import java.util.ArrayList;

public class QuanMenuFragment extends Fragment{
	
	/**
	 * Passed to MainActivity.switchContent as this menu's identifier.
	 */
	private final int ID = 3;
	private PinnedHeaderListView listview;
	private ArrayList<MenuModel> menuList;
	private AppDataHelper appDataHelper;
	private Button retrybn;
	private RelativeLayout search_bn;
	private MenuAdapter adapter;
	private String menuName = "所有商家";
	private TextView barTitle;
	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and set up only once and kept in mView, so later calls reuse the
		// existing list instead of building it and fetching again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.main_quanmenu, container, false);
			initViewID();
			init();
		}
		return mView;
	}
	
	public QuanMenuFragment() {
		
	}
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void init() {
		// adapter is null until a menu has been shown. With no cache hit it stays null until the
		// fetch succeeds.
		if(adapter == null) {
			initData();
			setListener();
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	private void switchFragment(String url, int type) {
		// Item clicks can arrive when no activity is attached; the switch is then skipped, and it
		// is also skipped for hosts other than MainActivity.
		if(getActivity() == null) {
			return;
		}
		if(getActivity() instanceof MainActivity) {
			MainActivity mainactivity = (MainActivity) getActivity();
			mainactivity.switchContent(ID, url, type);
		}
	}
	
	private void setListener() {
		search_bn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchBaseActivity.class));
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The selected row is highlighted before switching, so the menu shows which mall
				// is active.
				adapter.setSelected(position);
				adapter.notifyDataSetChanged();
				// menuName is what getMenuName later returns.
				menuName = menuList.get(position).getMenuName();
				switchFragment(menuList.get(position).getMenuUrl(), menuList.get(position).getMenuType());
			}
		});
		retrybn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries with the same arguments as the delayed fetch in initData.
				appDataHelper.getCouponMallListData(1, "",
						0, handler);
			}
		});
	}

	private void initData() {
		// The cache holds a JSON array of MallModel. The menu built from it starts with an "all
		// merchants" row with an empty URL, followed by one mall-type row per mall.
		String result = ACache.get(getActivity()).getAsString("CouponMallListDataCache");
		if (result != null) {
			ArrayList<MallModel> malllist = (ArrayList<MallModel>) JSON.parseArray(result, MallModel.class);
			ArrayList<MenuModel> mlist = new ArrayList<MenuModel>();
			mlist.add(new MenuModel("商家列表","","所有商家" , StaticDataUtil.MenuType_Mall));
			for (MallModel mallmodel : malllist) {
				mlist.add(new MenuModel("商家列表", mallmodel.getMallUrl(), mallmodel.getMallName(), StaticDataUtil.MenuType_Mall));				
			}
			menuList = mlist;
			adapter = new MenuAdapter(getActivity(), mlist);
			listview.setAdapter(adapter);
		} 
		appDataHelper = AppDataHelper.getAppDataHelper(getActivity());
		// The network fetch always runs after 2000 ms, with or without a cache hit. Its result
		// replaces the cached menu on GETCOUPONMALLLISTSUCCESS.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				appDataHelper.getCouponMallListData(1, "",
						0, handler);
			}
		}, 2000);
	}

	private void initViewID() {
		search_bn = (RelativeLayout) mView.findViewById(R.id.search_layout_menu);
		listview = (PinnedHeaderListView) mView.findViewById(R.id.quanmenu_listview);
		barTitle = (TextView) mView.findViewById(R.id.home_left_title);
		barTitle.setText("优惠券商家");
		retrybn = (Button) mView.findViewById(R.id.retrybn_quan);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case StaticDataUtil.GETCOUPONMALLLISTSUCCESS:	// 商家列表获取成功
				DebugUtil.i("", "GETCOUPONMALLLISTSUCCESS");
				// On success the retry button is hidden and the list is rebuilt from the fetched
				// menu. menuList is replaced too, because item clicks index into it.
				retrybn.setVisibility(View.GONE);
				menuList = (ArrayList<MenuModel>) msg.obj;
				adapter = new MenuAdapter(getActivity(), menuList);
				listview.setAdapter(adapter);
				break;
			case StaticDataUtil.GETCOUPONMALLLISTTIMEOUT:	// 连接失败
				// A timeout only shows the retry button; a menu already built from the cache stays
				// visible.
				retrybn.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	public String getMenuName() {
		return this.menuName;
	}
}
