/*
 * Drives the user-centre screen: login state, profile figures, the daily check-in button and entry
 * points to other screens. onActivityCreated binds the views and listeners, then a background
 * thread posts INIT after one second. INIT and onResume both re-run the stored login (QQ, Weibo or
 * username/password) through AppDataHelper, handing it the shared handler. The handler turns the
 * result codes into doInLoginsuccess or doInLoginFailed, which fill the profile from UserDataUtil
 * and set the check-in button. Every click goes through one onClick, and screens that need an
 * account open LoginActivity instead while logged out.
 */
package com.miremex.tmallgouwu.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miremex.library.AppDataHelper;
import com.miremex.library.BitmapHelp;
import com.miremex.library.ConfigUtil;
import com.miremex.library.DebugUtil;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.UserDataUtil;
import com.miremex.library.model.CheckInModel;
import com.miremex.library.widget.CircularImage;
import com.miremex.library.widget.MyProgressDialog;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.util.BitmapManager;
import com.miremex.tmallgouwu.util.NotificationUtil;
import com.miremex.tmallgouwu.util.UIHelper;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("ResourceAsColor")
public class CenterFragment extends Fragment implements View.OnClickListener {
    /**
     * Page name passed to MobclickAgent in onResume and onPause, so the two calls bracket the time
     * the page is visible.
     */
    private static final String TAG = "CenterFragment";
    private Button shareapp, feedbackbn, imagesettingbn, loginbn, register,
            checkinbn, logoutbn, cancel_share;
    private RelativeLayout pushconfiglayout, messagelayout, collectlayout,
            postinfolayout, quanlayout;

    private ImageView more_iv, notificationicon, aboutbn;

    private TextView goldtv, ranktv, scorestv;
    private TextView nicknametv, checkindetailtv;
    private CircularImage headimg;

    /**
     * Taken from MainActivity in onCreateView; it is shown whenever the user has no head image URL
     * or is logged out.
     */
    private Drawable defaultheadimg;
    private BitmapUtils bitmapUtils;

    private UserDataUtil userdata;
    private AppDataHelper appDataHelper;

    private LinearLayout nologinlayout, afterlogin_layout;

    private UMSocialService mController;
    private LinearLayout sharetotencentweibo, sharetosina, sharetoweixin,
            sharetomore, sharetocopylink, sharetomoments;

    private ConfigUtil config;

    private MyProgressDialog progressDialog;

    private PopupWindow sharepw;

    private BitmapManager bmpManager;

    /**
     * Text colours for the check-in button, read from MainActivity: deepgrey marks "already
     * checked in" and barcolor marks "can check in".
     */
    private int deepgrey;
    private int barcolor;

    /**
     * These codes are case labels in the same switch as the StaticDataUtil codes, so the compiler
     * rejects any value they share with those codes.
     */
    private final int LOGOUT = 1;
    private final int LOGIN = 2;
    private final int INIT = 3;

    private final String shareContent = "给喜欢网购的同学推荐下『惠购宝』这个App，第一时间更新国内外的优惠信息，购物达人的聚集地，品质生活的风向标。";
    private final String shareUrl = "http://m.shopapp.example/down";

