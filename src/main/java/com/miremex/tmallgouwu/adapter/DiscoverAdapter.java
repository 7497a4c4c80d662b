/*
 * Fills each row of a list from an InfoListModel item: title, mall name and price are shown as
 * parsed HTML, the remaining fields as plain text, and the main image loads through the shared
 * BitmapUtils. The constructor checks the active network once, and getView uses that result with
 * the ConfigUtil setting to pick between the main image URL and a "_small" variant.
 */
package com.miremex.tmallgouwu.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miremex.library.ConfigUtil;
import com.miremex.library.CustomBitmapLoadCallBack;
import com.miremex.library.model.InfoListModel;
import com.miremex.tmallgouwu.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class DiscoverAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private ArrayList<InfoListModel> item;
	BitmapUtils bitmapUtils;
	ConfigUtil config;
	ConnectivityManager connectMgr;
	NetworkInfo info;
	/**
	 * Set only in the constructor, so a network change after the adapter is built does not change
	 * which image URL is chosen.
	 */
	private boolean isWifi = false;
	public DiscoverAdapter(Context c,ArrayList<InfoListModel> list,BitmapUtils bitmapUtils){
		layoutInflater = LayoutInflater.from(c);
		item = list;
		this.bitmapUtils = bitmapUtils;
		config = new ConfigUtil(c);
		connectMgr = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo can return null with no connection; the null check below then
		// treats the device as off Wi-Fi.
		info = connectMgr.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			isWifi = true;
		} else {
			isWifi = false;
		}
	}
	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return item != null?item.size():0;
	}

	@Override
	public Object getItem(int position) {
		return item.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setisbusy(boolean isbusy){
		
	}
	
	public void freebitmap(){
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches the row's views only for new rows; recycled rows reuse the holder
		// stored as the view's tag.
		if(convertView==null){
				convertView = layoutInflater.inflate(R.layout.item_discover_multilistview, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.title_discoverlist);
				holder.source = (TextView)convertView.findViewById(R.id.source_discoverlist);
				holder.price = (TextView)convertView.findViewById(R.id.price_discoverlist);
				holder.commentcount = (TextView)convertView.findViewById(R.id.commentcount_discoverlist);
				holder.imageView = (ImageView)convertView.findViewById(R.id.img_discoverlist);
				holder.time = (TextView)convertView.findViewById(R.id.time_discoverlist);
				convertView.setTag(holder);
				
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		InfoListModel info = item.get(position);
		try{
			Integer.parseInt(info.getInfoID());
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// newimgurl starts as the main image, so it stays unchanged unless the small-image rule
		// below rewrites it.
		String imageUrl = info.getMainImage(),newimgurl = imageUrl;
		if(imageUrl != null && !"".equals(imageUrl)){
			try {
				// The smaller image is used only off Wi-Fi, only when the config option asks
				// for it and only when the file name has an extension.
				if(!isWifi && config.getIsSmallImage() && imageUrl.lastIndexOf(".")>imageUrl.lastIndexOf("/")){
					// Inserts "_small" before the last dot, e.g. "a/b.jpg" becomes
					// "a/b_small.jpg".
					newimgurl=imageUrl.substring(0, imageUrl.lastIndexOf("."))+"_small"+imageUrl.substring(imageUrl.lastIndexOf("."));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			// Tags the ImageView with the URL actually requested.
			holder.imageView.setTag(newimgurl);
			bitmapUtils.display(holder.imageView, newimgurl,new CustomBitmapLoadCallBack());
		}else{
			// An empty or null URL paints the view white, which also clears any image left on a
			// recycled row.
			holder.imageView.setImageResource(android.R.color.white);
		}
		holder.title.setText(Html.fromHtml(info.getInfoTitle()));
		holder.source.setText(Html.fromHtml(info.getMallName()));
		holder.price.setText(Html.fromHtml(info.getCommodityPrice()));
		holder.commentcount.setText(info.getIsGood());
		holder.time.setText(info.getInfoTime());
		return convertView;
	}
	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	public static class ViewHolder{
		public TextView title;
		public TextView source;
		public TextView time;
		public TextView price;
		public TextView commentcount;
		public ImageView imageView;
		
	}
}
