/*
 * Search entry screen that shows past search terms kept in the cache under "search_history", lets
 * the user type a keyword and search with the button or Enter, or tap a past term. Each search
 * puts the keyword in the application object and an Intent extra, starts SearchActivity, and then
 * records the term at the front of the cached list unless it is already there. The clear button
 * deletes the cache entry and empties the shown list. The activity registers with AppManager on
 * creation and finishes through it on back.
 */
package com.miremex.tmallgouwu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miremex.library.ACache;
import com.miremex.library.widget.MyScrollListView;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.app.AppManager;
import com.miremex.tmallgouwu.util.ApplicationUtil;

import java.util.ArrayList;

public class SearchBaseActivity extends Activity
{
	private MyScrollListView listview;
	private Button clearbn;
	private TextView historyContent;
	/**
	 * Same list the adapter reads through its methods; null until a term has been stored, and
	 * replaced by a fresh cache read each time addkeyWord runs.
	 */
	private ArrayList<String> historyList;
	private SearchAdapter adapter;
	private AppManager appmanager=AppManager.getAppManager();
	private AutoCompleteTextView keyWord;
	private ImageView backbn;
	private ApplicationUtil appUtil;
	private ImageView searchbn;
	private ACache cache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_basesearch);
		// Views must be looked up first, because initData sets the adapter on the list view and
		// setListener attaches handlers to the buttons.
		initViewID();
		initData();
		setListener();
		
		appmanager.addActivity(this);
	}

	private void initViewID()
	{
		listview=(MyScrollListView) findViewById(R.id.search_history_listview);
		clearbn=(Button) findViewById(R.id.clearbn_search_history);
		backbn=(ImageView) findViewById(R.id.back_bn_searchbase);
		searchbn=(ImageView) findViewById(R.id.search_bn_searchbase);
		keyWord=(AutoCompleteTextView) findViewById(R.id.search_et_searchbase);
	}
	
	private void initData()
	{
		appUtil=(ApplicationUtil) getApplication();
		cache= ACache.get(getApplicationContext());
		
		// Null when nothing has been stored, in which case the clear button keeps the visibility
		// it has in the layout.
		historyList=(ArrayList<String>) cache.getAsObject("search_history");
		adapter=new SearchAdapter();
		listview.setAdapter(adapter);
		if(historyList!=null)
		{
			clearbn.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Rereads the cached list so the in-memory copy matches the cache before adding. An empty
	 * string is ignored, and a term already present leaves the list as it was, so repeat searches
	 * are not moved up. Example: with [b, a] cached, searching "a" changes nothing and searching
	 * "c" gives [c, b, a].
	 */
	private void addkeyWord(String keyword)
	{
		if(keyword.equals(""))
		{
			return;
		}
		historyList=(ArrayList<String>) cache.getAsObject("search_history");
        
		if(historyList!=null&&historyList.contains(keyword)==false)
		{
			historyList.add(0, keyWord.getText().toString());
			cache.put("search_history", historyList);
		}
		else if(historyList==null)
		{
			historyList=new ArrayList<String>();
			historyList.add(0, keyWord.getText().toString());
			cache.put("search_history", historyList);
		}
		
	}
	
	private void setListener()
	{
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The row position indexes historyList directly, which matches how the adapter
				// fills its rows.
				startNextActivity(historyList.get(position));

			}
		});
		
		// One listener class serves all three buttons, telling them apart by view id, and also
		// handles keys typed in the text field.
		backbn.setOnClickListener(new SearchOnClickListener());
		searchbn.setOnClickListener(new SearchOnClickListener());
		clearbn.setOnClickListener(new SearchOnClickListener());
		keyWord.setOnKeyListener(new SearchOnClickListener());
	}
	
	private void startNextActivity(String keyword)
	{
		Bundle bundle=new Bundle();
		bundle.putString("keyword", keyword);		
		Intent intent=new Intent(SearchBaseActivity.this,SearchActivity.class);
		intent.putExtras(bundle);		
		// The keyword also goes into the application object; SearchViewDiscoverFragment reads it
		// from there rather than from the Intent.
		appUtil.setSearchKeyWord(keyword);
		startActivity(intent);	
	}
	
	
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// History may have grown while SearchActivity was shown, so the list is redrawn on return
    	// and the clear button is shown once there is at least one term.
    	if(adapter!=null)
    	{
	      adapter.notifyDataSetChanged();
	      if(historyList!=null&&historyList.size()>0)
	      {
	    	  clearbn.setVisibility(View.VISIBLE);
	      }
    	}
    }
    

	class SearchAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// A null history counts as zero rows, so an empty history shows an empty list.
			return historyList==null?0:historyList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return historyList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			 // A new row is inflated for every call; convertView is not reused.
			 View view_new = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_search_history_listview, null);
			 historyContent=(TextView) view_new.findViewById(R.id.content_item_search_history_listview);
			 historyContent.setText(historyList.get(position));
			 return view_new;
			 
		}
		
	}

	class SearchOnClickListener implements View.OnClickListener,View.OnKeyListener
	{

		@Override
		public void onClick(View v)
		{
               if(v.getId()==R.id.back_bn_searchbase)
               {
            	   appmanager.finishActivity(SearchBaseActivity.this);
               }
              else if(v.getId()==R.id.search_bn_searchbase)
              {
            	  // Whitespace-only input is ignored, but the untrimmed text is what is searched
            	  // and stored.
            	  if(!keyWord.getText().toString().trim().equals(""))
            	  {
            		  startNextActivity(keyWord.getText().toString());
            		  addkeyWord(keyWord.getText().toString());
            	  }
              }
              else if(v.getId()==R.id.clearbn_search_history)
              {
              	// The cache entry and the in-memory list are both emptied so the list stays empty
              	// after onResume redraws it.
              	cache.remove("search_history");
            	   historyList.clear();
            	   adapter.notifyDataSetChanged();
            	   clearbn.setVisibility(View.GONE);
              }
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// Only Enter's key-down searches, so one press opens the results once. Returning false
			// leaves the event to the text field.
			if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN)
			{
		        	// The soft keyboard is hidden before the results screen opens.
		        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    	  	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
		  
		             InputMethodManager.HIDE_NOT_ALWAYS);

		            if(!keyWord.getText().toString().trim().equals(""))
		            {
		         	   startNextActivity(keyWord.getText().toString());
		         	   addkeyWord(keyWord.getText().toString());
		            }
			}			
			return false;
		}
		
	}
     
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) 
     {  
       
         if (keyCode == KeyEvent.KEYCODE_BACK) 
         {
        	appmanager.finishActivity(SearchBaseActivity.this);
        	
         }
         
         // Returning false for every key leaves the event unhandled, so the framework still
         // applies its default handling.
         return false;  
     }
     
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
      
    
}