    /**
     * Every network reply and internal state change comes through here on the thread that owns the
     * handler, so view updates happen in one place.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // OAuth and account logins share one success path and one failure path.
            switch (msg.what) {
                case StaticDataUtil.OAUTHLOGINSUCCESS:
                case StaticDataUtil.LOGINSUCCESS:// 登陆成功
                    doInLoginsuccess();// 处理结果
                    break;

                case StaticDataUtil.OAUTHLOGINFAILD:
                case StaticDataUtil.LOGINTIMEOUT:// 登陆失败
                    doInLoginFailed();// 处理结果
                    break;
                // A check-in that times out only closes the progress dialog and shows a toast, so
                // the button stays clickable for a retry.
                case StaticDataUtil.CHECKINTIMEOUT:
                    progressDialog.dismiss();
                    UIHelper.showToast(getActivity(), "貌似网络不给力");
                    break;
                // LOGOUT is posted from the logout button in onClick, which clears the user data
                // before this message is handled.
                case LOGOUT:
                    doInLogout();

                    break;

                case LOGIN:

                    doInLogin();
                    break;

                // INIT comes from the delayed thread in onActivityCreated and picks the login
                // route in a fixed order: not logged in, then QQ, then Weibo, then the stored
                // username and password.
                case INIT:
                    // 如果app未登录 首先设置成未登录状态。
                    if (!userdata.getLoginState()) {
                        doInLogout();
                    } else {
                        if (userdata.getIsQQLogin()) {
                            QQLogin();
                        } else if (userdata.getIsWeiboLogin()) {
                            SinaLogin();
                        } else
                            startinit();
                    }
                    break;
                // The server reports that today's check-in was already done, so the button is
                // locked the same way as after a successful check-in.
                case StaticDataUtil.CHECKINALREADY:
                    progressDialog.dismiss();
                    UIHelper.showToast(getActivity(), "今天已签到");
                    checkinbn.setText("已签到");
                    checkinbn.setClickable(false);
                    checkinbn
                            .setTextColor(getResources().getColor(R.color.deepgrey));
                    break;

                case StaticDataUtil.CHECKINSUCCESS:

                    progressDialog.dismiss();

                    // msg.obj is assumed to be a CheckInModel; the check-in request passed this
                    // handler to AppDataHelper.checkIn.
                    CheckInModel checkinmodel = (CheckInModel) msg.obj;
                    // The gain is the new total minus the stored total. For example, a new score
                    // of 120 and a stored score of 110 give addScore 10, and the report shows 10
                    // points.
                    try {
                        int newScore = Integer
                                .parseInt(checkinmodel.getUserScore());// 新的积分总分
                        int oldScore = Integer.parseInt(userdata.getScore());// 旧的积分总分
                        int addScore = newScore - oldScore; // 签到后增加的积分
                        // If either score fails to parse, the exception skips the score text, the
                        // stored count and the report, but the button below is still locked.
                        scorestv.setText(newScore + "");
                        userdata.setStringValue("checkincount", checkinmodel
                                .getCheckInCount());
                        userdata.setAddScore(addScore);
                        // A gain of zero or less shows no detail line, and the stored add-score
                        // value is still overwritten.
                        if (addScore > 0) {
                            String report = "连续签到<font color=\"red\">"
                                    + checkinmodel.getCheckInCount()
                                    + "</font>天，获得<font color=\"red\">"
                                    + addScore + "</font>积分";
                            checkindetailtv.setVisibility(View.VISIBLE);
                            checkindetailtv.setText(Html.fromHtml(report));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The button is locked whether or not the score parsing succeeded.
                    checkinbn.setText("已签到");
                    checkinbn.setClickable(false);
                    checkinbn
                            .setTextColor(getResources().getColor(R.color.deepgrey));
                    UIHelper.showToast(getActivity(), "签到成功！");

                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast requires the hosting activity to be MainActivity. The "about" button lives in
        // that activity's title bar, which is why onClick also handles title_center_rightBtn.
        MainActivity ma = (MainActivity) getActivity();
        aboutbn = ma.getCenterRightBn();
        defaultheadimg = ma.getDefaultheadimg();

        deepgrey = ma.getDeepgrey();
        barcolor = ma.getBarcolor();

        // Views are looked up later in init() through getView(), which only works after this
        // inflated layout has been returned.
        return inflater.inflate(R.layout.main_center, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // userdata comes from the shared AppDataHelper; onResume builds its own UserDataUtil only
        // if this is still null.
        appDataHelper = AppDataHelper.getAppDataHelper(getActivity());
        userdata = appDataHelper.getUserdataUtil();
        config = new ConfigUtil(getActivity());
        mController = UMServiceFactory.getUMSocialService("com.umeng.share",
                RequestType.SOCIAL);

        // Head images are loaded through this BitmapUtils. RGB_565 uses half the memory of
        // ARGB_8888 per pixel, and failed loads show the default scroller image.
        bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
        bitmapUtils.configDefaultLoadingImage(R.color.transcolor);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.scrollerviewdefaultimage);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

        // 延迟一秒后按登录状态初始化
        new Thread() {
            // The thread only delays; the UI work happens when the handler processes INIT.
            public void run() {
                Message msg = new Message();
                msg.what = INIT;
                try {
                    // If the sleep is interrupted, the catch branch still posts INIT, so the
                    // startup login is never lost, only sent early.
                    sleep(1000);
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    handler.sendMessage(msg);
                }
            }
        }.start();

        // init() must run before setlistener(), since the listeners are attached to the fields
        // that init() fills.
        init();

        setlistener();
    }

    /**
     * QQ一键登陆
     */
    public void QQLogin() {
        // The last argument is passed as an empty string. The result arrives at the handler as
        // OAUTHLOGINSUCCESS or OAUTHLOGINFAILD.
        appDataHelper.OAuthLogin(userdata.getQQUid(), "QQ", "", handler);
    }

