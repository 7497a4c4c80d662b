/*
 * Fills each row of a list from an InfoListModel item, with a badge image, title, mall, price, an
 * optional time and a main image. The badge comes from BrightImgManager or a fixed drawable,
 * chosen in a fixed priority order. The time field shows only for short lists. The main image URL
 * may switch to a "_small" variant based on the numeric InfoID, and loads through the shared
 * BitmapUtils.
 */
package com.miremex.tmallgouwu.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miremex.library.CustomBitmapLoadCallBack;
import com.miremex.library.DebugUtil;
import com.miremex.library.model.InfoListModel;
import com.miremex.tmallgouwu.R;
import com.miremex.tmallgouwu.util.BrightImgManager;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class HaitaoAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private ArrayList<InfoListModel> item;
	BitmapUtils bitmapUtils;
    /**
     * Loads the badge images, both for sale status values and for badge URLs.
     */
    private BrightImgManager brightManager;
	public HaitaoAdapter(Context c,ArrayList<InfoListModel> list,BitmapUtils bitmapUtils){
		layoutInflater = LayoutInflater.from(c);
		item = list;
		this.bitmapUtils = bitmapUtils;
		 brightManager = new BrightImgManager(c);
	}
	public void freebitmap(){
		
	}
	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows inflate and cache their views; recycled rows reuse the holder from the tag.
		if(convertView==null){
				convertView = layoutInflater.inflate(R.layout.item_recommendlist, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.title_discoverlist);
				holder.source = (TextView)convertView.findViewById(R.id.source_discoverlist);
				holder.price = (TextView)convertView.findViewById(R.id.price_discoverlist);
				holder.commentcount = (TextView)convertView.findViewById(R.id.commentcount_discoverlist);
				holder.imageView = (ImageView)convertView.findViewById(R.id.img_discoverlist);
				holder.time = (TextView)convertView.findViewById(R.id.time_discoverlist);
				holder.tagimageview = (ImageView)convertView.findViewById(R.id.tag_img);
				convertView.setTag(holder);
				
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		InfoListModel info = item.get(position);
		int salestatus=info.getSaleStatus();
		String brighturl=info.getBrightUrl();
		int isTop = info.getIsTop();
		// Badge priority: a nonzero sale status wins, then isTop equal to 2, then a non-empty
		// badge URL, otherwise a transparent color. Every branch sets the badge, so a recycled row
		// never keeps the previous row's badge.
		if(salestatus!=0)
        {
            brightManager.loadSaleStatuesImg(salestatus, holder.tagimageview);
        }
		else if(isTop==2){
			holder.tagimageview.setImageResource(R.drawable.zhiding);
		}
        else if(brighturl!=null && !"".equals(brighturl)){
            brightManager.loadBrightImg(brighturl, holder.tagimageview);
            DebugUtil.i("tag", brighturl);
        }
        else {
            holder.tagimageview.setImageResource(R.color.transcolor);
        }
		holder.title.setText(Html.fromHtml(info.getInfoTitle()));
		holder.source.setText(Html.fromHtml(info.getMallName()));
		// Whether the time shows depends on the whole list's size, not on the row. With 9 items
		// every row shows its time; at 10 or more, every row hides it.
		if(item.size()<10){
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(info.getInfoTime());
		}else{
			holder.time.setVisibility(View.GONE);
		}
		holder.price.setText(Html.fromHtml(info.getCommodityPrice()));
		holder.commentcount.setText(info.getIsGood());
		// newimgurl starts as the main image, so a NumberFormatException below leaves it
		// unchanged.
		String imageUrl = info.getMainImage(),newimgurl = imageUrl;
		if(imageUrl != null && !"".equals(imageUrl)){
			try {
				// Rows with InfoID 183287 or above use the "_small" image, e.g. "x.png" becomes
				// "x_small.png", while 183286 keeps "x.png". A non-numeric InfoID, or a file name
				// without an extension, keeps the main image.
				if(Integer.parseInt(info.getInfoID())>=(183287) && imageUrl.lastIndexOf(".")>imageUrl.lastIndexOf("/")){
					newimgurl=imageUrl.substring(0, imageUrl.lastIndexOf("."))+"_small"+imageUrl.substring(imageUrl.lastIndexOf("."));
				}else{
					newimgurl=imageUrl;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Tags the ImageView with the URL actually requested.
			holder.imageView.setTag(newimgurl);
			bitmapUtils.display(holder.imageView, newimgurl,new CustomBitmapLoadCallBack());
		}else{
			// No URL gives a white fill, which clears a recycled row's old image.
			holder.imageView.setImageResource(android.R.color.white);
		}
		return convertView;
	}
	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	public static class ViewHolder{
		public TextView title;
		public TextView source;
		public TextView price;
		public TextView time;
		public TextView commentcount;
		public ImageView imageView;
		public ImageView tagimageview;
		
	}

}
