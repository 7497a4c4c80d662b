/*
 * Shows one deal in full: the deal fields, an HTML body in a WebView, and a paged list of reviews,
 * with actions to collect, vote, share and post reviews or replies. Every server call goes through
 * AppDataHelper with the shared Handler, and the results come back as StaticDataUtil message codes
 * that the Handler turns into view changes. The order of loading is fixed: initData asks for the
 * detail, INFODETAILSUCCESS stores infomodel and calls setValue, and the WebView's onPageFinished
 * then asks for the first page of reviews. Scrolling to the bottom asks for further pages. The
 * click handlers share state fields that decide what sendReview posts: infomodel, reviewlist,
 * reviewlistIndex, listposition, isat and isreply.
 */
package com.miremex.tmallgouwu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miremex.library.AppDataHelper;
import com.miremex.library.BitmapHelp;
import com.miremex.library.ConfigUtil;
import com.miremex.library.DateTimeUtil;
import com.miremex.library.DebugUtil;
import com.miremex.library.DensityUtil;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.UserDataUtil;
import com.miremex.library.model.InfoDetailModel;
import com.miremex.library.model.ReviewModel;
import com.miremex.library.widget.MyScrollListView;
import com.miremex.library.widget.MyScrollView;
import com.miremex.library.widget.MyScrollView.OnScrollChangedListener;
import com.miremex.library.widget.RoundProgressBar;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.ReviewListAdapter;
import com.miremex.tmallgouwu.app.AppManager;
import com.miremex.tmallgouwu.util.UIHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnTouchListener only to forward events to the GestureDetector. Implements
 * OnClickListener for the buttons in the share and vote popups.
 */
