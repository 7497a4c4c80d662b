/*
 * Lists the user's coupons in a pull-to-refresh list paged 20 at a time, and opens a detail screen
 * for a chosen coupon. A header refresh calls refresh() for page 1, and reaching the list end
 * calls loadmore(). AppDataHelper answers each request with a code on the handler, which replaces
 * or extends infolist and sets the empty, error and footer states. Tapping a row opens a two-item
 * menu that either shows the stored code and password at once or fetches the gift detail behind a
 * progress dialog. Both paths start ShowUserQuanDialogActivity with content and mall address
 * extras.
 */
package com.miremex.tmallgouwu.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miremex.library.AppDataHelper;
import com.miremex.library.BitmapHelp;
import com.miremex.library.DebugUtil;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.UserDataUtil;
import com.miremex.library.model.QuanModel;
import com.miremex.library.model.UserExChangeModel;
import com.miremex.library.widget.MyListView;
import com.miremex.library.widget.PullToRefreshView;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.UserQuanAdapter;
import com.miremex.tmallgouwu.util.UIHelper;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/*
 * 优惠劵界面
 */
public class UserQuanActivity extends BackBnBaseActivity
{
	private ArrayList<UserExChangeModel> infolist;
	private ArrayList<UserExChangeModel> tempinfolist;
	private UserQuanAdapter adapter;
	private MyListView listview;
	private RelativeLayout neterror_layout;
	private TextView noquantips;
	private PullToRefreshView pulltoRefreshview;
	private BitmapUtils bitmapUtils;
	/**
	 * 1-based page number. refresh() sets it to 1, and loadmore() increments it before each
	 * request; a failed load more takes it back.
	 */
	private int pageIndex;
	private int pageSize = 20;
	private AppDataHelper appDataHelper;
	private UserDataUtil userDataUtil;
	/**
	 * Sent unchanged, together with the literal "1", in every list query made by refresh() and
	 * loadmore().
	 */
	private String giftId = "0";
	private String giftType = "1";
	/**
	 * True until the first successful refresh; only while it is true does a refresh timeout show
	 * the network-error layout.
	 */
	private boolean isfirsttime = true;
	private final String TAG = "UserQuanActivity";
	/**
	 * Created by showPGDialog() and dismissed when the gift detail reply or its timeout arrives.
	 */
	private ProgressDialog pgdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.main_userquan);
		// 初始化bitmap
		this.bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		// Rows show a transparent placeholder while loading and a default image on failure.
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
		this.bitmapUtils.configDefaultLoadingImage(R.color.transcolor);// 默认透明色
		this.bitmapUtils.configDefaultLoadFailedImage(R.drawable.scrollerviewdefaultimage);
		this.bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Views are bound before listeners are attached. setListener() runs before initData() so
		// the refresh listener is in place when initData() starts the first header refresh with
		// appDataHelper and userDataUtil already set.
		initViewID();
		setListener();
		initData();
	}

	private void initViewID()
	{
		pulltoRefreshview = (PullToRefreshView) findViewById(R.id.pull_refresh_view_userquan);
		listview = (MyListView) findViewById(R.id.listview_userquan);
		noquantips = (TextView) findViewById(R.id.no_quan_tv);
		neterror_layout = (RelativeLayout) findViewById(R.id.neterror_iv_userquan_layout);
		setTitle("优惠券");
	}

	private void initData()
	{
		this.appDataHelper = AppDataHelper.getAppDataHelper(getApplicationContext());
		this.userDataUtil = new UserDataUtil(getApplicationContext());
		this.pulltoRefreshview.headerRefreshing();
	}

	private void setListener()
	{
		pulltoRefreshview.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
		{
			@Override
			public void onHeaderRefresh(PullToRefreshView view)
			{
				DebugUtil.i(TAG, "onHeaderRefresh");
				refresh();
			}
		});
		listview.setOnLoadingListener(new MyListView.OnLoadingListener()
		{
			@Override
			public void onLoading(MyListView view)
			{
				loadmore();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A tap on the footer loading row is ignored; every other row opens the menu with
				// its list position.
				if (view.getId() == listview.getFootView().getId()){
					// 点击的是底部加载栏
				} else {
					showItemDialog(position);
				}
			}
		});
		neterror_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Retries from the first page; refresh() hides this layout again when it runs.
				pulltoRefreshview.headerRefreshing();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case StaticDataUtil.REFRESHUSEREXCHANGESUCCESS:
				DebugUtil.i(TAG, "REFRESHUSEREXCHANGESUCCESS");
				tempinfolist=(ArrayList<UserExChangeModel>) msg.obj;
				infolist=tempinfolist;
				// Each successful refresh builds a new adapter over the new list instead of
				// reusing the old one.
				adapter=new UserQuanAdapter(getApplicationContext(), infolist, bitmapUtils);
				listview.setAdapter(adapter);
				isfirsttime=false;
				listview.onLoadingComplete();
				break;
			case StaticDataUtil.REFRESHUSEREXCHANGETIMEOUT:
				DebugUtil.i(TAG, "REFRESHUSEREXCHANGETIMEOUT");
				if(isfirsttime){
					neterror_layout.setVisibility(View.VISIBLE);
				}
				break;
			// Appends to infolist and notifies the adapter, so it relies on a refresh having
			// set both first.
			case StaticDataUtil.LOADMOREUSEREXCHANGESUCCESS:
				tempinfolist=(ArrayList<UserExChangeModel>) msg.obj;
				infolist.addAll(tempinfolist);
				adapter.notifyDataSetChanged();
				listview.onLoadingComplete();
				break;
			case StaticDataUtil.LOADMOREUSEREXCHANGETIMEOUT:
				UIHelper.showToast(getApplicationContext(), "貌似网络不给力", Toast.LENGTH_SHORT);
				// Undoes loadmore()'s increment so the next try asks for the same page. For
				// example, a failed request for page 3 leaves pageIndex at 2.
				pageIndex--;
				listview.onLoadingFaild();
				break;
			case StaticDataUtil.LOADMOREUSEREXCHANGENULL:
				listview.onLoadingNoMore();
				break;
			case StaticDataUtil.GETGIFTDETAILSUCCESS:
				QuanModel quanmodel = (QuanModel) msg.obj;
				String content="使用说明：\n"+quanmodel.getGiftContent();
				// The reply's mall path is placed between a fixed base address and a trailing
				// slash, so a path "abc" ends as "/mall/abc/".
				String mallurl="http://go.coupons.example/mall/"+quanmodel.getMallUrl()+"/";
				Intent i = new Intent(UserQuanActivity.this, ShowUserQuanDialogActivity.class);
				i.putExtra("content", content);
				i.putExtra("mallurl", mallurl);
				startActivity(i);
				pgdialog.dismiss();
				break;
			case StaticDataUtil.GETGIFTDETAILTIMEOUT:
				UIHelper.showToast(getApplicationContext(), "网络不给力", Toast.LENGTH_LONG);
				pgdialog.dismiss();
				break;
			case StaticDataUtil.REFRESHUSEREXCHANGENULL:
				noquantips.setVisibility(View.VISIBLE);
				break;
			}
			// Runs after every code, so the header leaves its refreshing state on any reply,
			// including load more and gift detail replies.
			pulltoRefreshview.onHeaderRefreshComplete();
		}
	};
	
	private void refresh()
	{
		// Clears the empty and error views left by an earlier reply before sending the new
		// request.
		noquantips.setVisibility(View.GONE);
		neterror_layout.setVisibility(View.GONE);
		pageIndex=1;
		appDataHelper.getRefreshUserExChangeListQuery(pageIndex, pageSize, userDataUtil.getUserID(), giftId, giftType, "1", handler);
	}

	private void loadmore()
	{
		pageIndex++;
		appDataHelper.getLoadMoreUserExChangeListQuery(pageIndex, pageSize, userDataUtil.getUserID(), giftId, giftType, "1", handler);
	}
	/**
	 * Option 0 shows the stored code and password; option 1 requests the gift detail, which comes
	 * back as GETGIFTDETAILSUCCESS or GETGIFTDETAILTIMEOUT.
	 */
	public void showItemDialog(final int position)
	{
		DebugUtil.i(TAG, "showItemDialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.quandialog_menu, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0:
					String CouponCode="券码："+infolist.get(position).getCouponCode();
					String CouponPwd="";
					String mallurl="http://go.coupons.example/mall/"+infolist.get(position).getMallUrl()+"/";
					// The password line is added only when the stored password is not the empty
					// string. So a coupon with code "X1" and no password shows just "券码：X1".
					if(!"".equals(infolist.get(position).getCouponPwd()))
					{
						CouponPwd="\n密码："+infolist.get(position).getCouponPwd();
					}
					String content=CouponCode+CouponPwd;
					Intent i = new Intent(UserQuanActivity.this, ShowUserQuanDialogActivity.class);
					i.putExtra("content", content);
					i.putExtra("mallurl", mallurl);
					i.putExtra("CouponCode", infolist.get(position).getCouponCode());
					i.putExtra("CouponPwd", infolist.get(position).getCouponPwd());
					startActivity(i);
					break;
				case 1:
					showPGDialog();
					// The progress dialog is shown first so the reply handler has a dialog to
					// dismiss.
					appDataHelper.getGiftDetail(infolist.get(position).getGiftID(), "", "1", handler);
					break;
				default:
					break;
				}
				// Closes the menu after either option; any other index does nothing else.
				dialog.cancel();
			}
		});
		AlertDialog mydialog = builder.create();
		mydialog.show();
	}

	public void showPGDialog()
	{
		// Builds a new dialog for each request; the field keeps the latest one for the detail reply to
		// dismiss.
		pgdialog = new ProgressDialog(UserQuanActivity.this);
		pgdialog.setMessage("努力加载中...");
		pgdialog.show();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