    public void SinaLogin() {
        appDataHelper.OAuthLogin(userdata.getWeiboUid(), "SINAWEIBO", "",
                handler);
    }

    /**
     * Logs in with the stored username and password; the handler receives LOGINSUCCESS or
     * LOGINTIMEOUT.
     */
    public void startinit() {

        appDataHelper.login(userdata.getUserName(), userdata.getPassword(),
                handler);
    }

    /**
     * Shows only the logged-in controls; it sets no text, so callers fill the values themselves
     * (see doInLoginsuccess).
     */
    private void doInLogin() {

        nologinlayout.setVisibility(View.GONE);
        afterlogin_layout.setVisibility(View.VISIBLE);
        logoutbn.setVisibility(View.VISIBLE);
        nicknametv.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the nickname, logout button and check-in detail, then resets the values through
     * setvalue.
     */
    private void doInLogout() {
        nologinlayout.setVisibility(View.VISIBLE);
        nicknametv.setVisibility(View.GONE);
        afterlogin_layout.setVisibility(View.VISIBLE);
        logoutbn.setVisibility(View.GONE);
        checkindetailtv.setVisibility(View.GONE);
        // setvalue reads the nickname from userdata, so what it shows depends on whether the data
        // was cleared first.
        setvalue();
    }

    // 显示进度条对话框
    public void showPGDialog() {
        // A new dialog is created for each check-in; the handler dismisses whichever one is
        // current when a check-in reply arrives.
        progressDialog = new MyProgressDialog(getActivity(), "正在签到...");
        progressDialog.show();
    }

    @SuppressLint("ResourceAsColor")
    private void setvalue() {
        // bmpManager is created lazily here and not used elsewhere in this class.
        if (bmpManager == null)
            bmpManager = new BitmapManager();
        headimg.setImageDrawable(defaultheadimg);
        // After logout clears the user data, this falls back to the empty-string default.
        nicknametv.setText(userdata.getStringValue("nickname", ""));
        scorestv.setText("");
        ranktv.setText("");
        goldtv.setText("");

        // Unlocks the check-in button; tapping it while logged out leads to the login screen
        // through onClick.
        checkinbn.setText("签到领积分");
        checkinbn.setTextColor(barcolor);
        checkinbn.setClickable(true);

    }

    /**
     * All lookups go through getView(), so this needs onCreateView to have returned a view, which
     * holds once onActivityCreated runs.
     */
    private void init() {

        feedbackbn = (Button) getView().findViewById(R.id.feedback_bn);
        shareapp = (Button) getView().findViewById(R.id.shareapp_bn);
        imagesettingbn = (Button) getView().findViewById(R.id.imagesetting_bn);
        pushconfiglayout = (RelativeLayout) getView().findViewById(
                R.id.pushsetting_layout);
        messagelayout = (RelativeLayout) getView().findViewById(
                R.id.message_layout_usercenter);
        collectlayout = (RelativeLayout) getView().findViewById(
                R.id.collect_layout_usercenter);
        postinfolayout = (RelativeLayout) getView().findViewById(
                R.id.postinfo_layout);
        loginbn = (Button) getView().findViewById(R.id.login_bn);
        register = (Button) getView().findViewById(R.id.register_bn);
        headimg = (CircularImage) getView().findViewById(R.id.touxiang);

        checkinbn = (Button) getView().findViewById(R.id.checkin_bn);

        nicknametv = (TextView) getView().findViewById(
                R.id.nickname_tv_usercenter);

        scorestv = (TextView) getView().findViewById(R.id.scores_tv);
        ranktv = (TextView) getView().findViewById(R.id.rank_tv);
        goldtv = (TextView) getView().findViewById(R.id.gold_tv);

        logoutbn = (Button) getView().findViewById(R.id.logout_bn);
        nologinlayout = (LinearLayout) getView().findViewById(
                R.id.nologin_layout);
        afterlogin_layout = (LinearLayout) getView().findViewById(
                R.id.afterlogin_layout);

        checkindetailtv = (TextView) getView().findViewById(R.id.checkin_detail);

        quanlayout = (RelativeLayout) getView().findViewById(R.id.quan_layout);

        more_iv = (ImageView) getView().findViewById(R.id.more_center);
        notificationicon = (ImageView) getView().findViewById(
                R.id.notification_center);

        // The share panel is inflated separately from the fragment layout and hosted in a
        // PopupWindow, so its buttons are found on shareview rather than getView().
        View shareview = LayoutInflater.from(getActivity()).inflate(
                R.layout.view_share, null);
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
        cancel_share = (Button) shareview
                .findViewById(R.id.cancel_sharelayout);
        // The popup is built once here and reused; onClick dismisses it before handling any click.
        initsharepop(shareview);
    }

    /**
     * Every clickable view uses this fragment as its listener, so onClick tells them apart by view
     * id.
     */
    private void setlistener() {
        pushconfiglayout.setOnClickListener(this);
        loginbn.setOnClickListener(this);
        register.setOnClickListener(this);
        messagelayout.setOnClickListener(this);
        collectlayout.setOnClickListener(this);
        postinfolayout.setOnClickListener(this);
        checkinbn.setOnClickListener(this);
        logoutbn.setOnClickListener(this);
        // aboutbn belongs to MainActivity's title bar, so this fragment handles a click on a view
        // outside its own layout.
        aboutbn.setOnClickListener(this);
        quanlayout.setOnClickListener(this);

        more_iv.setOnClickListener(this);

        imagesettingbn.setOnClickListener(this);
        shareapp.setOnClickListener(this);
        sharetotencentweibo.setOnClickListener(this);
        sharetosina.setOnClickListener(this);
        sharetoweixin.setOnClickListener(this);
        sharetomoments.setOnClickListener(this);
        sharetomore.setOnClickListener(this);
        sharetocopylink.setOnClickListener(this);
        cancel_share.setOnClickListener(this);

        feedbackbn.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        // The new-version dot is recomputed each time the page becomes visible, so it hides again
        // once no update is pending.
        if (NotificationUtil.hasNewVersion(this.getActivity())) {
            notificationicon.setVisibility(View.VISIBLE);
        }else{
            notificationicon.setVisibility(View.GONE);
        }

        MobclickAgent.onPageStart(TAG);// 统计页面
        // Guards against onResume running before userdata has been assigned.
        if(userdata == null)
        	userdata = new UserDataUtil(getActivity());
        // This repeats the INIT logic but switches to the logged-in layout at once, before the
        // login reply arrives; the reply handler then fills the values.
        if (!userdata.getLoginState()) {
            doInLogout();
        } else {
            if (userdata.getIsQQLogin()) {
                QQLogin();
                doInLogin();
            } else if (userdata.getIsWeiboLogin()) {
                SinaLogin();
                doInLogin();
            } else {

                startinit();
                doInLogin();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page-time span that onResume opened with the same TAG.
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Takes the share panel view from init and makes it full width and as tall as its content.
     */
    public void initsharepop(View view) {
        // A background is set so outside touches can dismiss the popup on older Android releases.
        sharepw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background is set before outside-touch dismissal is turned on, so touches outside
        // the popup close it.
        sharepw.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        sharepw.setOutsideTouchable(true);
        sharepw.setAnimationStyle(R.style.umeng_socialize_dialog_animations);
        // update() applies the settings made so far to the popup; touchable and focusable are set
        // after it.
        sharepw.update();
        sharepw.setTouchable(true);
        sharepw.setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        // An open share popup is closed on any click, including clicks on its own buttons.
        if (sharepw != null && sharepw.isShowing())
            sharepw.dismiss();

        switch (v.getId()) {
            // 更多
            case R.id.title_center_rightBtn:
                startActivity(new Intent(getActivity(), MoreActivity.class));
                break;
            case R.id.more_center:
                startActivity(new Intent(getActivity(), MoreActivity.class));
                break;
            case R.id.login_bn:
                gotologin();
                break;
            case R.id.checkin_bn:
                // Check-in needs a logged-in user; otherwise the login screen opens. The same
                // check guards collect, post, circle and message screens.
                if (userdata.getLoginState())
                    doCheckIn();
                else
                    gotologin();

                break;
            case R.id.register_bn:
                // 注册按钮
                startActivity(new Intent(getActivity(), RegisterActivity.class));

                break;

            case R.id.collect_layout_usercenter:

                if (userdata.getLoginState())
                    startActivity(new Intent(getActivity(),
                            UserCollectActivity.class));
                else
                    gotologin();

                break;

            case R.id.postinfo_layout: // 发首页（发爆料）

                if (userdata.getLoginState())
                    startActivity(new Intent(getActivity(),
                            PostInfoActivity.class));
                else
                    gotologin();

                break;

            case R.id.quan_layout: // 我发的圈子

                if (userdata.getLoginState())
                    startActivity(new Intent(getActivity(),
                            UserQuanActivity.class));
                else
                    gotologin();

                break;

            case R.id.message_layout_usercenter:

                if (userdata.getLoginState())
                    startActivity(new Intent(getActivity(),
                            UserReViewAndMessageActivty.class));
                else
                    gotologin();

                break;

            case R.id.pushsetting_layout: // 设置，比如推送通知
                startActivity(new Intent(getActivity(), PushConfigActivity.class));

                break;

            case R.id.imagesetting_bn: // 图片显示设置
                startActivity(new Intent(getActivity(), ImageSettingActivity.class));
                break;

            case R.id.shareapp_bn: // 分享APP到第三方
                // Sharing the app goes through the system chooser with a plain-text intent, not
                // through the share popup.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The text is the share blurb followed by a download-address label and the URL, as
                // one string.
                intent.putExtra(Intent.EXTRA_TEXT, shareContent + "下载地址：" + shareUrl);
                startActivity(Intent.createChooser(intent, "选择分享"));
                break;
            case R.id.feedback_bn: // 反馈界面
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;

            case R.id.logout_bn:
                // The stored user data is cleared in both branches; LOGOUT is only posted when a
                // login was recorded. The message runs after onClick returns, so the data is
                // already cleared by then.
                if (userdata.getLoginState()) {
                    Message msg = new Message();
                    msg.what = LOGOUT;
                    handler.sendMessage(msg);
                    userdata.clearUserdate();
                } else {
                    userdata.clearUserdate();
                }

                break;

        }

    }

    private void gotologin() {
        // Starts LoginActivity with request code 10001; onActivityResult only calls the
        // superclass, so the UI picks up the new login in onResume.
        startActivityForResult(new Intent(getActivity(), LoginActivity.class),
                10001);
    }

    private void doCheckIn() {
        // The request runs first and the dialog opens after it. The handler later closes the
        // dialog on CHECKINSUCCESS, CHECKINALREADY or CHECKINTIMEOUT.
        appDataHelper.checkIn(userdata.getUserID(),
                userdata.getUserNameInUserinfo(), handler);
        showPGDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 比较当前签到时间是否是今天

    public boolean isHadCheckInToday(String date) {
        // date must not be null, since split is called on it directly.
        Date now = new Date();
        // The pattern gives today as year/month/day without zero padding, so a stored month
        // written as "03" would not match "3".
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/M/d");

        String nowdate = fmt.format(now);
        // Only the part before the first space is compared, so "Y/M/D hh:mm" reduces to "Y/M/D". A
        // string with no space is compared whole.
        String checkindate = date.split(" ")[0];

        DebugUtil.i("now", nowdate);
        DebugUtil.i("checkindate", checkindate);
        if (nowdate.equals(checkindate)) {
            return true;// 是今天
        }

        return false;
    }

    public void doInLoginsuccess() {

        // Uses the check-in date stored locally in userdata. If it is today, the button is locked
        // and the streak shown; otherwise the button is re-enabled.
        if (isHadCheckInToday(userdata.getCheckindate())) {
            checkinbn.setText("已签到");
            checkinbn.setTextColor(deepgrey);
            checkinbn.setClickable(false);
            // The streak line is only written while the detail view is hidden, so a gain report
            // from CHECKINSUCCESS stays on screen.
            if (checkindetailtv.getVisibility() == View.GONE) {
                String report = "已连续签到<font color=\"red\">"
                        + userdata.getCheckinCount() + "</font>天";
                checkindetailtv.setVisibility(View.VISIBLE);
                checkindetailtv.setText(Html.fromHtml(report));
            }

        } else {
            checkinbn.setText("签到领积分");
            checkinbn.setTextColor(barcolor);
            checkinbn.setClickable(true);

        }

        nicknametv.setText(userdata.getUserNickname());

        ranktv.setText("LV " + userdata.getUserRank());
        scorestv.setText(userdata.getScore());
        goldtv.setText(userdata.getGold());

        // A blank or whitespace-only URL counts as no image, so the default head image is used
        // instead.
        if (userdata.getUserHeadImage() != null
                && !"".equals(userdata.getUserHeadImage().trim()))
            bitmapUtils.display(headimg, userdata.getUserHeadImage());
        else {
            if (defaultheadimg != null)
                headimg.setImageDrawable(defaultheadimg);
        }
        // The layout switches to the logged-in state only after all values are set.
        doInLogin();
    }

    public void doInLoginFailed() {

        // Runs on login failure or timeout but shows the same cached profile as a success, and
        // unlike doInLoginsuccess it always overwrites the streak line.
        if (isHadCheckInToday(userdata.getCheckindate())) {
            checkinbn.setText("已签到");
            checkinbn.setTextColor(deepgrey);
            checkinbn.setClickable(false);
            String report = "已连续签到<font color=\"red\">"
                    + userdata.getCheckinCount() + "</font>天";
            checkindetailtv.setVisibility(View.VISIBLE);
            checkindetailtv.setText(Html.fromHtml(report));

        } else {
            checkinbn.setText("签到领积分");
            checkinbn.setTextColor(barcolor);
            checkinbn.setClickable(true);
        }

        nicknametv.setText(userdata.getUserNickname());

        ranktv.setText("LV " + userdata.getUserRank());
        scorestv.setText(userdata.getScore());
        goldtv.setText(userdata.getGold());

        if (userdata.getUserHeadImage() != null
                && !"".equals(userdata.getUserHeadImage().trim()))
            bitmapUtils.display(headimg, userdata.getUserHeadImage());
        else {
            if (defaultheadimg != null)
                headimg.setImageDrawable(defaultheadimg);
        }
        // A failed login still ends in the logged-in layout, built from the data stored locally.
        doInLogin();
    }

}
