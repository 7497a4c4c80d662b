/*
 * Shows a category menu in a PinnedHeaderListView. The list is parsed first from cached JSON, or
 * from a bundled string resource when nothing is cached, and two seconds later the server list
 * replaces it. Tapping an item highlights it, records its name, and asks MainActivity to switch
 * the content to that item's URL and type. The view is inflated once and returned again on later
 * onCreateView calls. init is guarded by the adapter so that data loading and listener setup
 * happen only once. initData requires the host activity to be a MainActivity.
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
 * 分类界面的种类fragment
 */
public class RecMenuFragment extends Fragment {
    private View mView;
    /**
     * This constant appears both in the cache key and in the server request, so both refer to the
     * same menu.
     */
    private final int ID = 0;
    private AppDataHelper appDataHelper;
    private String menuName;
    public RecMenuFragment() {
        super();
        // getMenuName returns this default until an item is tapped.
        menuName = "最新优惠"; //默认
    }
    private PinnedHeaderListView listview;
    private ArrayList<MenuModel> menuList;
    private MenuAdapter adapter;
    private RelativeLayout search_bn;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // This carries the fresh list from the server. It replaces the list and adapter
                // built in initData, and the click listener reads the field, so clicks map to the
                // new list.
                case StaticDataUtil.GetMenuListQuerySUCCESS:
                    menuList = (ArrayList<MenuModel>) msg.obj;
                    adapter = new MenuAdapter(getActivity(), menuList);
                    listview.setAdapter(adapter);
                    listview.setOnScrollListener(adapter);
                    break;
            }
        };
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void switchFragment(String url, int type) {
        // When the fragment is detached or hosted elsewhere, a tap only updates the highlight and
        // menuName.
        if (getActivity() == null || !(getActivity() instanceof MainActivity))
            return;
        MainActivity main = (MainActivity) getActivity();
        main.switchContent(0, url, type);
    }

    /**
     * 设置listener
     */
    private void setListener() {
        search_bn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchBaseActivity.class));
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // Marks the selection and redraws, so the highlight moves to the tapped row.
                adapter.setSelected(pos);
                adapter.notifyDataSetChanged();
                // pos indexes menuList directly, which is whichever list was last set, either the
                // initial one or the server one.
                int type = menuList.get(pos).getMenuType();
                menuName = menuList.get(pos).getMenuName();
                switchFragment(menuList.get(pos).getMenuUrl(), type);
            }
        });

    }

    /**
     * 数据的初始化
     */
    private void initData() {
        // 先读缓存
        String result = ACache.get(getActivity()).getAsString(
                "GetMenuListQueryForChildApp" + ID);
        // With no cached JSON, the bundled resource still gives a first run something to parse and
        // display.
        if (result == null)
            result = getActivity().getResources().getString(
                    R.string.reccategory_data);
        DebugUtil.i("RecMenu", result);
        menuList = (ArrayList<MenuModel>) JSON.parseArray(result,
                MenuModel.class);
        adapter = new MenuAdapter(getActivity(), menuList);
        listview.setAdapter(adapter);
        listview.setOnScrollListener(adapter);
        // The header is inflated against listview for its layout params but not attached, because
        // setPinnedHeader takes the view itself.
        View HeaderView = getActivity().getLayoutInflater().inflate(
                R.layout.item_menu_header, listview, false);
        listview.setPinnedHeader(HeaderView);
        appDataHelper = AppDataHelper.getAppDataHelper(getActivity());
        // This cast is unchecked, unlike the one in switchFragment, so any other host activity
        // fails here.
        MainActivity mainActivity = (MainActivity) (this.getActivity());
        // The value is captured as final so the delayed runnable can pass it with the request.
        final int versionCode = mainActivity.getVersionCode();
        // The refresh is requested 2 seconds after the cached or bundled list is shown. Its reply
        // arrives as GetMenuListQuerySUCCESS.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                appDataHelper.getMenuListQueryForChildApp(ID, versionCode,
                        handler);
            }
        }, 2000);
    }

    /**
     * 初始化控件
     */
    private void initViewID() {
        search_bn = (RelativeLayout) mView.findViewById(R.id.search_layout_menu);
        listview = (PinnedHeaderListView) mView
                .findViewById(R.id.recmenu_listview);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reusing mView keeps the list and its state when the fragment's view is recreated, and
        // init runs only the first time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.main_recmenu, container, false);
            init();
        }
        return mView;
    }

    // 初始化UI
    public void init() {
        // adapter is set only in initData or by the success message, so a non-null adapter means
        // setup has already run.
        if (adapter == null) {
            initViewID();
            initData();
            setListener();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns the name of the last tapped item, or the default set in the constructor.
     */
    public String getMenuName() {
        return menuName;
    }
}
