/*
 * Shows a pull-to-refresh, paged list of UserReceiveReviewModel items for the current user and
 * opens NewDetailActivity when a row is tapped. Data requests go through AppDataHelper with this
 * fragment's handler, and each reply comes back as a Message whose what code picks a branch in
 * handleMessage. A refresh, started by a pull, by the error panel or by the delayed STARTINIT
 * message, resets index to 1 and replaces the list. Each MyListView loading callback increments
 * index and appends the next page. The listeners and the handler share index, infolist, adapter
 * and isfirstloading, so init must bind the views before setlistener runs.
 */
package com.miremex.tmallgouwu.view;

import android.content.Context;
import android.content.Intent;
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
import com.miremex.library.model.UserReceiveReviewModel;
import com.miremex.library.widget.MyListView;
import com.miremex.library.widget.PullToRefreshView;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.UserReceiveReviewAdapter;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserRecevieReviewFragment extends Fragment implements
        MyListView.OnPositionChangedListener {
    private UserReViewAndMessageActivty ua;
    private MyListView listview;
    private UserReceiveReviewAdapter adapter;
    /**
     * Backing list given to the adapter; a refresh replaces it and load-more grows it in place,
     * which is why notifyDataSetChanged is enough after an append.
     */
    private ArrayList<UserReceiveReviewModel> infolist;
    private ArrayList<UserReceiveReviewModel> tempinfolist;
    private View foot_view;
    private AppDataHelper appDataHelper;
    private PullToRefreshView pulltorefreshview;
    private UserDataUtil userdata;
    private final String TAG = "UserRecevieReviewFragment";
    private LinearLayout neterror;
    private TextView tips;
    /**
     * Set once a refresh has returned a list; after that a failed refresh only shows a toast and
     * keeps the existing rows instead of showing the neterror panel.
     */
    private boolean isfirstloading = false;
    /**
     * index is the 1-based page most recently requested; pagesize is sent with every request and
     * also sets how many rows are trimmed once the list grows too large.
     */
    private int index = 1, pagesize = 20;
    /**
     * Private message code, used only by the startup thread to begin the first refresh.
     */
    private final int STARTINIT = 2;
    private final String loadnomore = "已加载全部信息";
    /**
     * Built with the default constructor, so replies posted by AppDataHelper are handled on the
     * looper of the thread that created the fragment, where views can be updated.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case STARTINIT:
                pulltorefreshview.headerRefreshing();
                break;
            case StaticDataUtil.REFRESHSUCCESS: // first page loaded
                // The refresh result replaces infolist outright; only a non-null list gets a new
                // adapter and a header stamped with the current time in short date-time format.
                tempinfolist = (ArrayList<UserReceiveReviewModel>) msg.obj;
                infolist = tempinfolist;
                if (infolist != null) {
                    neterror.setVisibility(View.GONE);
                    adapter = new UserReceiveReviewAdapter(getActivity(),
                            infolist, ua.getBitmapUtils());
                    listview.setAdapter(adapter);
                    Date now = new Date();
                    DateFormat d2 = DateFormat.getDateTimeInstance(
                            DateFormat.SHORT, DateFormat.SHORT);
                    String str2 = d2.format(now);
                    pulltorefreshview.onHeaderRefreshComplete("上次刷新：" + str2);
                    listview.setVisibility(View.VISIBLE);
                    isfirstloading = true;
                }
                // Runs whether or not a list came back, so the list's loading state is reset after
                // every refresh reply.
                listview.onLoadingComplete();
                break;
            case StaticDataUtil.REFRESHTIMEOUT: // first page failed
                UIHelper.ToastMessage(getActivity(),
                        "貌似网络不给力");
                pulltorefreshview.onHeaderRefreshComplete();
                if (!isfirstloading)
                    neterror.setVisibility(View.VISIBLE);
                listview.setIsloading(false);
                listview.onLoadingComplete();
                break;
            case StaticDataUtil.REFRESHNULL: // first page empty
                pulltorefreshview.onHeaderRefreshComplete();
                // An empty first page hides the list and shows the tips text; onHeaderRefresh
                // hides tips again on the next pull.
                listview.setVisibility(View.GONE);
                tips.setVisibility(View.VISIBLE);
                listview.onLoadingComplete();
                break;

            case StaticDataUtil.LOADMORESUCCESS: // next page loaded
                tempinfolist = (ArrayList<UserReceiveReviewModel>) msg.obj;
                infolist.addAll(tempinfolist);
                // Caps the list size: once it passes 1000 rows, the first pagesize rows are
                // removed, e.g. 990 + 20 = 1010 is trimmed back to 990; index keeps counting, so
                // later pages still follow on.
                if (infolist != null && infolist.size() > 1000) {
                    // drop the oldest page
                    for (int index = 0; index < pagesize; index++) {
                        infolist.remove(0);
                    }
                }
                adapter.notifyDataSetChanged();
                listview.onLoadingComplete();
                listview.setIsloading(false);
                break;
            case StaticDataUtil.LOADMORETIMEOUT: // next page failed

                UIHelper.ToastMessage(getActivity(),
                        "貌似网络不给力");
                // Undoes the pre-increment from onLoading so the next attempt asks for the same
                // page, e.g. a failed request for page 3 leaves index at 2 and the retry requests
                // 3 again.
                index--;
                listview.onLoadingComplete();
                listview.setIsloading(false);
                break;
            case StaticDataUtil.LOADMORENULL: // no more pages
                UIHelper.ToastMessage(getActivity(), loadnomore);
                // Marks the list as exhausted through onLoadingNoMore; index stays at the number
                // of the empty page.
                listview.onLoadingNoMore();
                listview.setIsloading(false);
                break;

            }
        }

    };

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserRecevieReviewFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserRecevieReviewFragment");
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
        return inflater.inflate(R.layout.main_myreview, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appDataHelper = AppDataHelper.getAppDataHelper(getActivity());
        userdata = appDataHelper.getUserdataUtil();
        ua = (UserReViewAndMessageActivty) getActivity();
        init();
        setlistener();
        setvalue();
        // Sends STARTINIT from a background thread after about 500 ms, which makes the handler
        // call headerRefreshing; the message is still sent if the sleep is interrupted.
        new Thread() {

            @Override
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

    /**
     * Depends on getView(), so it only works after onCreateView has returned the inflated layout.
     */
    public void init() {
        listview = (MyListView) getView().findViewById(R.id.listview_re);
        pulltorefreshview = (PullToRefreshView) getView().findViewById(
                R.id.main_pull_refresh_view);
        tips = (TextView) getView().findViewById(R.id.tips_tv);
        neterror = (LinearLayout) getView().findViewById(R.id.neterror_iv);
    }

    public void setvalue() {
        foot_view = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.loadingmore, null);
    }

    public void setlistener() {
        neterror.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the error panel hides it and starts a header refresh, the same path as a
                // pull.
                neterror.setVisibility(View.GONE);
                pulltorefreshview.headerRefreshing();
            }
        });
        listview.setOnPositionChangedListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                Context mContext = getActivity();
                // Taps on the footer are ignored; any other position indexes straight into
                // infolist, so the adapter rows must line up with the list.
                if (view == listview.getFootView()) {

                } else {
                    if (infolist != null && infolist.size() > 0) {
                        String infoid = infolist.get(position).getInfoID();
                        String infotitle = infolist.get(position)
                                .getInfoTitle();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("infoid", infoid);
                        mBundle.putString("infotitle", infotitle);
                        // The detail screen receives the item id and title, plus a fixed
                        // collectcount of 1.
                        mBundle.putInt("collectcount", 1);
                        Intent mIntent = new Intent(getActivity(),
                                NewDetailActivity.class);
                        mIntent.putExtras(mBundle);
                        startActivity(mIntent);
                        listview.onLoadingComplete();
                        listview.setIsloading(false);
                    } else {
                        listview.setIsloading(false);
                        UIHelper.ToastMessage(getActivity(),
                                "网络不给力,请刷新重试");
                    }
                }

            }
        });
        listview.setOnLoadingListener(new MyListView.OnLoadingListener() {

            @Override
            public void onLoading(MyListView listView) {
                // ++index runs before the call, so the request asks for the next page and index
                // already holds that number while the reply is pending.
                appDataHelper.GetUserReceiveReviewListLoadMore(
                        userdata.getUserID(), String.valueOf(++index),
                        String.valueOf(pagesize),
                        handler);
            }
        });

        pulltorefreshview
        .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                tips.setVisibility(View.GONE);
                listview.onLoadingComplete();
                // A pull restarts paging at page 1; the reply arrives as REFRESHSUCCESS,
                // REFRESHTIMEOUT or REFRESHNULL.
                index = 1;
                appDataHelper
                .GetUserReceiveReviewListRefresh(userdata.getUserID(),
                        String.valueOf(index), String.valueOf(pagesize),
                                        handler);
            }
        });
    }

    /**
     * Required by OnPositionChangedListener; scroll position changes are received and ignored.
     */
    @Override
    public void onPositionChanged(MyListView listView, int firstViewItem,
            View scrollBarPanel) {

    }
}
