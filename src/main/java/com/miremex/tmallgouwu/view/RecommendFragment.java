/*
 * Shows a list of info items under an optional auto-scrolling promotion banner, with
 * pull-to-refresh, load-more and menu filters. A header refresh either asks AppDataHelper for
 * promotion data, whose reply rebuilds the banner and then reloads the list, or reloads the list
 * directly when a filter is set. AppDataHelper answers through the handle Handler, which replaces
 * or extends infolist and shows or hides the banner header. A single-thread scheduled executor
 * posts to ViewPagerhandler every VIEWPAGETIME seconds to advance the banner; it is created only
 * while the list has a header and is shut down and nulled in onPause and on filtered refreshes.
 * onActivityCreated must call init, then setlistener, then start the first refresh.
 */
package com.miremex.tmallgouwu.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.miremex.library.ConfigUtil;
import com.miremex.library.DebugUtil;
import com.miremex.library.DensityUtil;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.model.InfoListModel;
import com.miremex.library.model.PromotionModel;
import com.miremex.library.widget.MyListView;
import com.miremex.library.widget.PullToRefreshView;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.RecommendAdapter;
import com.miremex.tmallgouwu.util.BitmapManager;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Also fills the list's scroll-bar panel with the time of the row under it, through
 * onPositionChanged.
 */
public class RecommendFragment extends Fragment implements MyListView.OnPositionChangedListener {
    /**
     * Used as the log tag and as the page name passed to MobclickAgent in onResume and onPause.
     */
    private final String TAG = "RecommendFragment";
    /**
     * 返回顶部按钮
     */
    private ImageView backtopbn;
    /**
     * Made visible only by a REFRESHNOMORE reply and hidden again when each header refresh starts.
     */
    private TextView tips;
    /**
     * 无网络的提示
     */
    private LinearLayout neterror_iv;
    /**
     * 自定义listview
     */
    private MyListView mylistview;
    private PullToRefreshView pulltorefreshview;
    /**
     * Rows backing readapter: replaced by each REFRESHSUCCESS, extended by each LOADMORESUCCESS
     * and cut from the front once it passes 1000 items.
     */
    private ArrayList<InfoListModel> infolist;
    /**
     * Holds the last batch taken from a handler message before it is stored in or appended to
     * infolist.
     */
    private ArrayList<InfoListModel> tempinfolist;
    private RecommendAdapter readapter;
    private LayoutInflater layoutInflater;
    private View lm_view;
    /**
     * The banner header; null until the first promotion reply. addHeadView and removeHeadView do
     * nothing while it is null.
     */
    private RelativeLayout headview;
    private ViewPager viewPager;
    private TextView pagertitle;

    private ArrayList<String> promotionUrl;//广告地址
    private ArrayList<String> titles;//广告图名
    private List<ImageView> images;
    private ArrayList<String> imageUrl;//广告图地址
    private LinearLayout point_layout;
    /**
     * One dot per promotion, in the same order as titles and images.
     */
    private ArrayList<View> dots;//图片标题正文的那些点
    private int oldPosition = 0;//记录上一次点的位置
    /**
     * currentItem and oldPosition are raw pager positions that keep growing during auto-scroll;
     * every lookup reduces them modulo images.size().
     */
    private int currentItem;//当前页面
    private MyPageAdapter adapter;
    private AppDataHelper appDataHelper;
    /**
     * Page number of the last request; a failed load-more takes its step back. It starts at 1 on
     * every refresh.
     */
    private int index;//当前页数
    private BitmapManager bmpManager;
    /**
     * Set by the first REFRESHSUCCESS. Until then a REFRESHTIMEOUT also shows the no-network view,
     * because the list has nothing to show yet.
     */
    private boolean isfirstloading = false;
    private int infoType = 0;//0,全部，1优惠，2发现
    private String infonation = "0";//0,不限定
    /**
     * homeshow and istop are sent unchanged with every refresh and load-more request.
     */
    private int homeshow = 1;
    private int istop = 1;
    /**
     * 每页加载的数量
     */
    private int pagesize = 20;
    private MainActivity mainActivity;
    private ConfigUtil config;
    /**
     * Placeholder bitmap handed to bmpManager.loadBitmap for each banner image that has a URL.
     */
    private Bitmap defaultBitmap;
    /**
     * MallUrl_meta is the default mall URL read from AppDataHelper. MallUrl differs from it only
     * after a mall menu pick, and any difference hides the banner.
     */
    private String MallUrl = "";
    private String MallUrl_meta = "";
    private String CatUrl = "";
    private String BrightUrl = "";
    private String TagUrl = "";
    /**
     * Same activity as mainActivity; here it only supplies the bitmap utilities for
     * RecommendAdapter.
     */
    private MainActivity main;