public class NewDetailActivity extends Activity implements
		OnClickListener, OnTouchListener {

	private LinearLayout backtop_layout;
	private ImageView backtop_iv;
	private GestureDetector gd;
	private RoundProgressBar round_pb;
	private RelativeLayout detail_pg_layout;
	private TextView detail_pg_title;
	private LinearLayout neterror_layout;
	private TextView barTitle;
	private AppDataHelper appdataHelper;
	private InfoDetailModel infomodel;
	private ImageView backbn;
	private LinearLayout mid_layout;
	private TextView mallname_tv;
	private TextView infotitle_tv;
	private TextView infoprice_tv;
	private ImageView infoimage_iv;
	private LinearLayout sharelayout;
	private LinearLayout collect_layout;
	private TextView collect_tv;
	private ImageView collect_iv;
	private LinearLayout vote_layout;
	private TextView vote_tv;
	private ImageView vote_iv;
	private LinearLayout review_layout;
	private TextView review_tv;
	private WebView content_wb;
	private LinearLayout reviewcount_buttom_layout;
	private TextView reviewcount_buttom;
	private MyScrollListView listview;
	private BitmapUtils bitmapUtils;
	private ArrayList<ReviewModel> tempinfolist;
	private ReviewListAdapter adapter;
	private ArrayList<ReviewModel> reviewlist;
	private ProgressBar reviewlist_pg;
	private Button reviewlisterror_bn;
	private ProgressBar collect_pg;
	private ProgressBar vote_pg;
	private TextView infotime_tv;
	private TextView editor_tv;
	private MyScrollView scrollview;
	private LinearLayout sharetotencentweibo;
	private LinearLayout sharetosina;
	private LinearLayout sharetoweixin;
	private LinearLayout sharetomoments;
	private LinearLayout sharetomore;
	private LinearLayout sharetocopylink;
	private Button cancel_share;
	private UserDataUtil userdata;
	private Button reviewbn;
	private Button sendreviewbn;
	private EditText review_content_et;
	private PopupWindow reviewpw;
	private TextView reply_nickname;
	private Button cancelbn;
	private PopupWindow replypw;
	private Button attabn;
	private Button replybn;
	private View replyView;
	/**
	 * isat and isreply pick the review mode used by sendReview. With both false a plain review is
	 * posted; isat cites a nickname; isreply also builds the floor chain from
	 * reviewlist.get(listposition).
	 */
	private boolean isat = false;
	private boolean isreply = false;
	/**
	 * Index into reviewlist of the review last tapped, which the at and reply buttons read. The
	 * plain review button resets it to 0.
	 */
	private int listposition;
	/**
	 * Read only once in onCreate. When false and the small-image setting is on, setValue rewrites
	 * the image URLs to the _small variants.
	 */
	private boolean isWifi = false;
	private Handler handler;
	/**
	 * The page number of the last review request. Refreshes reset it to 1, the scroll listener
	 * pre-increments it, and a load-more timeout rolls it back.
	 */
	private int reviewlistIndex;
	/**
	 * True while a load-more request is in flight, and also left true after the server reports no
	 * further pages, so the scroll listener stops asking.
	 */
	private Boolean isReviewlistLoading = false;
	private ProgressBar review_pg;
	private ConfigUtil config;
	private Button redirect_bn;
	/**
	 * Prefix text for shared messages. It is chosen by category in setValue before iscanshare is
	 * set to true.
	 */
	private String shareContent_common = "";
	private String shareContent_weibo = "";
	private String shareUrl = "";
	private final String sharefrommobile = " (分享自好价汇手机客户端)";
	/**
	 * The first layer of the fade-in transition in fadeInDisplay. It is static, so a single
	 * instance is shared.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			Color.TRANSPARENT);
	/**
	 * Guards the footer refresh click against repeat requests. Every refresh result message in the
	 * Handler sets it back to false.
	 */
	private boolean isreviewlistrefresh = false;
	private AppManager appmanager = AppManager.getAppManager();
	private PopupWindow votepw;
	private PopupWindow sharepw;
	private Button dingbn;
	private Button caibn;
	/**
	 * Records which vote button was pressed, so that VOTESUCCESS can add the new vote to the
	 * correct side when it computes the percentage.
	 */
	private boolean isding = true;
	private UMSocialService mController;
	/**
	 * Number of reviews per page. It is sent with every list request and is also the threshold the
	 * scroll listener uses to decide that more pages may exist.
	 */
	private int pagesize = 20;
	private ImageView review_refreshicon;
	private Animation operatingAnim;

	/**
	 * The Handler must exist before initData runs, because every AppDataHelper request takes it as
	 * its callback. initViewID must also run before SetListener, which attaches listeners to the
	 * views and popups that initViewID creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_newdetail);
		// Turns off the static LOG flag of the sharing library's Log class.
		Log.LOG = false;
		appmanager.addActivity(this);
		appdataHelper = AppDataHelper
				.getAppDataHelper(getApplicationContext());
		userdata = appdataHelper.getUserdataUtil();
		config = new ConfigUtil(getApplicationContext());
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		// Placeholders for loading and for failure. RGB_565 halves the memory of each decoded
		// bitmap compared with ARGB_8888, at the cost of alpha.
		bitmapUtils.configDefaultLoadingImage(R.color.transcolor);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.scrollerviewdefaultimage);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// The Handler is created on the main thread without an explicit Looper, so handleMessage
		// runs on the UI thread and may touch views directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs before the switch, so the spin of the refresh icon stops whatever the
				// outcome of any request.
				review_refreshicon.clearAnimation();
				switch (msg.what) {
				// Every later case and click handler dereferences infomodel, so they rely on this
				// message having arrived first.
				case StaticDataUtil.INFODETAILSUCCESS:
					// 详情加载完成
					detail_pg_layout.setVisibility(View.GONE);
					infomodel = (InfoDetailModel) msg.obj;
					setValue(infomodel);
					break;
				case StaticDataUtil.INFODETAILTIMEOUT:
					detail_pg_layout.setVisibility(View.GONE);
					neterror_layout.setVisibility(View.VISIBLE);
					break;
				case StaticDataUtil.SETCOLLECTSUCCESS:
					// Shows the stored count plus one without updating the model, so repeated
					// toggles always derive from the original count; for example, a stored 5 shows
					// 6. The local flag keyed by info ID is what setValue reads to pick the
					// collected icon.
					collect_tv.setText(infomodel.getInfoCollection() + 1 + "");
					collect_iv.setImageResource(R.drawable.collectselected);
					userdata.setBoolValue(infomodel.getInfoID(), true);
					collect_iv.setVisibility(View.VISIBLE);
					collect_pg.setVisibility(View.GONE);
					collect_layout.setClickable(true);
					break;
				// The server reports the deal as already collected, and this is treated as
				// un-collecting: the count goes back to the model value and the local flag is
				// removed.
				case StaticDataUtil.SETCOLLECTALREADY:
					collect_tv.setText(infomodel.getInfoCollection() + "");
					collect_iv.setImageResource(R.drawable.collectdefault);
					userdata.Remove(infomodel.getInfoID());
					collect_iv.setVisibility(View.VISIBLE);
					collect_pg.setVisibility(View.GONE);
					collect_layout.setClickable(true);
					UIHelper.ToastMessage(getApplicationContext(), "取消收藏");
					break;
				case StaticDataUtil.SETCOLLECTTIMEOUT:
					UIHelper.ToastMessage(getApplicationContext(), "收藏失败");
					collect_pg.setVisibility(View.GONE);
					collect_iv.setVisibility(View.VISIBLE);
					collect_layout.setClickable(true);
					break;
				case StaticDataUtil.VOTEARLEADY:
					vote_pg.setVisibility(View.GONE);
					vote_iv.setVisibility(View.VISIBLE);
					vote_layout.setClickable(true);
					if(votepw.isShowing()){
						votepw.dismiss();
					}
					UIHelper.ToastMessage(getApplicationContext(), "您已经投过票了哦");
					break;
				// Adds the user's new vote to the totals held by the model. For example, with
				// isGood 3 and isBad 1, a ding gives 4/5, shown as 80%, and a cai gives 3/5, shown
				// as 60%.
				case StaticDataUtil.VOTESUCCESS:
					String result;
					if(isding){
						result = CaculatePercent(infomodel.getIsGood() + 1, infomodel.getIsGood() + 1 + infomodel.getIsBad());
					}else{
						result = CaculatePercent(infomodel.getIsGood(), infomodel.getIsGood() + 1 + infomodel.getIsBad());
					}
					vote_tv.setText(result);
					vote_iv.setImageResource(R.drawable.goodbuttonselected);
					vote_pg.setVisibility(View.GONE);
					vote_iv.setVisibility(View.VISIBLE);
					vote_layout.setClickable(true);
					if(votepw.isShowing()){
						votepw.dismiss();
					}					
					break;
				case StaticDataUtil.VOTEFAIL:
					vote_pg.setVisibility(View.GONE);
					vote_iv.setVisibility(View.VISIBLE);
					vote_layout.setClickable(true);
					if(votepw.isShowing()){
						votepw.dismiss();
					}
					break;
				// Replaces the list with a fresh copy and a new adapter, so that load-more can
				// later append to reviewlist and notify. The label shows the number of loaded
				// items, not the server total.
				case StaticDataUtil.REFRESHINFOREVIEWLISTSUCCESS:
					tempinfolist = (ArrayList<ReviewModel>) msg.obj;
					reviewlist = new ArrayList<ReviewModel>();
					reviewlist.addAll(tempinfolist);
					adapter = new ReviewListAdapter(getApplicationContext(),
							reviewlist, bitmapUtils);
					listview.setAdapter(adapter);
					reviewcount_buttom_layout.setVisibility(View.VISIBLE);
					reviewcount_buttom.setText("评论 " + reviewlist.size());
					listview.setVisibility(View.VISIBLE);
					reviewlisterror_bn.setVisibility(View.GONE);
					reviewlist_pg.setVisibility(View.GONE);
					isreviewlistrefresh = false;
					break;
				// No reviews exist. The list view is left unchanged and only the footer text and
				// spinner are updated.
				case StaticDataUtil.REFRESHINFOREVIEWLISTNULL:
					reviewcount_buttom_layout.setVisibility(View.VISIBLE);
					reviewcount_buttom.setText("暂无评论，快来抢沙发吧");
					reviewlist_pg.setVisibility(View.GONE);
					isreviewlistrefresh = false;
					break;
				case StaticDataUtil.REFRESHINFOREVIEWLISTTIMEOUT:
					reviewlisterror_bn.setVisibility(View.VISIBLE);
					reviewlist_pg.setVisibility(View.GONE);
					isreviewlistrefresh = false;
					break;
				// isReviewlistLoading is left true on purpose, because the scroll listener checks
				// it and then stops requesting pages past the last one.
				case StaticDataUtil.LOADMOREINFOREVIEWLISTNULL:
					reviewlist_pg.setVisibility(View.GONE);
					isReviewlistLoading = true;
					break;
				case StaticDataUtil.LOADMOREINFOREVIEWLISTSUCCESS:
					tempinfolist = (ArrayList<ReviewModel>) msg.obj;
					// Appends to the list the adapter already holds, so that notifyDataSetChanged
					// shows the new rows without resetting the adapter.
					reviewlist.addAll(tempinfolist);
					adapter.notifyDataSetChanged();
					reviewcount_buttom.setText("评论 " + reviewlist.size());
					isReviewlistLoading = false;
					reviewlist_pg.setVisibility(View.GONE);
					break;
				case StaticDataUtil.LOADMOREINFOREVIEWLISTTIMEOUT:
					UIHelper.ToastMessage(getApplicationContext(), "貌似网络不给力");
					// The scroll listener pre-incremented the index before sending, so
					// decrementing it here makes the next scroll retry the same page. For example,
					// if page 3 fails the index goes back to 2, and the next attempt asks for 3
					// again.
					reviewlistIndex--;
					isReviewlistLoading = false;
					reviewlist_pg.setVisibility(View.GONE);
					break;
				// Clears the at and reply modes, locks the send button until the popup is opened
				// again, and reloads page 1 so the new review appears in the list.
				case StaticDataUtil.POSTREVIEWSUCCESS:
					isat = false;
					isreply = false;
					reply_nickname.setText("");
					review_pg.setVisibility(View.GONE);					
					sendreviewbn.setVisibility(View.VISIBLE);
					sendreviewbn.setText("已发表");
					review_content_et.setText("");
					sendreviewbn.setClickable(false);
					if (reviewpw.isShowing()) {
						reviewpw.dismiss();
					}
					isreviewlistrefresh = false;
					reviewlistIndex = 1;
					appdataHelper.getRefreshInfoReviewList(infomodel
							.getInfoID(), reviewlistIndex + "", pagesize + "",
							handler);
					UIHelper.ToastMessage(getApplicationContext(), "发表成功！");
					break;
				// Puts the send button back so the user can retry with the text still in the
				// field.
				case StaticDataUtil.POSTREVIEWTIMEOUT:
					review_pg.setVisibility(View.GONE);
					sendreviewbn.setVisibility(View.VISIBLE);
					sendreviewbn.setClickable(true);
					UIHelper.ToastMessage(getApplicationContext(), "网络错误");
					break;
				case StaticDataUtil.CANNOTBENULL:
					UIHelper.ToastMessage(getApplicationContext(), "评论内容不能为空");
					review_pg.setVisibility(View.GONE);
					sendreviewbn.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
		// Sets up the social sharing controller with its own toasts and location sharing switched
		// off.
		mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);
		mController.getConfig().closeToast();
		mController.getConfig().setDefaultShareLocation(false);
		// The detector gets its events from dispatchTouchEvent, and also from onTouch when the
		// activity is registered as a touch listener.
		gd = new GestureDetector(this, new GestureDetectorListener());
	    // getActiveNetworkInfo returns null when there is no connection, and that case also counts
	    // as not Wi-Fi.
	    ConnectivityManager connectMgr = (ConnectivityManager) getApplicationContext()
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = connectMgr.getActiveNetworkInfo();
	    if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) isWifi = true;
	    else isWifi = false;
		initViewID();
		SetListener();
		initData();
	}

	/**
	 * Binds the layout views and inflates the four popup layouts: review, reply, vote and share.
	 * The popups must be built here, because SetListener attaches listeners to their buttons and
	 * the next lines attach a dismiss listener to reviewpw.
	 */
	private void initViewID() {
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
		// A linear interpolator keeps the speed of the refresh icon's rotation constant instead of
		// easing in and out.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		review_refreshicon = (ImageView) findViewById(R.id.review_refreshicon);
		detail_pg_layout = (RelativeLayout) findViewById(R.id.detail_pg_layout);
		detail_pg_title = (TextView) findViewById(R.id.detail_pg_title);
		neterror_layout = (LinearLayout) findViewById(R.id.neterror_layout_newdetail);
		round_pb = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		mid_layout = (LinearLayout) findViewById(R.id.mid_layout);
		infoimage_iv = (ImageView) findViewById(R.id.infoimage_iv_newdetail);
		infotitle_tv = (TextView) findViewById(R.id.infotitle_tv_newdetail);
		infoprice_tv = (TextView) findViewById(R.id.infoprice_tv_newdetail);
		mallname_tv = (TextView) findViewById(R.id.mallname_tv_newdetail);
		redirect_bn = (Button) findViewById(R.id.redirect_bn);
		collect_layout = (LinearLayout) findViewById(R.id.collect_layout);
		collect_tv = (TextView) findViewById(R.id.collect_tv);
		collect_iv = (ImageView) findViewById(R.id.collect_iv_newdetail);
		vote_layout = (LinearLayout) findViewById(R.id.vote_layout);
		vote_tv = (TextView) findViewById(R.id.vote_tv);
		vote_iv = (ImageView) findViewById(R.id.vote_iv_newdetail);
		review_layout = (LinearLayout) findViewById(R.id.review_layout);
		review_tv = (TextView) findViewById(R.id.review_tv);
		content_wb = (WebView) findViewById(R.id.content_wb);
		UIHelper.addWebImageShow(this, content_wb);
		backbn = (ImageView) findViewById(R.id.back_bn);
		infotime_tv = (TextView) findViewById(R.id.infotime_tv_newdetail);
		listview = (MyScrollListView) findViewById(R.id.reviewlist_newdetail);
		reviewcount_buttom = (TextView) findViewById(R.id.reviewcount_tv_buttom_newdetail);
		reviewcount_buttom_layout = (LinearLayout) findViewById(R.id.reviewcount_buttom_layout);
		editor_tv = (TextView) findViewById(R.id.editor_tv_newdetail);
		sharelayout = (LinearLayout) findViewById(R.id.share_layout);
		reviewlisterror_bn = (Button) findViewById(R.id.reviewlisterror_bn_newdetail);
		reviewlist_pg = (ProgressBar) findViewById(R.id.reviewlist_pg_newdetail);
		scrollview = (MyScrollView) findViewById(R.id.scrollview_newdetail);
		barTitle = (TextView) findViewById(R.id.title_detail);
		collect_pg = (ProgressBar) findViewById(R.id.collect_pb_newdetail);
		vote_pg = (ProgressBar) findViewById(R.id.vote_pb_newdetail);
		backtop_iv = (ImageView) findViewById(R.id.backtop_iv_newdetail);
		backtop_layout = (LinearLayout) findViewById(R.id.backtop_layout_newdetail);
		reviewbn = (Button) findViewById(R.id.reviewcontentbn);
		// 添加PopupWindow布局
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.review, null);
		reply_nickname = (TextView) view.findViewById(R.id.reply_nickname);
		cancelbn = (Button) view.findViewById(R.id.cancel_bn);
		sendreviewbn = (Button) view.findViewById(R.id.review_bn);
		review_pg = (ProgressBar) view.findViewById(R.id.review_pg);
		review_content_et = (EditText) view.findViewById(R.id.review_content_et);
		initpop(view);
		// 回复popview
		replyView = inflater.inflate(R.layout.view_reply, null);
		attabn = (Button) replyView.findViewById(R.id.atta_bn);
		replybn = (Button) replyView.findViewById(R.id.reply_bn);
		initReplypop(replyView);
		// 投票popview
		View voteview = inflater.inflate(R.layout.view_vote, null);	
		dingbn = (Button) voteview.findViewById(R.id.ding_bn);
		caibn = (Button) voteview.findViewById(R.id.cai_bn);	
		initVotepop(voteview);
		// 分享popwindow
		View shareview = inflater.inflate(R.layout.view_share, null);
		sharetotencentweibo = (LinearLayout) shareview
				.findViewById(R.id.share_tencentweibo_layout);
		sharetosina = (LinearLayout) shareview
				.findViewById(R.id.share_sina_layout);
		sharetoweixin = (LinearLayout) shareview
				.findViewById(R.id.share_weixin_layout);
		sharetomoments = (LinearLayout) shareview
				.findViewById(R.id.share_momnets_layout);
		sharetomore = (LinearLayout) shareview
				.findViewById(R.id.share_more_layout);
		sharetocopylink = (LinearLayout) shareview
				.findViewById(R.id.share_copylink_layout);
		cancel_share = (Button) shareview.findViewById(R.id.cancel_sharelayout);
		initsharepop(shareview);
		// Undoes the window dimming that each button applies when it opens the review popup,
		// however the popup is closed.
		reviewpw.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 恢复窗口亮度
				WindowManager.LayoutParams lp2 = getWindow().getAttributes();
				lp2.alpha = 1f;
				lp2.dimAmount = 1f;
				getWindow().setAttributes(lp2);
			}
		});
		// Caps the review text at 500 characters. When an edit passes the limit, it removes the
		// character just before the cursor and puts the cursor there; for example, typing at
		// position 500 leaves the cursor at 501, the range 500 to 501 is deleted, and the
		// selection returns to 500.
		review_content_et.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = review_content_et.getSelectionStart();
				selectionEnd = review_content_et.getSelectionEnd();
				DebugUtil.i("editor_selection", selectionStart + "");
				if (temp.length() > 500) {
					Toast.makeText(NewDetailActivity.this, "超过字数限制",
							Toast.LENGTH_SHORT).show();
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart - 1;
					review_content_et.setText(s);
					review_content_et.setSelection(tempSelection);
				}
			}

		});
	}

	/**
	 * Shared handler for the share popup items and the vote buttons. It always closes the share
	 * popup first. Only ding and cai have cases, so the share items and their cancel button only
	 * close the popup. A ding sends a vote rate of 1 and a cai sends 0.
	 */
	@Override
	public void onClick(View v) {
		sharepw.dismiss();
		switch (v.getId()) {
		case R.id.ding_bn:
			isding = true;
			vote(1);
			break;
		case R.id.cai_bn:
			isding = false;
			vote(0);
			break;
		}
	}

	// ////////////////////////////////////////////增加监听///////////////////////////////////////////////
	private void SetListener() {
		sharetotencentweibo.setOnClickListener(this);
		sharetosina.setOnClickListener(this);
		sharetoweixin.setOnClickListener(this);
		sharetomoments.setOnClickListener(this);
		sharetomore.setOnClickListener(this);
		sharetocopylink.setOnClickListener(this);
		cancel_share.setOnClickListener(this);
		dingbn.setOnClickListener(this);
		caibn.setOnClickListener(this);
		// Works only once setValue has finished and set iscanshare, so the share text already has
		// its category prefix. It sends plain text through the system chooser and logs an
		// analytics event whose single key lists the comma-joined fields of its value.
		sharelayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infomodel != null && iscanshare) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(
							android.content.Intent.EXTRA_TEXT,
							shareContent_common + "【" + infomodel.getInfoTitle()
									+ " " + infomodel.getCommodityPrice()
									+ "】  " + infomodel.getInfoUrl());
					startActivity(Intent.createChooser(intent, "选择分享"));
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("username,clicktime,infoid,mallname,infotitle", userdata
							.getUserNameInUserinfo() + "," + DateTimeUtil.getNowDateAndTime() + "," + infomodel.getInfoID() + "," + infomodel.getMallName() + "," + infomodel.getInfoTitle());
					MobclickAgent.onEvent(getApplicationContext(), "Share", map);
				}
			}
		});
		// Manual refresh of the reviews from page 1. The spin of the refresh icon is stopped by
		// the Handler when any message arrives.
		reviewcount_buttom_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isreviewlistrefresh){
					isreviewlistrefresh = true;
					if(operatingAnim != null){
						review_refreshicon.setAnimation(operatingAnim);
					}
					reviewlistIndex = 1;
					appdataHelper.getRefreshInfoReviewList(
							infomodel.getInfoID(),
							reviewlistIndex + "",
							pagesize + "", handler);
				}
			}
		});
		// The back-to-top layout, the bar title and the arrow icon all do the same thing: jump to
		// the top and hide the button until the scroll listener shows it again.
		backtop_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollview.scrollTo(0, 0);
				backtop_layout.setVisibility(View.GONE);
			}
		});
		barTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollview.scrollTo(0, 0);
				backtop_layout.setVisibility(View.GONE);
			}
		});
		backtop_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollview.scrollTo(0, 0);
				backtop_layout.setVisibility(View.GONE);
			}
		});
		// Shows the back-to-top button whenever the scroll view is away from its top.
		scrollview.setOnScrollListener(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int x, int y, int oldxX, int oldY) {
				if (scrollview.isAtTop()) {
					backtop_layout.setVisibility(View.GONE);
				} else {
					backtop_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		// Uses the drag itself to trigger load-more, and always returns false so that the scroll
		// view still scrolls normally.
		scrollview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// ACTION_DOWN是手指触碰到了屏幕
				case MotionEvent.ACTION_DOWN:
					DebugUtil.i("ACTION_DOWN", "ACTION_DOWN");
					break;
				// ACTION_MOVE是手指在屏幕上移动
				case MotionEvent.ACTION_MOVE:
					// 滚动到底部时加载更多评论
					if (v.getScrollY() > 0
							&& (scrollview.getChildAt(0).getMeasuredHeight() <= v
									.getHeight() + v.getScrollY())
							&& (reviewlist != null
									&& reviewlist.size() >= pagesize && !isReviewlistLoading)) {
						DebugUtil.d("scroll view", "loadingmore");
						// Pre-increments the page index before sending, and the LOADMORE timeout
						// case rolls it back. Setting the loading flag right away stops further
						// move events from sending duplicate requests.
						appdataHelper.getLoadMoreInfoReviewList(
								infomodel.getInfoID(), ++reviewlistIndex + "",
								pagesize + "", handler);
						isReviewlistLoading = true;
						reviewlist_pg.setVisibility(View.VISIBLE);
					}
					break;
				// ACTION_UP是手指从屏幕上抬起
				case MotionEvent.ACTION_UP:
					DebugUtil.i("ACTION_UP", "ACTION_UP");
					break;
				}

				return false;
			}
		});
		// Retry button shown after a refresh timeout. It asks for page 1 again.
		reviewlisterror_bn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reviewlist_pg.setVisibility(View.VISIBLE);
				reviewlistIndex = 1;
				appdataHelper.getRefreshInfoReviewList(infomodel.getInfoID(),
						reviewlistIndex + "", pagesize + "", handler);
			}

		});
		// Cancelling also clears the text and both modes, so the next opening starts as a plain
		// review unless at or reply sets a mode again.
		cancelbn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reviewpw.isShowing()) {
					reviewpw.dismiss();
					review_content_et.setText("");
					isat = false;
					isreply = false;
				}
			}
		});
		// Checks are made in order: login, then a minimum of 10 characters, then rejection of any
		// text containing "script" in any letter case. Only then does sendReview post. A user who
		// is not logged in is sent to LoginActivity.
		sendreviewbn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(userdata.getLoginState()){
				if(review_content_et.length()>=10){
					String checkResult = review_content_et.getText().toString().toLowerCase();
					if(checkResult.contains("script")){
						UIHelper.showToast(getApplicationContext(), "内容含有敏感字符", Toast.LENGTH_SHORT);						
					}else{
						sendReview();
					}
				}else{
					UIHelper.showToast(getApplicationContext(), "评论字数不可少于10", Toast.LENGTH_SHORT);
				}
				}else{
					UIHelper.ToastMessage(getApplicationContext(), "登陆后即可发表评论");
					Intent i = new Intent(NewDetailActivity.this,
							LoginActivity.class);
					startActivity(i);
				}
			}
		});
		infoimage_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(NewDetailActivity.this,
						ImageZoomDialog.class);
				i.putExtra("img_url", infomodel.getMainImage());
				startActivity(i);
			}
		});

		backbn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hides the error view and runs initData again, which reads the same intent extras and
		// sends the detail request again.
		neterror_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				detail_pg_layout.setVisibility(View.VISIBLE);
				neterror_layout.setVisibility(View.GONE);
				initData();
			}

		});
		collect_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCollect();
			}
		});
		// Opens the vote popup above the vote layout. Before the popup has been shown once, its
		// content view has not been measured and getWidth returns 0, so fixed offsets of 80dp and
		// 50dp are used in place of the measured size.
		vote_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int[] location = new int[2];
				vote_layout.getLocationOnScreen(location);
				if (votepw != null && !votepw.isShowing()) {
					if (votepw.getContentView().getWidth() / 2 != 0) {
						votepw.showAtLocation(vote_layout, Gravity.NO_GRAVITY,
								location[0] / 2
										- votepw.getContentView().getWidth() / 2, location[1]
										- votepw.getContentView().getHeight());
					} else {
						votepw.showAtLocation(vote_layout, Gravity.NO_GRAVITY,
								location[0] / 2 - DensityUtil.dip2px(getApplicationContext(), 80),
								location[1] - DensityUtil.dip2px(getApplicationContext(), 50));
					}
				}
			}
		});
		review_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(NewDetailActivity.this,
						ReviewActivity.class);
				Bundle b = new Bundle();
				b.putString("infoid", infomodel.getInfoID());
				b.putInt("reviewcount", infomodel.getInfoReview());
				i.putExtras(b);
				startActivity(i);
			}
		});
		// Opens an in-app browser on a redirect URL built from the info ID, passing the deal title
		// as the page title.
		redirect_bn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("url", "http://go.deals.example/to/"
						+ infomodel.getInfoID() + "/");
				b.putString("title", infomodel.getInfoTitle());
				Intent i = new Intent(NewDetailActivity.this,
						MallViewActivity.class);
				i.putExtras(b);
				startActivity(i);
			}
		});
		// Reviews are requested only after the body has loaded with at least 80 progress, so the
		// list appears below the finished content.
		content_wb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (view.getProgress() >= 80) {
					reviewcount_buttom_layout.setVisibility(View.VISIBLE);
					reviewlistIndex = 1;
					appdataHelper.getRefreshInfoReviewList(
							infomodel.getInfoID(),
							reviewlistIndex + "",
							pagesize + "", handler);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DebugUtil.i("shouldOverrideUrlLoading", url);
				if (url.contains("www.deals.example")
						|| url.contains("haitao.deals.example")
						|| url.contains("faxian.deals.example")) {
					// String.split drops trailing empty strings, so a URL that ends with "/12345/"
					// still yields "12345" as its last element.
					String[] urlarr = url.split("/");
					String newurl = urlarr[(urlarr.length - 1)];
					try {
						int infoid = Integer.parseInt(newurl);
						Bundle bundle = new Bundle();
						bundle.putString("infoid", infoid + "");
						bundle.putString("infotitle", "优惠详情");
						Intent i = new Intent(NewDetailActivity.this,
								NewDetailActivity.class);
						i.putExtras(bundle);
						startActivity(i);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						Bundle b = new Bundle();
						b.putString("url", url);
						b.putString("title", infomodel.getInfoTitle());
						Intent i = new Intent(NewDetailActivity.this,
								MallViewActivity.class);
						i.putExtras(b);
						startActivity(i);
					}
				} else {
					// Coupon detail links with a numeric last segment open QuanDetailActivity with
					// that number as giftID. Other coupon links fall back to the in-app browser,
					// as do all links to any other host.
					if (url.contains("quan.deals.example/detail/")) {
						String[] urlarr = url.split("/");
						String newurl = urlarr[(urlarr.length - 1)];
						try {
							int giftid = Integer.parseInt(newurl);
							Intent i = new Intent(NewDetailActivity.this,
									QuanDetailActivity.class);
							Bundle b = new Bundle();
							b.putString("giftID", giftid + "");
							i.putExtras(b);
							startActivity(i);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							Bundle b = new Bundle();
							b.putString("url", url);
							b.putString("title", infomodel.getInfoTitle());
							Intent i = new Intent(NewDetailActivity.this,
									MallViewActivity.class);
							i.putExtras(b);
							startActivity(i);
						}
					} else {
						Bundle b = new Bundle();
						b.putString("url", url);
						b.putString("title", infomodel.getInfoTitle());
						Intent i = new Intent(NewDetailActivity.this,
								MallViewActivity.class);
						i.putExtras(b);
						startActivity(i);
					}
				}
				return true;
			}
		});
		// Remembers the tapped row for the at and reply buttons. It shows the reply popup centred
		// on the screen width, with its bottom edge at the top of the tapped review text. The same
		// 80dp and 50dp fallback covers the case where the popup has not been measured yet.
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int[] location = new int[2];
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				int width = metric.widthPixels;
				TextView content = (TextView) view.findViewById(R.id.review_content_tv);
				content.getLocationOnScreen(location);
				if (replypw != null && !replypw.isShowing()) {
					listposition = position;
					if (replypw.getContentView().getWidth() / 2 != 0) {
						replypw.showAtLocation(content,
								Gravity.NO_GRAVITY, width / 2
										- replypw.getContentView().getWidth()
										/ 2, location[1]
										- replypw.getContentView().getHeight());
					} else {
						replypw.showAtLocation(content,
								Gravity.NO_GRAVITY, width / 2 - DensityUtil.dip2px(getApplicationContext(), 80),
								location[1] - DensityUtil.dip2px(getApplicationContext(), 50));
					}
				}
			}
		});
		// Opens the popup for a plain review. It clears both modes and hides the reply header,
		// dims the window to half, and toggles the soft keyboard so typing can begin at once.
		reviewbn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reviewpw != null && !reviewpw.isShowing()) {
					isat = false;
					isreply = false;
					listposition = 0;
					reply_nickname.setVisibility(View.GONE);
					reviewpw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					WindowManager.LayoutParams lp2 = getWindow().getAttributes();
		            lp2.alpha = 0.5f;
		            lp2.dimAmount = 0.5f;
		            getWindow().setAttributes(lp2);
					sendreviewbn.setText("发表");
					sendreviewbn.setClickable(true);
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);

					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// At mode: fills the field with "@nickname " for the remembered row and moves the cursor
		// to the end, so the user types after the mention.
		attabn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (replypw != null && replypw.isShowing()) {
					replypw.dismiss();
				}
				if (reviewpw != null && !reviewpw.isShowing()) {
					isat = true;
					reviewpw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					WindowManager.LayoutParams lp2 = getWindow().getAttributes();
		            lp2.alpha = 0.5f;
		            lp2.dimAmount = 0.5f;
		            getWindow().setAttributes(lp2);
					sendreviewbn.setText("发表");
					sendreviewbn.setClickable(true);
					reply_nickname.setVisibility(View.GONE);
					review_content_et.setText("@"
							+ reviewlist.get(listposition).getNickName() + " ");
					review_content_et.setSelection(review_content_et.getText()
							.length());
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);

					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		// Reply mode: starts with an empty field and shows a header naming the author of the
		// remembered row. sendReview then builds the floor chain from that row.
		replybn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reply_nickname.setVisibility(View.VISIBLE);
				review_content_et.setText("");
				if (replypw != null && replypw.isShowing()) {
					replypw.dismiss();
				}
				if (reviewpw != null && !reviewpw.isShowing()) {					
					isreply = true;
					isat = false;
					reviewpw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
					WindowManager.LayoutParams lp2 = getWindow().getAttributes();
		            lp2.alpha = 0.5f;
		            lp2.dimAmount = 0.5f;
		            getWindow().setAttributes(lp2);
					sendreviewbn.setText("发表");
					sendreviewbn.setClickable(true);
					reply_nickname.setVisibility(View.VISIBLE);
					reply_nickname.setText("回复\""
							+ reviewlist.get(listposition).getNickName() + "\":");
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}

	/**
	 * Gathers the user fields and the review text, then sends one ReviewInfoInsertWithReply
	 * request. Its result returns to the Handler as POSTREVIEWSUCCESS, POSTREVIEWTIMEOUT or
	 * CANNOTBENULL. The vote and floor vote fields are always sent as 0.
	 */
	private void sendReview() {
		review_pg.setVisibility(View.VISIBLE);
		sendreviewbn.setVisibility(View.GONE);
		String userID = userdata.getUserID();
		String userName = userdata.getUserNameInUserinfo();
		String nickname = userdata.getUserNickname();
		String userRank = userdata.getUserRank();
		String userHeadImage = userdata.getUserHeadImage() + "";
		String infoUrl = infomodel.getInfoUrl();
		String reviewContent = review_content_et.getText().toString();
		int isGood = 0;
		int isBad = 0;
		String citeNickname = "";
		String floorReviewID = "";
		String floorUserID = "";
		String floorUserName = "";
		String floorNickname = "";
		String floorReviewContent = "";
		int floorIsGood = 0;
		int floorIsBad = 0;
		String userSeparator = "";
		String contentSeparator = "";
		// In at mode only the cited nickname comes from the remembered row. In reply mode the
		// row's floor fields are extended by the row itself.
		if (isat || isreply) {
			ReviewModel rm = reviewlist.get(listposition);
			citeNickname = rm.getNickName();
			if (isreply) {
				// Separators are added only when the row already has a chain. For example, a
				// floorReviewID of "" with review ID "7" gives "7", and "3,5" with review ID "9"
				// gives "3,5,9". The contents are joined with "||miremex||" in the same way.
				if (!rm.getFloorReviewID().equals("")) {
					userSeparator = ",";
					contentSeparator = "||miremex||";
				}
				floorReviewID = rm.getFloorReviewID() + userSeparator
						+ rm.getReviewID();
				floorUserID = rm.getFloorUserID() + userSeparator
						+ rm.getUserID();
				floorUserName = rm.getFloorUserName() + userSeparator
						+ rm.getUserName();
				floorNickname = rm.getFloorNickname() + userSeparator
						+ rm.getNickName();
				floorReviewContent = rm.getFloorReviewContent()
						+ contentSeparator + rm.getReviewContent();
			}
		} else {
			// In plain mode, a typed mention still cites a nickname: the text from the first @ up
			// to the next space, or to the end if there is none. For example, "hi @tom nice" gives
			// atIndex 3, spaceIndex 7 and the nickname "tom".
			if (reviewContent.contains("@")) {
				// 取@后到下一个空格前的昵称
				int atIndex = reviewContent.indexOf("@");
				int spaceIndex = reviewContent.indexOf(" ", atIndex);
				citeNickname = reviewContent.substring(
						atIndex + 1,
						spaceIndex < 0 ? reviewContent.length() : spaceIndex);
			}
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username,clicktime,infoid,mallname,infotitle", userdata
				.getUserNameInUserinfo() + "," + DateTimeUtil.getNowDateAndTime() + "," + infomodel.getInfoID() + "," + infomodel.getMallName() + "," + infomodel.getInfoTitle());
		MobclickAgent.onEvent(getApplicationContext(), "Review", map);
		appdataHelper.ReviewInfoInsertWithReply(infomodel.getInfoID(), userID,
				userName, nickname, userRank, userHeadImage, infoUrl,
				reviewContent, isGood, isBad, citeNickname,"Android", floorReviewID, floorUserID,
				floorUserName, floorNickname, floorReviewContent, floorIsGood,
				floorIsBad, handler);
	}

	/**
	 * The review popup is focusable and set to INPUT_METHOD_NEEDED so its EditText can take the
	 * keyboard. ADJUST_RESIZE shrinks the window so the popup stays above the keyboard.
	 */
	public void initpop(View view) {
		reviewpw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		reviewpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_searchview_tab));
		reviewpw.setOutsideTouchable(true);
		reviewpw.setAnimationStyle(android.R.style.Animation_Dialog);
		reviewpw.update();
		reviewpw.setTouchable(true);
		reviewpw.setFocusable(true);
		//edittext焦点设置start
		reviewpw.setInputMethodMode( PopupWindow.INPUT_METHOD_NEEDED );
		reviewpw.setSoftInputMode ( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
		//edittext焦点设置end
	}
	
	/**
	 * The vote and reply popups are not focusable, so key presses still reach the activity.
	 * onKeyDown and dispatchTouchEvent then take care of closing the reply popup.
	 */
	public void initVotepop(View view) {
		votepw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		votepw.setBackgroundDrawable(getResources().getDrawable(
				R.color.transcolor));
		votepw.setOutsideTouchable(true);
		votepw.setAnimationStyle(android.R.style.Animation_Dialog);
		votepw.update();
		votepw.setTouchable(true);
		votepw.setFocusable(false);		
	}

	public void initReplypop(View view) {
		replypw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		replypw.setBackgroundDrawable(getResources().getDrawable(
				R.color.transcolor));
		replypw.setOutsideTouchable(true);
		replypw.setAnimationStyle(android.R.style.Animation_Dialog);
		replypw.update();
		replypw.setTouchable(true);
		replypw.setFocusable(false);
	}
	
	public void initsharepop(View view) {
		sharepw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		sharepw.setBackgroundDrawable(getResources().getDrawable(
				R.color.white));
		sharepw.setOutsideTouchable(true);
		sharepw.setAnimationStyle(R.style.umeng_socialize_dialog_animations);
		sharepw.update();
		sharepw.setTouchable(true);
		sharepw.setFocusable(true);
	}
	
	
	/**
	 * voteRate is sent as the string "1" or "0". The analytics event fires only for logged-in
	 * users. Otherwise LoginActivity is opened with a flag marking the detail screen as the
	 * caller.
	 */
	private void  vote(int voteRate){	
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username,clicktime,infoid,mallname,infotitle", userdata
				.getUserNameInUserinfo() + "," + DateTimeUtil.getNowDateAndTime() + "," + infomodel.getInfoID() + "," + infomodel.getMallName() + "," + infomodel.getInfoTitle());
		if (appdataHelper.getUserdataUtil().getLoginState()) {
			MobclickAgent.onEvent(getApplicationContext(), "Vote", map);
			vote_pg.setVisibility(View.VISIBLE);
			vote_iv.setVisibility(View.GONE);
			vote_layout.setClickable(false);
			String userid = userdata.getUserID();
			String username = userdata.getUserName();			
			appdataHelper.Vote(infomodel.getInfoID(), userid, username, voteRate+"", handler);
		} else {
			Intent i = new Intent(NewDetailActivity.this, LoginActivity.class);
			i.putExtra("isfromdetailactivity", true);
			startActivity(i);
		}
	}

	/**
	 * The server decides whether this collects or un-collects. The Handler's SETCOLLECTSUCCESS and
	 * SETCOLLECTALREADY cases update the icon, the count and the local flag to match.
	 */
	private void setCollect() {
		if (appdataHelper.getUserdataUtil().getLoginState()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username,clicktime,infoid,mallname,infotitle", userdata
					.getUserNameInUserinfo() + "," + DateTimeUtil.getNowDateAndTime() + "," + infomodel.getInfoID() + "," + infomodel.getMallName() + "," + infomodel.getInfoTitle());
			MobclickAgent.onEvent(getApplicationContext(), "Collect", map);
			collect_iv.setVisibility(View.GONE);
			collect_pg.setVisibility(View.VISIBLE);
			collect_layout.setClickable(false);
			String userid = userdata.getUserID();
			String username = userdata.getUserName();
			appdataHelper.setCollectInfo(infomodel.getInfoID(), userid,
					username, handler);
		} else {
			Intent i = new Intent(NewDetailActivity.this, LoginActivity.class);
			i.putExtra("isfromdetailactivity", true);
			startActivity(i);
		}
	}

	/**
	 * Set from the intent in initData. finish reads it to decide whether to open the main screen.
	 */
	private boolean isfrompush = false;
	private void initData() {
		Bundle b = getIntent().getExtras();
		isfrompush = b.getBoolean("isfrompush", false);
		// Below API 14 the one-argument getString is used, with no defaults. From 14 on, missing
		// extras fall back to a loading title and a default bar title.
		if (getAndroidSDKVersion() < 14) {
			String pgtitle = b.getString("infotitle");
			String bartitle = b.getString("bartitle");
			barTitle.setText(bartitle);
			detail_pg_title.setText(Html.fromHtml(pgtitle));
		} else {
			String pgtitle = b.getString("infotitle", "loading...");
			String bartitle = b.getString("bartitle", "优惠详情");
			barTitle.setText(bartitle);
			detail_pg_title.setText(Html.fromHtml(pgtitle));
		}
		String infoid = b.getString("infoid");
		// The result arrives in the Handler as INFODETAILSUCCESS or INFODETAILTIMEOUT.
		appdataHelper.getInfoDetail(infoid, handler);
	}

	/**
	 * Fills the header views and builds the WebView HTML. It ends by setting iscanshare, which
	 * unlocks the share button. It runs only from the INFODETAILSUCCESS message, after infomodel
	 * has been set.
	 */
	private void setValue(InfoDetailModel infodetailmodel) {
		// The body starts with inline CSS that fixes the font size and image width, followed by
		// jQuery and its lazyload plugin from the app's assets, which fade images in as they
		// scroll into view.
		String body = "<style>* {font-size:17px;line-height:26px;} p {color:#333;line-height:26px;} a {color:#3E62A6;text-decoration:none;} img{width:310px;} img[border=\"0\"] {width: auto;}pre {font-size:9pt;line-height:10pt;font-family:Courier New,Arial;border:1px solid #ddd;border-left:5px solid #6CE26C;background:#f6f6f6;padding:5px;} a.tag {font-size:15px;text-decoration:none;background-color:#bbd6f3;border-bottom:2px solid #3E6D8E;border-right:2px solid #7F9FB6;color:#284a7b;margin:2px 2px 2px 0;padding:2px 4px;white-space:nowrap;}</style><script type=\"text/javascript\" src=\"file:///android_asset/js/jquery.js\"></script><script type=\"text/javascript\" src=\"file:///android_asset/js/jquery.lazyload.js\"></script><script type=\"text/javascript\" charset=\"utf-8\">$(function() {$(\"img\").lazyload({effect : \"fadeIn\"});});</script>"
				+ Html.fromHtml(infodetailmodel.getInfoContent());
		// Removes whitespace between adjacent tags, for example "</p>  <p>" becomes "</p><p>", so
		// the regexes below see compact markup.
		body = body.replaceAll("(>\\s+<)", "><");
		// Replaces each self-closing embed tag with a notice paragraph, because embedded media is
		// not played here.
		body = body.replaceAll("<embed[^>]*?/>.*?","<p><font color=\"orange\">好价汇Android客户端暂不支持在线媒体播放</font><p/>");
		// Above API 10, removes the width and height attributes of img tags so the CSS width rule
		// applies. It also adds an onClick that passes the src to
		// mWebViewImageListener.onImageClick; for example, <img src="a.jpg"> gains
		// onClick="javascript:mWebViewImageListener.onImageClick('a.jpg')".
		if(getAndroidSDKVersion() > 10){
			body = body.replaceAll("(<img[^>]*?)\\s+width\\s*=\\s*\\S+", "$1");
			body = body.replaceAll("(<img[^>]*?)\\s+height\\s*=\\s*\\S+", "$1");
			body = body.replaceAll("(<img[^>]+src=\")(\\S+)\"", "$1$2\" onClick=\"javascript:mWebViewImageListener.onImageClick('$2')\"");
		}
		if (!isWifi && config.getIsSmallImage()) {
			// Group 1 sits inside the lookbehind, so $2 is the path up to its last extension. For
			// example, src="x/a.b.jpg" becomes src="x/a.b_small.jpg", because the lookahead
			// matches only a final dot that has no further dot before the closing quote.
			body = body.replaceAll("(?<=(<img src=\"))(.+?)(?=(\\.[^\\.]+?\"))", "$2_small");
		}
		String mallname = infodetailmodel.getMallName();
		String price = infodetailmodel.getCommodityPrice();
		// An empty mall name or price hides its view instead of showing a blank line.
		if("".equals(mallname.trim())){
			mallname_tv.setVisibility(View.GONE);
		}
		if("".equals(price.trim())){
			infoprice_tv.setVisibility(View.GONE);
		}
		mallname_tv.setText(Html.fromHtml(infodetailmodel.getMallName()));
		infotitle_tv.setText(Html.fromHtml(infodetailmodel.getInfoTitle()));
		infoprice_tv.setText(Html.fromHtml(infodetailmodel.getCommodityPrice()));
		infotime_tv.setText(infodetailmodel.getInfoTime());
		String imageUrl = infodetailmodel.getMainImage();
		String newimageurl;
		// Applies the same small-image rule to the main image, splitting at the last dot:
		// "a/b.jpg" becomes "a/b_small.jpg".
		if (!isWifi && config.getIsSmallImage()) {
			newimageurl = imageUrl.substring(0, imageUrl.lastIndexOf("."))
					+ "_small" + imageUrl.substring(imageUrl.lastIndexOf("."));
		} else {
			newimageurl = imageUrl;
		}
		bitmapUtils.display(infoimage_iv, newimageurl, new CustomBitmapLoadCallBack());
		// The collected state comes from the local flag the Handler writes, not from the server
		// model.
		if (userdata.getBoolValue(infodetailmodel.getInfoID())) {
			collect_iv.setImageResource(R.drawable.collectselected);
		}
		collect_tv.setText(infodetailmodel.getInfoCollection() + "");
		review_tv.setText(infodetailmodel.getInfoReview() + "");
		int isgood = infodetailmodel.getIsGood();
		int isbad = infodetailmodel.getIsBad();
		// For example, 3 good votes and 1 bad vote give 3/4, shown as 75%. With no votes at all,
		// CaculatePercent returns 100%.
		int all = isbad + isgood;
		vote_tv.setText(CaculatePercent(isgood, all));
		String name;
		// An empty nickname means an editor posted the deal, so the editor's name is shown.
		// Otherwise the recommender's nickname is shown.
		if (infodetailmodel.getNickname().equals("")) {
			name = "小编: " + infodetailmodel.getEditorName();
		} else {
			name = "推荐人：" + infodetailmodel.getNickname();
		}
		editor_tv.setText(name + " | ");
		content_wb.setVerticalScrollBarEnabled(false);
		content_wb.setHorizontalScrollBarEnabled(false);
		DebugUtil.i("body", body);
		content_wb.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
		// JavaScript is needed for the lazyload scripts and for the image onClick handlers added
		// above.
		content_wb.getSettings().setJavaScriptEnabled(true);
		mid_layout.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username,clicktime,infoid,mallname,infotitle", userdata
				.getUserNameInUserinfo() + "," + DateTimeUtil.getNowDateAndTime() + "," + infomodel.getInfoID() + "," + infomodel.getMallName() + "," + infomodel.getInfoTitle());
		MobclickAgent.onEvent(getApplicationContext(), "Detail", map);
		// The category URL picks the share prefix, and the first matching substring wins. Any
		// category without a match, including a null URL, gets the text for a discounted product.
		if (infomodel.getCatUrl() != null
				&& infomodel.getCatUrl().contains("gonglve")) {
			shareContent_common = "我刚刚在好价汇上发现这篇攻略文章，一起涨姿势吧：";
			shareContent_weibo = "#好价汇# 我刚刚在 @好价汇 上发现这篇文章，一起涨姿势吧 ："
					;
		} else if (infomodel.getCatUrl() != null
				&& infomodel.getCatUrl().contains("toutiao")) {
			shareContent_common = "我刚刚在好价汇上发现这篇攻略文章，一起涨姿势吧：";
			shareContent_weibo = "#好价汇# 我刚刚在 @好价汇 上发现这篇攻略文章，一起涨姿势吧 ："
					;
		} else if (infomodel.getCatUrl() != null
				&& infomodel.getCatUrl().contains("cuxiao")) {
			shareContent_common = "我刚刚在好价汇上发现这个促销活动，一起剁手吧：";
			shareContent_weibo = "#好价汇# 我刚刚在 @好价汇 上发现这个促销活动，一起剁手吧 ："
					;
		} else {
			shareContent_common = "我刚刚在好价汇上发现这款特价商品，一起剁手吧：";
			shareContent_weibo = "#好价汇# 我刚刚在 @好价汇 上发现这款特价商品，一起剁手吧 ："
					;
		}
		iscanshare = true;
	}
	
	private boolean iscanshare = false;
	
	/**
	 * Divides num by sum as doubles and formats the result as a locale percentage. The default
	 * percent format keeps no fraction digits, so 2/3 becomes "67%". A sum of 0 gives "100%"
	 * instead of dividing by zero.
	 */
	private String CaculatePercent(int num, int sum) {
		double result;
		if (sum != 0) {
			try {
				result = Double.parseDouble(num + "") / Double.parseDouble(sum + "");
			} catch (NumberFormatException e1) {
				result = 1;
				e1.printStackTrace();
			}
		} else {
			result = 1;
		}
		NumberFormat nt = NumberFormat.getPercentInstance();
		// 设置百分数精确度
		nt.setMinimumFractionDigits(0);
		return nt.format(result);
	}

	/**
	 * Back first closes an open reply popup. Otherwise it finishes the activity. The method
	 * returns false for every key, including back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (replypw != null && replypw.isShowing()) {
				replypw.dismiss();
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Parses the SDK string field and returns 0 if it cannot be parsed, which sends callers down
	 * their below-14 and 10-or-lower branches.
	 */
	@SuppressWarnings("deprecation")
	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		return version;
	}

	class GestureDetectorListener implements
			GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		/**
		 * A fling counts when it moves more than 120 pixels horizontally at more than 1000 pixels
		 * per second, with less than 120 pixels of vertical drift. For example, a swipe from x 100
		 * to x 300 calls flingleft, which finishes the screen, while a fling in the other
		 * direction calls flingRight, which does nothing.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (e1.getX() - e2.getX() > 120
					&& Math.abs(velocityX) > 1000
					&& Math.abs(e1.getY() - e2.getY()) < 120) {
				flingRight();
			} else if (e2.getX() - e1.getX() > 120
					&& Math.abs(velocityX) > 1000
					&& Math.abs(e1.getY() - e2.getY()) < 120) {
				flingleft();
			}
			return true;
		}

		private void flingleft() {
			finish();
		}

		private void flingRight() {

		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gd.onTouchEvent(event);
	}

	/**
	 * Every touch anywhere first closes the reply popup, then goes through the gesture detector
	 * before normal dispatch, so the swipe to close also works over child views that consume
	 * touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (replypw != null && replypw.isShowing()) {
			replypw.dismiss();
		}
		gd.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Drives the round progress bar from the download of the main image, then fades the image in
	 * instead of letting the library set it.
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
			if(uri.equals("")){
				round_pb.setVisibility(View.GONE);
			}
			// Progress is computed as a whole percentage; for example, 50000 of 200000 bytes gives
			// 25.
			round_pb.setProgress((int) (100 * current / total));
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			fadeInDisplay(container,bitmap);
			round_pb.setProgress(100);
			round_pb.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Cross-fades from the shared transparent drawable to the bitmap over 500 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable =
                new TransitionDrawable(new Drawable[]{
                        TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap)
                });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }
	
	/**
	 * When the screen was opened from a push and AppManager holds no MainActivity, the main screen
	 * is started so that leaving the detail does not leave the app. In every case the activity is
	 * then removed from AppManager's list.
	 */
	@Override
	public void finish() {
		super.finish();
		if(appmanager.getActivity(MainActivity.class) == null && isfrompush){
			Intent i = new Intent(this,MainActivity.class);
			startActivity(i);
		}
		appmanager.finishActivity(this);
	}
}
