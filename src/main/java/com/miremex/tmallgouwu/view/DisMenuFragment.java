/*
 * Shows the discovery category menu in a pinned-header list and hands each tapped entry to the
 * hosting MainActivity. The menu is first parsed from a cached JSON string, or from a bundled
 * string resource when the cache returns nothing. About two seconds later a server request is
 * sent, and its reply arrives at handler, which replaces the list and adapter. The view is
 * inflated once and kept in mView, and the adapter check in init means data loading and listener
 * setup run only on the first onCreateView.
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
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.miremex.library.ACache;
import com.miremex.library.AppDataHelper;
import com.miremex.library.DebugUtil;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.model.MenuModel;
import com.miremex.library.widget.PinnedHeaderListView;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.MenuAdapter;

import java.util.ArrayList;

/**
 * 发现界面的主类目菜单
 */
public class DisMenuFragment extends Fragment {

	/**
	 * Passed as the first argument to MainActivity.switchContent on every menu tap.
	 */
	private final int ID = 1;
	private View mView;
	private RelativeLayout search_bn;
	private PinnedHeaderListView listview;
	private TextView barTitle;
	private ArrayList<MenuModel> menuList;
	private MenuAdapter adapter;
	private AppDataHelper appDataHelper;
	/**
	 * Returned by getMenuName until an entry is tapped; after that it holds the last tapped
	 * entry's name.
	 */
	private String menuName = "最新发现";
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A rebuilt view returns the same inflated tree, so the list keeps its adapter and
		// selection. It is inflated with attachToRoot false because the fragment framework adds
		// the returned view to the container.
		if (mView == null) {
			mView = inflater.inflate(R.layout.main_recmenu, container, false);
			initViewID();
			init();
		}
		return mView;
	}

	public void init() {
		// initData is what creates the adapter, so this check keeps the list from being reloaded
		// and listeners from being added twice.
		if (adapter == null) {
			initData();
			setListener();
		}
	}

	private void switchFragment(String url, int type) {
		// A tap that arrives after the fragment is detached does nothing, and a host other than
		// MainActivity is ignored.
		if (getActivity() == null) { return; }

		if (getActivity() instanceof MainActivity) {
			MainActivity main = (MainActivity) getActivity();
			main.switchContent(ID, url, type);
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is set before notifyDataSetChanged so the redraw shows the newly
				// marked row.
				adapter.setSelected(position);
				adapter.notifyDataSetChanged();
				int type = menuList.get(position).getMenuType();
				menuName = menuList.get(position).getMenuName();
				switchFragment(menuList.get(position).getMenuUrl(), type);
			}
		});
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// menu list loaded from the server
				case StaticDataUtil.GetMenuListQuerySUCCESS:
					// The whole list and adapter are replaced, and setSelected is not called on
					// the new adapter.
					menuList = (ArrayList<MenuModel>) msg.obj;
					adapter = new MenuAdapter(getActivity(), menuList);
					listview.setAdapter(adapter);
					listview.setOnScrollListener(adapter);
					break;
			}
		}

	};

	private void initData() {
		String result = null;
		ACache mCatch = ACache.get(getActivity());
		// A null result means the cache returned nothing for this key. The bundled
		// discategory_data resource then supplies the JSON, so there is always a menu to parse.
		result = mCatch.getAsString("GetMenuListQueryForChildApp2");
		if (result == null) {
			result = getActivity().getResources().getString(R.string.discategory_data);
		}
		DebugUtil.i("DisMenu", result);
		menuList = (ArrayList<MenuModel>) JSON.parseArray(result, MenuModel.class);
		adapter = new MenuAdapter(getActivity(), menuList);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(adapter);
		// The list is passed as the parent so layout params resolve, with attachToRoot false; the
		// view is only handed to setPinnedHeader.
		View HeaderView = getActivity().getLayoutInflater().inflate(R.layout.item_menu_header, listview, false);
		listview.setPinnedHeader(HeaderView);

		appDataHelper = AppDataHelper.getAppDataHelper(getActivity());
		// The cast requires the host to be MainActivity. The version code is read now and captured
		// for the delayed request.
		final MainActivity mainActivity = (MainActivity) getActivity();
		final int versionCode = mainActivity.getVersionCode();
		// The server request goes out 2000 ms after the local menu is shown. Its result comes back
		// to handler as GetMenuListQuerySUCCESS and replaces menuList and adapter.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				appDataHelper.getMenuListQueryForChildApp(2, versionCode, handler);
			}
		}, 2000);
	}

	private void initViewID() {
		search_bn = (RelativeLayout) mView.findViewById(R.id.search_layout_menu);
		listview = (PinnedHeaderListView) mView.findViewById(R.id.recmenu_listview);
		barTitle = (TextView) mView.findViewById(R.id.home_left_title);
		barTitle.setText("发现精选");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Gives the name of the entry that was last tapped, or the default title if none was tapped.
	 */
	public String getMenuName() {
		return this.menuName;
	}
}