    /**
     * Clears every filter back to its default and then sets only the one named by type, so filters
     * never combine. Unknown types leave all defaults, which shows the banner. For example,
     * MenuType_Cat with url "x" sets CatUrl to "x", IsshouldShowPromotion becomes false, and the
     * next refresh removes the banner.
     */
    public void refreshView(String url, int type) {
        DebugUtil.e("refreshView", url);
        CatUrl = "";
        BrightUrl = "";
        infonation = "0";
        this.MallUrl = this.MallUrl_meta;
        switch (type) {
            case StaticDataUtil.MenuType_Cat:
                CatUrl = url;
                break;
            case StaticDataUtil.MenuType_Bright:
                BrightUrl = url;
                break;
            case StaticDataUtil.MenuType_Mall:
                this.MallUrl = url;
                break;
            case StaticDataUtil.MenuType_InfoNation:
                infonation = url;
                break;

            default:
                break;
        }
        pulltorefreshview.headerRefreshing();
    }

    public void refresh() {
        pulltorefreshview.headerRefreshing();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); //统计页面

        DebugUtil.i(TAG, "onPause");
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdown();
            scheduledExecutor = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugUtil.i(TAG, "onAttach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugUtil.i(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugUtil.i(TAG, "onDetach()");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        DebugUtil.i(TAG, "onViewStateRestored");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugUtil.i(TAG, "onDestroy()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugUtil.i(TAG, "onCreate");
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        DebugUtil.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        DebugUtil.i(TAG, "onResume");
        if (mylistview != null)
            DebugUtil.v(TAG, mylistview.toString());
        MobclickAgent.onPageStart(TAG); //统计页面

        super.onResume();
        if (scheduledExecutor == null && mylistview.getHeaderViewsCount() > 0) {
            scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutor.scheduleAtFixedRate(new MyPageTask(), VIEWPAGETIME, VIEWPAGETIME,
                    TimeUnit.SECONDS);
        }
        if (config.getRecShouldRefresh()) {
            pulltorefreshview.headerRefreshing();
            config.setRecShouldRefresh(false);
        } else if (config.getRecTimeoutRetry()) {
            pulltorefreshview.headerRefreshing();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugUtil.i(TAG, "oncreatview");
        View mainView = inflater
                .inflate(R.layout.main_recommend, null);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugUtil.i(TAG, "onActivityCreated");

        appDataHelper = AppDataHelper.getAppDataHelper(getActivity());
        MallUrl_meta = appDataHelper.getMallUrl();
        MallUrl = MallUrl_meta;
        main = (MainActivity) getActivity();
        // The same placeholder drawable is decoded twice: once as BitmapManager's default and
        // once, through the drawable, as defaultBitmap.
        bmpManager = new BitmapManager(getActivity(), BitmapFactory.decodeResource(
                getActivity().getResources(), R.drawable.scrollerviewdefaultimage));
        mainActivity = (MainActivity) getActivity();
        config = mainActivity.getConfigUtil();
        Drawable d = getActivity().getResources().getDrawable(R.drawable.scrollerviewdefaultimage);
        BitmapDrawable bd = (BitmapDrawable) d;
        defaultBitmap = bd.getBitmap();
        BrightUrl = "";
        CatUrl = "";
        init();
        setlistener();
        pulltorefreshview.headerRefreshing();
    }


    void initHeadImage() {
        // The banner view is built while the list has no header. Later calls reuse it and only
        // reload the list, unless the number of promotions changed: then the old banner is removed
        // and one with a dot per promotion is built. dots.get(0) and titles.get(0) require at least
        // one promotion.
        if (headview != null && dots.size() != imageUrl.size())
            removeHeadView();
        if (mylistview.getHeaderViewsCount() == 0) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);
            headview = (RelativeLayout) layoutInflater.inflate(R.layout.newhead_image, null);
            point_layout = (LinearLayout) headview.findViewById(R.id.point_layout);
            dots = new ArrayList<View>();
            for (int i = 0; i < imageUrl.size(); i++) {
                View dot = new View(getActivity());

                dot.setBackgroundResource(R.drawable.dot_normal);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        new ViewGroup.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));

