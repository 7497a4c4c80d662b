/*
 * Shows one coupon's details and lets a logged-in user claim it. onCreate binds the views,
 * requests the detail for the giftID extra and wires the buttons. Every network reply comes back
 * to the shared handler, which fills the views, keeps the QuanModel in quanModel and handles claim
 * results. A claim runs from the submit click to the confirmation dialog, then doExchange, which
 * sends the request and shows a progress dialog, and ends in GETQUANSUCCESS or GETQUANTIMEOUT. The
 * submit listener and doExchange both read quanModel, so they expect the detail reply to have
 * arrived.
 */
package com.miremex.tmallgouwu.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.miremex.library.AppDataHelper;
import com.miremex.library.BitmapHelp;
import com.miremex.library.DebugUtil;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.UserDataUtil;
import com.miremex.library.model.ApplyQuanModel;
import com.miremex.library.model.QuanModel;
import com.miremex.library.widget.MyProgressDialog;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.util.UIHelper;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 优惠券详情页
 */
@SuppressLint("ResourceAsColor")
public class QuanDetailActivity extends Activity{
	
	private final String TAG = "QuanDetailActivity";
	private ImageView backbn;
	private TextView bartitle;
	private TextView name_quan;
	/**
	 * Filled by bitmapUtils from the gift image URL in GETGIFTDETAILSUCCESS.
	 */
	private ImageView img_quan;
	private TextView discount_quan;
	private TextView endtime_quan;
	private TextView count_quan;
	private TextView content_quan;
	private Button submit_quan;
	private TextView reduce_quan;
	private TextView userscoreandgold_quan;
	private ScrollView quan_scrollview;
	private RelativeLayout loading_layout;
	private LinearLayout neterror_layout;
	private AppDataHelper appDataHelper;
	private UserDataUtil userDateUtil;
	private BitmapUtils bitmapUtils;
	private QuanModel quanModel;
	private MyProgressDialog pgdialog;
	/**
	 * Failure text chosen in the GETQUANSUCCESS failure branch just before showFailedDialog reads
	 * it; it starts as the generic failure message and may be replaced by a score or gold
	 * shortage.
	 */
	private String faildtext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_quandetail);
		// Views are bound first because initData writes the title and setListener attaches to the
		// buttons and the error layout.
		initViewID();
		initData();
		setListener();
	}
	
	private void initViewID() {
		bartitle = (TextView) findViewById(R.id.title_web);
		name_quan = (TextView) findViewById(R.id.name_quandetail);
		img_quan = (ImageView) findViewById(R.id.img_quandetail);
		backbn  = (ImageView) findViewById(R.id.back_review_iv);
		discount_quan = (TextView) findViewById(R.id.discount_quandetail);
		endtime_quan = (TextView) findViewById(R.id.endtime_quandetail);
		count_quan = (TextView) findViewById(R.id.count_quandetail);
		content_quan = (TextView) findViewById(R.id.content_quandetail);
		submit_quan = (Button) findViewById(R.id.submit_quandetail);
		reduce_quan = (TextView) findViewById(R.id.reduce_quandetail);
		userscoreandgold_quan = (TextView) findViewById(R.id.userscoreandgold_quandetail);
		quan_scrollview = (ScrollView) findViewById(R.id.quan_scrollview);
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
		neterror_layout = (LinearLayout) findViewById(R.id.neterror_iv_quandetail);
		
		
		
	}

	private void initData() {
		bartitle.setText("优惠券详情");
		appDataHelper = AppDataHelper.getAppDataHelper(getApplicationContext());
		Bundle extras = getIntent().getExtras();  
		String giftID = extras.getString("giftID");
		// The request goes out before bitmapUtils and userDateUtil are set, and the reply handling
		// uses both. handler was created on the main thread, so a reply delivered through it is
		// processed only after onCreate returns.
		appDataHelper.getGiftDetail(giftID, "", "1", handler);
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		// While loading, the image shows a transparent colour; on failure it shows a default
		// drawable. RGB_565 uses two bytes per pixel instead of four by dropping alpha.
		bitmapUtils.configDefaultLoadingImage(R.color.transcolor);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.scrollerviewdefaultimage);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		userDateUtil = new UserDataUtil(getApplicationContext());
		
	}

	private void setListener() {
		backbn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		submit_quan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Status 1 is the only value that opens the confirmation. Status 2 means sold out,
				// 3 means expired, and any other value is reported as paused. A logged-out user
				// gets a toast and is sent to LoginActivity, and onResume redraws the balance on
				// return.
				if(userDateUtil.getLoginState()){
					if(quanModel.getGiftStatus()==1) {
						showExchangeDialog();
					}else if(quanModel.getGiftStatus()==2){
						UIHelper.showToast(getApplicationContext(), "对不起，优惠券已兑换完", Toast.LENGTH_SHORT);	
					}else if(quanModel.getGiftStatus()==3){
						UIHelper.showToast(getApplicationContext(), "对不起，优惠券已过期", Toast.LENGTH_SHORT);	
					}else {
						UIHelper.showToast(getApplicationContext(), "对不起，优惠券已暂停领取", Toast.LENGTH_SHORT);	
					}
				}else {
					UIHelper.showToast(getApplicationContext(), "登陆后，即可领取优惠券", Toast.LENGTH_LONG);
					startActivity(new Intent(QuanDetailActivity.this, LoginActivity.class));
				}
			}
		});
		
		neterror_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry reuses the original giftID; the error layout stays visible until
				// GETGIFTDETAILSUCCESS arrives.
				loading_layout.setVisibility(View.VISIBLE);
				Bundle extras = getIntent().getExtras();  
				String giftID = extras.getString("giftID");
				appDataHelper.getGiftDetail(giftID, "", "1", handler);
			}
		});
		
	}
	
	
	/**
	 * Message codes handled here: LOGINSUCCESS redraws score and gold, GETGIFTDETAILSUCCESS
	 * delivers the coupon detail, GETGIFTDETAILTIMEOUT is a detail network error, GETQUANSUCCESS
	 * delivers the claim result, GETQUANTIMEOUT is a claim timeout.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case StaticDataUtil.LOGINSUCCESS:
				String usersagText = "您的积分：<font color=\"red\">"+userDateUtil.getScore()+"</font>&nbsp;&nbsp;金币：<font color=\"red\">"+userDateUtil.getGold()+"</font>";
				userscoreandgold_quan.setText(Html.fromHtml(usersagText));
				break;
			case StaticDataUtil.GETGIFTDETAILSUCCESS:
				//优惠券详情
				quanModel = (QuanModel) msg.obj;
				// Only statuses 2 and 3 grey out and disable the button. For any other status the
				// button keeps its layout look, and a paused gift is caught later by the click
				// handler.
				if(quanModel.getGiftStatus()==2) {
					submit_quan.setText("已兑换完");
					submit_quan.setBackgroundColor(getResources().getColor(R.color.deepgrey));
					submit_quan.setClickable(false);
				}else if(quanModel.getGiftStatus()==3){
					submit_quan.setText("已过期");
					submit_quan.setBackgroundColor(getResources().getColor(R.color.deepgrey));
					submit_quan.setClickable(false);
				}
				name_quan.setText(quanModel.getGiftName());
				bitmapUtils.display(img_quan, quanModel.getGiftImage());
				String discounts = "优惠额度："+quanModel.getDiscounts();
				discount_quan.setText(discounts);
				String endtime = "有效日期："+quanModel.getEndTime();
				endtime_quan.setText(endtime);
				String giftcount = "剩余券数："+quanModel.getGiftCount()+"张";
				count_quan.setText(giftcount);
				content_quan.setText(Html.fromHtml(quanModel.getGiftContent()));
				// The score cost is shown with a leading minus and the gold cost without one, so
				// costs of 200 and 5 render as -200 and 5.
				String reduce = "积分：<font color=\"red\">-"+quanModel.getReduceScore()+"</font>&nbsp;&nbsp;金币：<font color=\"red\">"+quanModel.getReduceGold()+"</font>";
				reduce_quan.setText(Html.fromHtml(reduce));
				String usersag = "您的积分：<font color=\"red\">"+userDateUtil.getScore()+"</font>&nbsp;&nbsp;金币：<font color=\"red\">"+userDateUtil.getGold()+"</font>";
				userscoreandgold_quan.setText(Html.fromHtml(usersag));
				// Hiding the error layout here is what ends a retry started from neterror_layout.
				loading_layout.setVisibility(View.GONE);
				quan_scrollview.setVisibility(View.VISIBLE);
				neterror_layout.setVisibility(View.GONE);

				break;
			case StaticDataUtil.GETGIFTDETAILTIMEOUT:
				//优惠券详情网络错误
				loading_layout.setVisibility(View.GONE);
				neterror_layout.setVisibility(View.VISIBLE);
				break;
			case StaticDataUtil.GETQUANSUCCESS:
				// pgdialog is created only in showPGDialog, so the claim replies must follow a
				// doExchange request.
				pgdialog.dismiss();
				//优惠券申请
				ApplyQuanModel applyquanModel = (ApplyQuanModel) msg.obj;
				// Success needs status code "0" and a result exactly equal to "True". equals is
				// case-sensitive, so "true" takes the failure branch.
				if(applyquanModel.getStatusCode().equals("0")&&"True".equals(applyquanModel.getResult())){
					UIHelper.showToast(getApplicationContext(), "领取成功！", Toast.LENGTH_SHORT);
					String CouponCode = "券码："+applyquanModel.getCouponCode();
					String CouponPwd = "";
					// The password line is added only for a non-empty password. For code ABC with
					// an empty password, the content is the code line followed directly by the
					// newline and the personal-centre hint.
					if(!"".equals(applyquanModel.getCouponPwd())){
						CouponPwd = "\n密码："+applyquanModel.getCouponPwd(); 
					}
					String content = CouponCode+CouponPwd+"\n" +"您所领取的优惠券可以在个人中心—优惠券查看";
					// The mall address puts quanModel's mall path between a fixed prefix and a
					// trailing slash.
					String mallurl = "http://go.mallsite.example/mall/"+quanModel.getMallUrl()+"/";
					Intent i = new Intent(QuanDetailActivity.this, ShowQuanDialogActivity.class);
					i.putExtra("content", content);
					i.putExtra("mallurl", mallurl);
					i.putExtra("CouponCode", applyquanModel.getCouponCode());
					i.putExtra("CouponPwd", applyquanModel.getCouponPwd());
					QuanDetailActivity.this.startActivity(i);
					// Logs in again with the stored credentials so the account data is reloaded;
					// LOGINSUCCESS redraws score and gold from userDateUtil.
					appDataHelper.login(userDateUtil.getUserName(), userDateUtil.getPassword(), handler);
				} else{
					 faildtext = "对不起，优惠券领取失败";
					 try{
						 // Both balances are parsed before either comparison, so a non-numeric
						 // score or gold keeps the generic message. The gold check runs last and
						 // wins: with costs of 500 score and 20 gold against balances of 300 and
						 // 10, the text ends as the gold shortage.
						 int userscore = Integer.parseInt(userDateUtil.getScore());
						 int usergold = Integer.parseInt(userDateUtil.getGold());
						 if(quanModel.getReduceScore()>userscore){
							 faildtext="对不起，您的积分不足";
						 }
						 if(quanModel.getReduceGold()>usergold){
							 faildtext="对不起，您的金币不足";
						 }
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
					showFailedDialog();
				}
				break;
			case StaticDataUtil.GETQUANTIMEOUT:
				// A claim timeout only logs, toasts and dismisses the progress dialog; the user
				// must press submit again to retry.
				DebugUtil.i(TAG, "GETQUANTIMEOUT");
				UIHelper.showToast(getApplicationContext(), "貌似网络不给力", Toast.LENGTH_LONG);
				pgdialog.dismiss();
				break;

			default:
				break;
			}
			
		};
	};
	
	
	/**
	 * 兑换失败提示框
	 */
	protected void showFailedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The message is read from faildtext when the dialog is built, so it must be set before
		// this call.
		builder.setMessage(faildtext);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new  
            DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
					dialog.dismiss();  
				}  
        });   
		builder.create().show();
		
	}


	/**
	 * 兑换确认框
	 */
	protected void showExchangeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Confirm dismisses the dialog and then calls doExchange; cancel only closes it.
		builder.setMessage("确认领取"+quanModel.getGiftName()+"？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new  
            DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();  
				doExchange();
			}  
        });  
		builder.setNegativeButton("取消", new  
            DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
					dialog.dismiss();  
			}  
        });  
		builder.create().show();
		
	}
	
	private void doExchange() {
		// The status is checked again, so the claim request is sent only for status 1. The other
		// statuses give the same messages as the click handler, without the apology prefix.
		if(quanModel.getGiftStatus()==1) {
			String i_userID =	userDateUtil.getUserID();
			String i_userName = userDateUtil.getUserName();
			String i_nickname = userDateUtil.getUserNickname();
			String i_giftID = quanModel.getGiftID();
			String i_giftName = quanModel.getGiftName();
			String i_discounts = quanModel.getDiscounts();
			String i_startTime = quanModel.getStartTime();
			// The request carries the raw end time, while the page displays the formatted
			// getEndTime value.
			String i_endTime = quanModel.getRawEndTime();
			String i_giftType = quanModel.getGiftType();
			// The numeric costs are turned into strings by concatenation, so a cost of 200 is sent
			// as "200".
			String i_reduceScore = "" + quanModel.getReduceScore();
			String i_reduceGold = "" + quanModel.getReduceGold();
			String i_mallUrl = quanModel.getMallUrl();
			String i_mallName = quanModel.getMallName();
			appDataHelper.getUserExchangeApply(i_userID, i_userName, i_nickname, i_giftID, i_giftName, i_discounts, i_startTime, 
					i_endTime, i_giftType, i_reduceScore, i_reduceGold, i_mallUrl, i_mallName, handler);
			// Shown after the request is sent; the claim replies dismiss it.
			showPGDialog();
		}else if(quanModel.getGiftStatus()==2){
			UIHelper.showToast(getApplicationContext(), "优惠券已兑换完", Toast.LENGTH_SHORT);	
		}else if(quanModel.getGiftStatus()==3){
			UIHelper.showToast(getApplicationContext(), "优惠券已过期", Toast.LENGTH_SHORT);	
		}else {
			UIHelper.showToast(getApplicationContext(), "优惠券已暂停领取", Toast.LENGTH_SHORT);	
		}
		
	}
	
	public void showPGDialog(){
		// Each call builds a new dialog and overwrites pgdialog, so the claim replies dismiss the
		// most recent one.
		pgdialog = new MyProgressDialog(this, "努力执行中...");
		pgdialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics onResume and onPause calls are paired to mark the time this page spends in
		// the foreground.
		MobclickAgent.onResume(this); 
		// This runs on every return to the page, including after LoginActivity. The balance row is
		// shown with fresh values once the user is logged in and hidden otherwise.
		if(userDateUtil.getLoginState()){
			userscoreandgold_quan.setVisibility(View.VISIBLE);
			String usersag = "您的积分：<font color=\"red\">"+userDateUtil.getScore()+"</font>&nbsp;&nbsp;金币：<font color=\"red\">"+userDateUtil.getGold()+"</font>";
			userscoreandgold_quan.setText(Html.fromHtml(usersag));
		}else {
			userscoreandgold_quan.setVisibility(View.GONE);
		}
	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}

}
