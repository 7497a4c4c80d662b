/*
 * Search results list for the current keyword, loaded in pages through AppDataHelper, which
 * answers by sending messages to this fragment's handler. On creation a background thread waits
 * 500 ms and posts STARTINIT, which starts a pull-to-refresh; each refresh asks for page 1 and
 * builds a new HaitaoAdapter, while reaching the list end asks for the next page and appends it.
 * The handler updates the list, the pull header, the error layout and the empty-result tips
 * according to the message type. infolist is shared by the handler, the row click listener and the
 * scroll-position callback. The keyword comes from the application object and can be replaced
 * through refreshView.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miremex.library.AppDataHelper;
import com.miremex.library.DebugUtil;
import com.miremex.library.StaticDataUtil;
import com.miremex.library.model.InfoListModel;
import com.miremex.library.widget.MyListView;
import com.miremex.library.widget.PullToRefreshView;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.adapter.HaitaoAdapter;
import com.miremex.tmallgouwu.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SearchViewDiscoverFragment extends Fragment implements MyListView.OnPositionChangedListener
{

	/**
	 * Used both as the page name sent to MobclickAgent and as the log tag.
	 */
	private final String TAG="SearchViewHaiTaoFragment";
	private PullToRefreshView pulltorefreshview;
	private MyListView listview;
	private String keyWord;
	private AppDataHelper appDataHelper;
	private HaitaoAdapter adapter;
	private boolean isfirstloading=false;
	/**
	 * One-based page number sent with each request; reset to 1 on every refresh.
	 */
	private int index=1;
	private int pagesize=20;
    /**
     * These fixed filter values are passed unchanged in every refresh and load-more request;
     * infonation is sent as a string.
     */
    private int infoType=2;
	private int homeshow=0;
	private int istop=1;
	private int infonation=0;
	private final int STARTINIT=2;
	/**
	 * Only MallUrl is given a value, in onActivityCreated; the other URL filters stay empty.
	 */
	private String CatUrl="";
	private String BrightUrl="";
	private String MallUrl="";
	private String TagUrl="";
	private String MallUrl_meta="";
	private ArrayList<InfoListModel> infolist;
	private ArrayList<InfoListModel> tempinfolist;
	private final String loadnomore="已加载全部信息";
	private ImageView backtopbn;
	private View foot_view;
	private SearchActivity sa;
	private LinearLayout neterror;
	private TextView tips;
	/**
	 * Needs the view to exist already, since it triggers the pull refresh directly; the new
	 * keyword is used by that refresh and by later page loads.
	 */
	public void refreshView(String _keyWord)
	{
		keyWord=_keyWord;
		pulltorefreshview.headerRefreshing();
	}
	
	public void setKeyWord(String keyWord)
	{
		this.keyWord = keyWord;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		// The adapter stays null until the first successful refresh, so nothing is freed before
		// then.
		if(adapter!=null)
		{
			adapter.freebitmap();
			DebugUtil.i(TAG, "freebitmap");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		DebugUtil.i("SearchViewHaiTaoFragment", "onCreateView");
		return inflater.inflate(R.layout.main_discover, null);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		appDataHelper=AppDataHelper.getAppDataHelper(getActivity());
		MallUrl_meta=appDataHelper.getMallUrl();
		MallUrl=MallUrl_meta;
		// Order matters: init finds the views, setlistener attaches handlers to them, and setvalue
		// reads the footer from the list view and the keyword through the activity.
		init();
		setlistener();
		setvalue();
		new Thread()
		{
			@Override
			public void run() 
			{    
				 Message msg=new Message();
				 msg.what=STARTINIT;
				super.run();
				
				try 
				{
					// The message is sent even when the sleep is interrupted, so the first refresh
					// always starts.
					sleep(500);
					handler.sendMessage(msg);
				} 
				catch (InterruptedException e) 
				{
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void init()
	{
		listview=(MyListView) getView().findViewById(R.id.listview_dis);
		pulltorefreshview=(PullToRefreshView) getView().findViewById(R.id.dis_pull_refresh_view);
		backtopbn=(ImageView) getView().findViewById(R.id.backtop_dis);
		listview.setBacktopbn(backtopbn);
		tips= (TextView) getView().findViewById(R.id.dis_tips_tv);
		neterror=(LinearLayout) getView().findViewById(R.id.neterror_layout_dis);
	}
	
	public void setvalue()
	{
		LayoutInflater inflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept so row clicks on the footer can be recognised and ignored.
		foot_view=listview.getFootView();
		sa=(SearchActivity) getActivity();
	    // Reads the keyword that SearchBaseActivity stored in the application object before
	    // starting SearchActivity.
	    keyWord=sa.getAppUtil().getSearchKeyWord();
		DebugUtil.w(TAG+keyWord, keyWord);	
	}
	
	public void setlistener()
	{
		neterror.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Tapping the error layout hides it and retries with a full refresh.
				neterror.setVisibility(View.GONE);
				pulltorefreshview.headerRefreshing();
			}
		});
		
		listview.setOnPositionChangedListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
                getActivity();
				if (view == foot_view)
				{ // 点击更多信息直接跳过
				} 
				else
				{
					if(infolist!=null&&infolist.size()>0)
					{
					// The click position is used as an index into infolist, so rows must line up
					// with list entries.
					String infoid = infolist.get(position).getInfoID();
					String infotitle = infolist.get(position).getInfoTitle();
					Bundle bundle = new Bundle();
					bundle.putString("infoid", infoid);
					bundle.putString("infotitle", infotitle);
					bundle.putInt("collectcount", 1);
					
					int infotype=infolist.get(position).getInfoType();
					// Only types 1, 2 and 5 get a bar title; for any other type no "bartitle" is
					// put in the bundle.
					if(infotype==1)
					{
						bundle.putString("bartitle", "优惠详情");
					}
					else if(infotype==2)
					{
						bundle.putString("bartitle", "发现详情");
					}
					else if(infotype==5)
					{
						bundle.putString("bartitle", "海淘详情");
					}
					
					Intent i = new Intent(getActivity(),NewDetailActivity.class);
					i.putExtras(bundle);
					startActivity(i);
					
					listview.onLoadingComplete();
					listview.setIsloading(false);
					}
					else
					{
						// Reached when no data has loaded yet; the click only clears the loading
						// flag and shows a toast.
						listview.setIsloading(false);
						UIHelper.ToastMessage(getActivity(), "网络不给力,请刷新重试");
					}
				}

			}
		});

		
		
		//set up listener for the loading more support
		listview.setOnLoadingListener(new MyListView.OnLoadingListener() 
		{
			@Override
			public void onLoading(MyListView myListView)
			{
               // index is advanced before the request. After load more fails, it is taken
               // back, so the next attempt asks for the same page again.
               appDataHelper.getLoadMoreInfoListData(++index, pagesize, infoType, homeshow, istop,CatUrl,BrightUrl,keyWord,MallUrl,TagUrl,infonation+"", handler);
			}
		});
	      
		pulltorefreshview.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() 
		{
			@Override
			public void onHeaderRefresh(PullToRefreshView view)
			{
				tips.setVisibility(View.GONE);
				tips.setVisibility(View.GONE);
				// Loading state is cleared and the page reset before the request, so a load-more
				// cut short by the refresh does not leave the list stuck.
				listview.setIsloading(false);
				listview.onLoadingComplete();
				index=1;
				appDataHelper.getRefreshInfoListData(index, pagesize, infoType, homeshow, istop,CatUrl,BrightUrl,keyWord,MallUrl,TagUrl,infonation+"", handler);
			}
		});
		backtopbn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				listview.setSelection(0);
			}
		});
	}

	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
            case STARTINIT:
            	   // The refresh started here calls onHeaderRefresh, which sends the actual first
            	   // request.
            	   pulltorefreshview.headerRefreshing();
            	break;
			// A refresh brings a new list and a new adapter, so the old list object is dropped rather
			// than cleared.
			case StaticDataUtil.REFRESHSUCCESS:
				     tempinfolist=(ArrayList<InfoListModel>) msg.obj;	
				     infolist=tempinfolist;
				     if(infolist!=null)
				     {
				    	neterror.setVisibility(View.GONE);
				    	// A new adapter is built on each refresh, so the list scrolls back to the
				    	// top.
				    	adapter=new HaitaoAdapter(getActivity(), infolist, sa.getBitmapUtils());
					    listview.setAdapter(adapter);
					    Date date=new Date();//获取当前系统时间
					    DateFormat format= DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT);//初始化日期格式对象
					    String datestr=format.format(date); 
	                    pulltorefreshview.onHeaderRefreshComplete("上次刷新："+datestr);
					    // The list is shown again here because an earlier empty result may have
					    // hidden it.
					    listview.setVisibility(View.VISIBLE);
					    // After one successful load, a later failure shows only a toast and
					    // keeps the list visible instead of the error layout.
					    isfirstloading=true;
					    //infotime set
	                     if(listview.getScrollBarPanel()!=null)
	                     {
	                    	  ((TextView) listview.getScrollBarPanel()).setText(infolist.get(0).getInfoTime().replace(" ", "\n"));
	                     }
				     }
				     // Loading flags are cleared even when msg.obj is null, so the list does not
				     // stay in the loading state.
				     listview.setIsloading(false);
				     listview.onLoadingComplete();
				break;
			case StaticDataUtil.REFRESHTIMEOUT: // refresh failed
				    UIHelper.ToastMessage(getActivity(), "貌似网络不给力");
				    pulltorefreshview.onHeaderRefreshComplete();
				    if(isfirstloading==false)
				    {
				       neterror.setVisibility(View.VISIBLE);
				    }
				    listview.setIsloading(false);
				    listview.onLoadingComplete();
				break;
			case StaticDataUtil.REFRESHNULL: // refresh returned nothing
				    pulltorefreshview.onHeaderRefreshComplete();
				    // An empty result swaps the list for the tips text; the next refresh hides the
				    // tips again.
				    listview.setVisibility(View.GONE);
				    tips.setVisibility(View.VISIBLE);
				    listview.onLoadingComplete();
				break;
			case StaticDataUtil.LOADMORESUCCESS:
					   tempinfolist=(ArrayList<InfoListModel>) msg.obj;
					   infolist.addAll(tempinfolist);
					   // Caps memory use: for example, with pagesize 20 a list of 1020 items has
					   // its first 20 removed, leaving 1000; each remove(0) shifts the remaining
					   // items down.
					   if(infolist!=null&&infolist.size()>1000)
					   {
						   // drop the oldest page
						   for(int i=0;i<pagesize;i++)
						   {
							   infolist.remove(0);
						   }
					   }
					   adapter.notifyDataSetChanged();
					   listview.onLoadingComplete();
					   listview.setIsloading(false);
				break;
			case StaticDataUtil.LOADMORETIMEOUT: // load more failed
				      UIHelper.ToastMessage(getActivity(), "貌似网络不给力");
				      // A failed page load only shows a toast and keeps the items already shown.
				      index--;
				      listview.onLoadingComplete();
					  listview.setIsloading(false);
				break;
			case StaticDataUtil.LOADNOMORE:
				      UIHelper.ToastMessage(getActivity(), loadnomore);
				      // The footer switches to the no-more state; index is not decreased here.
				      listview.onLoadingNoMore();
					  listview.setIsloading(false);
				break;
			default:
				break;
			}

		}
	};


	@Override
	public void onPositionChanged(MyListView listView, int position,View scrollBarPanel)
	{
		// Positions at or beyond the list size leave the label unchanged; infolist must already be
		// set when this is called.
		if(position<infolist.size())
		{
			((TextView) scrollBarPanel).setText(infolist.get(position).getInfoTime().replace(" ", "\n"));
		}
		
	}
}