                // The margins are raw pixels, while width and height go through dip2px. On a
                // density of 2.0 a dot is 12 px square with 16 px on each side.
                layoutParams.leftMargin = 16;
                layoutParams.rightMargin = 16;
                layoutParams.width = DensityUtil.dip2px(getActivity(), 6);
                layoutParams.height = DensityUtil.dip2px(getActivity(), 6);

                point_layout.addView(dot, layoutParams);
                dots.add(dot);
            }
            viewPager = (ViewPager) headview.findViewById(R.id.vp);
            pagertitle = (TextView) headview.findViewById(R.id.title);

            adapter = new MyPageAdapter();
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
            viewPager.removeAllViews();
            // The header is registered with the sliding menu, the pull view and the list before it
            // becomes the list header. addHeadView and removeHeadView repeat only the pull view
            // and list registrations.
            mainActivity.getSlidingMenu().addIgnoredView(headview);
            pulltorefreshview.addIgnoredView(headview);
            mylistview.addIgnoredView(headview);
            mylistview.addHeaderView(headview);

            lm_view = layoutInflater.inflate(R.layout.loadingmore, null);

            // The first dot and title are marked to match page 0 of the pager.
            currentItem = 0;
            dots.get(0).setBackgroundResource(R.drawable.dot_focused);
            oldPosition = currentItem;
            pagertitle.setText(titles.get(0));
        }
        // Runs on every call, so each promotion reply also reloads page 1 of the list.
        refreshData();
    }

    /**
     * Builds titles, promotionUrl, imageUrl and images in one pass order, so index i in each list
     * refers to the same promotion. An empty image URL gets the bundled default image with no tag,
     * layout params or scale type. Otherwise the view is tagged with its URL and BitmapManager
     * loads into it with defaultBitmap as the placeholder.
     */
    private void initDataWithPromotionData(ArrayList<PromotionModel> promotionList) {
        titles = new ArrayList<String>();
        for (PromotionModel p : promotionList)
            titles.add(p.getProName());// 广告图上的专题标题数据结合
        promotionUrl = new ArrayList<String>();
        for (PromotionModel p : promotionList)
            promotionUrl.add(p.getProWebsite());// 广告图上的专题连接地址集合
        imageUrl = new ArrayList<String>();
        for (PromotionModel p : promotionList)
            imageUrl.add(p.getProImage());// 广告图上的专题图片数据结合
        images = new ArrayList<ImageView>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < imageUrl.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            if (!imageUrl.get(i).equals("")) {
                imageView.setTag(imageUrl.get(i));
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                bmpManager.loadBitmap(imageUrl.get(i), imageView, defaultBitmap);
            } else {
                imageView.setImageResource(R.drawable.scrollerviewdefaultimage);
            }
            images.add(imageView);
        }
    }

    /**
     * Created with the looper of the thread that builds the fragment. AppDataHelper is given this
     * handler for every request, so all list and banner updates run there.
     */
    private Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case StaticDataUtil.REFRESHSUCCESS:
                    // A refresh replaces the whole list and builds a new adapter. It also clears
                    // both refresh flags, so onResume will not refresh again.
                    tempinfolist = (ArrayList<InfoListModel>) msg.obj;
                    infolist = tempinfolist;
                    isfirstloading = true;
                    // isfirstloading was just set, so addHeadView runs. It only re-adds a banner
                    // built earlier and does nothing before the first promotion reply.
                    if (IsshouldShowPromotion()) {
                        if (isfirstloading) {
                            addHeadView();
                        } else {
                            if (UIHelper
                                    .getAndroidSDKVersion() > 10) {
                                addHeadView();
                            }
                        }
                    } else {
                        removeHeadView();
                    }
                    // Starts the timer after a refresh that left a header in place, for example
                    // once a menu filter has been cleared.
                    if (scheduledExecutor == null && mylistview.getHeaderViewsCount() > 0) {
                        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
                        scheduledExecutor.scheduleAtFixedRate(new MyPageTask(), VIEWPAGETIME,
                                VIEWPAGETIME, TimeUnit.SECONDS);
                    }
                    // Each refresh builds a new adapter over the new list instead of notifying the
                    // old one.
                    if (getActivity() != null) {
                        readapter = new RecommendAdapter(getActivity(), infolist,
                                main.getBitmapUtils());
                        mylistview.setAdapter(readapter);
                    } else {
                        UIHelper.ToastMessage(getActivity(), "貌似网络不给力");
                    }

                    // The pull header shows the refresh time in the locale's short date and time
                    // format.
                    Date data = new Date();
                    DateFormat dd = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                    String s = dd.format(data);
                    pulltorefreshview.onHeaderRefreshComplete("上次刷新：" + s);
                    mylistview.setVisibility(View.VISIBLE);
                    config.setRecShouldRefresh(false);
                    config.setRecTimeoutRetry(false);
                    break;
                case StaticDataUtil.REFRESHTIMEOUT:
                    UIHelper.ToastMessage(getActivity(), "貌似网络不给力");
                    pulltorefreshview.onHeaderRefreshComplete();
                    if (!isfirstloading) {
                        neterror_iv.setVisibility(View.VISIBLE);
                    }
                    config.setRecTimeoutRetry(true);
                    break;
                case StaticDataUtil.LOADMORESUCCESS:
                    tempinfolist = (ArrayList<InfoListModel>) msg.obj;
                    // Worked case: 990 rows plus a page of 20 gives 1010, which is over 1000, so
                    // the first 20 are removed and 990 remain.
                    infolist.addAll(tempinfolist);
                    if (infolist != null && infolist.size() > 1000) {
                        // 列表过长时丢弃最前面的一页
                        for (int i = 0; i < pagesize; i++) {
                            infolist.remove(0);
                        }
                    }
                    readapter.notifyDataSetChanged();
                    mylistview.onLoadingComplete();
                    break;
                case StaticDataUtil.LOADMORETIMEOUT:
                    UIHelper.ToastMessage(getActivity(), "貌似网络不给力");
                    // Undoes the pre-increment in loadmoreData so the next load-more asks for the
                    // same page again. For example, page 3 fails, index returns to 2, and the next
                    // attempt requests 3.
                    index--;
                    mylistview.onLoadingComplete();
                    break;
                // Both banner codes are handled the same way: they rebuild the banner data and then
                // load the list.
                case StaticDataUtil.PROMOTIONDATAFROMCACHE:
                    initDataWithPromotionData((ArrayList<PromotionModel>) msg.obj);
                    initHeadImage();
                    DebugUtil.e(TAG, "PROMOTIONDATAFROMCACHE");
                    break;
                case StaticDataUtil.PROMOTIONDATAOK:
                    initDataWithPromotionData((ArrayList<PromotionModel>) msg.obj);
                    initHeadImage();
                    DebugUtil.e(TAG, "PROMOTIONDATAOK");
                    break;
                // Without banner data, the list still loads; the existing banner, if any, is left
                // as it was.
                case StaticDataUtil.PROMOTIONDATAFAILED:

                    refreshData();
                    break;
                case StaticDataUtil.LOADNOMORE:
                    UIHelper.ToastMessage(getActivity(), "已加载全部信息");
                    mylistview.onLoadingNoMore();
                    break;
                // An empty refresh hides the list and shows the tips text, but still ends the
                // pull-to-refresh with a timestamp.
                case StaticDataUtil.REFRESHNOMORE: {
                    mylistview.setVisibility(View.GONE);
                    tips.setVisibility(View.VISIBLE);
                    DateFormat d = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                    Date now = new Date();
                    String str = d.format(now);
                    pulltorefreshview.onHeaderRefreshComplete("上次刷新：" + str);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Scales uniformly so the width becomes pixelWidth and the height keeps the aspect ratio. For
     * example, 400x200 scaled to 800 uses a factor of 2.0 and yields 800x400, with filtering on.
     */
    Bitmap getBitmap(Bitmap bitmap, int pixelWidth) {
        int W = bitmap.getWidth();
        int H = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) pixelWidth / W);
        float scaleHeight = scaleWidth;
        matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, W, H, matrix, true);
        return bitmap;
    }


    /**
     * Must run after onCreateView has returned a view, because every lookup goes through getView.
     */
    public void init() {
        mylistview = (MyListView) getView().findViewById(R.id.listview_re);
        pulltorefreshview = (PullToRefreshView) getView()
                .findViewById(R.id.main_pull_refresh_view);
        backtopbn = (ImageView) getView().findViewById(R.id.backtop_imgv);
        mylistview.setBacktopbn(backtopbn);
        tips = (TextView) getView().findViewById(R.id.tips_tv);
        neterror_iv = (LinearLayout) getView().findViewById(R.id.neterror_iv);
    }

    public void setlistener() {
        neterror_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pulltorefreshview.headerRefreshing();
            }
        });
        backtopbn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mylistview.setSelection(0);
            }
        });
        mylistview.setOnPositionChangedListener(this);
        mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the load-more footer are ignored.
                if (!(view.getId() == R.id.loadingmore_layout)) {
                    // The banner header takes list position 0, so with a header, position 1 maps
                    // to infolist index 0.
                    if (mylistview.getHeaderViewsCount() >= 1) {
                        position--;
                    }
                    if (infolist != null && infolist.size() > 0) {

                        String infoid = infolist.get(position).getInfoID();
                        String infotitle = infolist.get(position).getInfoTitle();
                        String bartitle = "详情";
                        int infotype = infolist.get(position).getInfoType();
                        // Type 1 and type 2 get their own detail bar titles; any other type keeps
                        // the generic one.
                        if (infotype == 1) {
                            bartitle = "优惠详情";
                        } else if (infotype == 2) {
                            bartitle = "发现详情";
                        }
                        UIHelper.showDetailActivity(getActivity(), infotitle, bartitle, infoid, StaticDataUtil.fromMainActivity);
                        // Detail pages opened from here set the config flag to false.
                        config.setIsCanRefresh(false);
                    } else {
                        UIHelper.ToastMessage(getActivity(), "网络不给力,请刷新重试");
                    }
                }
            }
        });
        mylistview.setOnLoadingListener(new MyListView.OnLoadingListener() {

            @Override
            public void onLoading(MyListView view) {

                loadmoreData();
            }
        });
        pulltorefreshview
                .setOnHeaderRefreshListener(new com.miremex.library.widget.PullToRefreshView.OnHeaderRefreshListener() {

                    @Override
                    public void onHeaderRefresh(PullToRefreshView view) {
                        tips.setVisibility(View.GONE);
                        mylistview.setIsloading(false);
                        neterror_iv.setVisibility(View.GONE);
                        mylistview.onLoadingComplete();
                        if (IsshouldShowPromotion()) {
                            initPromotionData();
                        } else {
                            if (scheduledExecutor != null) {
                                scheduledExecutor.shutdown();
                                scheduledExecutor = null;
                            }
                            refreshData();
                        }
                        config.setRecTimeoutRetry(false);
                    }
                });

    }

    /**
     * The reply arrives in handle as PROMOTIONDATAOK, PROMOTIONDATAFROMCACHE or
     * PROMOTIONDATAFAILED.
     */
    private void initPromotionData() {//获得广告图信息的方法
        appDataHelper.getPromotionDataWithMallUrl(MallUrl, infonation, handle);
    }

    public void refreshData() {//获得首页的数据信息
        // Every refresh restarts paging at page 1. Replies come back as REFRESHSUCCESS,
        // REFRESHTIMEOUT or REFRESHNOMORE.
        index = 1;
        appDataHelper.getRefreshInfoListData(index, pagesize, infoType, homeshow, istop, CatUrl,
                BrightUrl, "", MallUrl, TagUrl, infonation, handle);
    }

    private void loadmoreData() { // 加载更多数据
        // Pre-increment: the first load-more after a refresh requests page 2. Replies come back as
        // LOADMORESUCCESS, LOADMORETIMEOUT or LOADNOMORE.
        appDataHelper.getLoadMoreInfoListData(++index, pagesize, infoType, homeshow, istop, CatUrl,
                BrightUrl, "", MallUrl, TagUrl, infonation, handle);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void removeHeadView() {
        // Detaches the header but keeps headview so addHeadView or initHeadImage can reuse it.
        if (headview != null && mylistview.getHeaderViewsCount() >= 1) {
            mylistview.removeHeaderView(headview);
            pulltorefreshview.removeIgnoredView(headview);
            mylistview.removeIgnoredView(headview);
        }
    }

    public void addHeadView() {
        // The header-count check keeps the banner from being added twice.
        if (headview != null && mylistview.getHeaderViewsCount() < 1) {
            mylistview.addHeaderView(headview);
            pulltorefreshview.addIgnoredView(headview);
            mylistview.addIgnoredView(headview);
        }
    }

    @Override
    public void onPositionChanged(MyListView listView, int position, View scrollBarPanel) {
        DebugUtil.i(TAG, "onPositionChanged-position=" + position);
        {
            if (mylistview.getHeaderViewsCount() >= 1)
                position--;
        }

        if (position < infolist.size() && position >= 0) {
            DebugUtil.i(TAG, "scrollBarPanel).setText");
            ((TextView) scrollBarPanel).setText(infolist.get(position).getInfoTime().replace(" ",
                    "\n"));
        }

    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Worked case with 3 promotions: moving from position 6 to 7 focuses dot 1, resets dot 0
         * and shows title 1.
         */
        @Override
        public void onPageSelected(int position) {
            currentItem = position;
            pagertitle.setText(titles.get(position % images.size()));
            dots.get(position % images.size()).setBackgroundResource(R.drawable.dot_focused);
            dots.get(oldPosition % images.size()).setBackgroundResource(R.drawable.dot_normal);
            oldPosition = position;
        }

    }

    /**
     * Reports Integer.MAX_VALUE pages so the banner can scroll forward endlessly; each position
     * maps to a promotion by position modulo images.size().
     */
    private class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;// 返回一个极大值，用于无限轮播
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // With three or fewer images, a page leaving the pager can use the same ImageView as a
            // page still shown, so the view stays attached.
            if (images.size() > 3) {
                viewPager.removeView(images.get(position % images.size()));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A view may have only one parent, so the shared ImageView is detached before it is
            // added for the new position.
            viewPager.removeView(images.get(position % images.size()));
            viewPager.addView(images.get(position % images.size()));
            images.get(position % images.size()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = promotionUrl.get(position % images.size());
                    // On the three listed hosts, a last path segment that parses as an integer
                    // opens NewDetailActivity with that id. Any other segment, or any other host,
                    // opens the URL in MallViewActivity. For example, a URL ending in "/12345"
                    // opens detail 12345.
                    if (url.contains("www.miremex.com") || url.contains("haitao.miremex.com")
                            || url.contains("faxian.miremex.com")) {
                        String[] urlarr = url.split("/");
                        String newurl = urlarr[urlarr.length - 1];

                        int infoid = 0;
                        try {
                            infoid = Integer.parseInt(newurl);
                            String infotitle = titles.get(position % images.size());

                            Bundle bundle = new Bundle();
                            bundle.putString("infoid", String.valueOf(infoid));
                            bundle.putString("infotitle", infotitle);
                            bundle.putInt("collectcount", 11);
                            Intent i2 = new Intent(getActivity(), NewDetailActivity.class);
                            i2.putExtras(bundle);

                            startActivity(i2);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Bundle b = new Bundle();
                            b.putString("url", url);
                            b.putString("title", titles.get(position % images.size()));
                            Intent i = new Intent(getActivity(), MallViewActivity.class);
                            i.putExtras(b);
                            startActivity(i);
                        }
                    } else {
                        Bundle b = new Bundle();
                        b.putString("url", url);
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
     * Runs on the looper that built the fragment and advances one page per tick, only when there
     * are at least two promotions.
     */
    private Handler ViewPagerhandler = new Handler() {//轮播图
        @Override
        public void handleMessage(android.os.Message msg) {
            if (promotionUrl.size() >= 2) {
                currentItem++;
                viewPager.setCurrentItem(currentItem);
            }
        }
    };
    int runcount = 0;

    /**
     * Runs on the executor thread and only sends a message, so the pager is always touched from
     * the handler's thread.
     */
    private class MyPageTask implements Runnable {
        public void run() {
            ViewPagerhandler.sendEmptyMessage(0);
        }
    }

    /**
     * The banner is allowed only when no filter is active. For example, after a mall pick MallUrl
     * no longer equals MallUrl_meta, so this returns false.
     */
    private boolean IsshouldShowPromotion() { // 是否显示广告
        return "".equals(CatUrl) && "".equals(BrightUrl) && this.MallUrl_meta.equals(MallUrl)
                && "0".equals(infonation);
    }

    private final String loadnomore = "已加载全部信息";
    /**
     * Both the first delay and the period, in seconds, of the banner timer.
     */
    private final int VIEWPAGETIME = 10;
    /**
     * Null whenever no timer runs. onPause and filtered refreshes shut it down and null it;
     * onResume and REFRESHSUCCESS create it only when the list has a header.
     */
    private ScheduledExecutorService scheduledExecutor;
}
