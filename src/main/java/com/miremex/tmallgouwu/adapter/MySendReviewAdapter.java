/*
 * Lists the user's own reviews: the reviewed item's title, the review text with its leading
 * @mentions colored, the review time and the item's image. notifyDataSetChanged switches image
 * loading into a plain mode, and getView switches it back after six rows, using the isanim and
 * times fields as shared state.
 */
package com.miremex.tmallgouwu.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miremex.library.CustomBitmapLoadCallBack;
import com.miremex.library.model.UserSendReviewModel;
import com.miremex.tmallgouwu.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySendReviewAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private ArrayList<UserSendReviewModel> item;
	BitmapUtils bitmapUtils;
	/**
	 * When false, images load without the custom callback; times counts those rows.
	 */
	private boolean isanim=true;
	private int times=0;
	int	nicknamecolor;
	public MySendReviewAdapter(Context c,ArrayList<UserSendReviewModel> list,BitmapUtils bitmapUtils){
		layoutInflater = LayoutInflater.from(c);
		item = list;
		this.bitmapUtils = bitmapUtils;
		// The mention color is read once at construction and reused for every row.
		nicknamecolor = c.getResources().getColor(R.color.xiaomi);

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
		if(convertView==null){
				convertView = layoutInflater.inflate(R.layout.item_myreview, null);
				holder = new ViewHolder();
				holder.infotitle = (TextView)convertView.findViewById(R.id.infotitle_myreview);
				holder.content = (TextView)convertView.findViewById(R.id.reviewcontent_myreview);
				holder.time = (TextView)convertView.findViewById(R.id.time_myreview);
				holder.imageview = (ImageView)convertView.findViewById(R.id.image_myreview);
				convertView.setTag(holder);
				
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.infotitle.setText(item.get(position).getInfoTitle());
    	
    	String reviewcontent=item.get(position).getReviewContent();
    	// The review's HTML is parsed first, so the spans below apply to the displayed text, not
    	// to the raw markup.
    	SpannableString s =  new SpannableString(Html.fromHtml(reviewcontent));

		// 高亮评论开头的 @昵称
		Pattern p = Pattern.compile("^(@[a-zA-Z\\d_\\u4e00-\\u9fa5]{2,16} )+");
		Matcher m = p.matcher(s);

		// Because the pattern is anchored with ^, find succeeds at most once, so at most one span
		// is set.
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			s.setSpan(new ForegroundColorSpan(nicknamecolor), start, end,
					SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
    	holder.content.setText(s);
		
		

		holder.time.setText(item.get(position).getReviewTime());
		// After a data change, the first 6 rows drawn skip the custom callback. The sixth resets
		// the counter and turns the callback back on.
		if(isanim){
			bitmapUtils.display(holder.imageview, item.get(position).getInfoImage(),new CustomBitmapLoadCallBack());
		}else{
			bitmapUtils.display(holder.imageview, item.get(position).getInfoImage());
			times++;
			if(times>=6){
				isanim=true;
				times=0;
			}
		}
		return convertView;
	}
	/**
	 * Resets times and isanim after the base call, so rows drawn for this change start a fresh
	 * count of 6.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		times = 0;
		isanim=false;
	}
	public static class ViewHolder{
		public ImageView imageview;
		public TextView content;
		public TextView infotitle;
		public TextView time;
	}

}
