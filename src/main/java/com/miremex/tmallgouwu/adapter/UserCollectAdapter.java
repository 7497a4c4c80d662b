/*
 * Binds a user's collected items: the title, price, collection time, and an image loaded through
 * BitmapUtils. The image URL switches to a "_small" variant for IDs at or above a fixed threshold.
 * It uses the same callback toggle as the other adapters: notifyDataSetChanged turns the custom
 * callback off, and six plain loads later it is turned back on.
 */
package com.miremex.tmallgouwu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miremex.library.CustomBitmapLoadCallBack;
import com.miremex.library.model.UserCollectModel;
import com.miremex.tmallgouwu.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class UserCollectAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<UserCollectModel> item;
	BitmapUtils bitmapUtils;
	private boolean isanim = true;
	private int times = 0;
	/**
	 * Overwritten on every bind, so it only ever holds the current row's parsed ID.
	 */
	private int infoid;
	public UserCollectAdapter(Context context, ArrayList<UserCollectModel> item,
			BitmapUtils bitmapUtils) {
		layoutInflater = LayoutInflater.from(context);
		this.item = item;
		this.bitmapUtils = bitmapUtils;
	}

	@Override
	public int getCount() {// 参与listView的渲染
		return item != null ? item.size() : 0;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_usercollectlist,
					null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.collect_title_tv);
			holder.price = (TextView) convertView
					.findViewById(R.id.collect_price_tv);
			holder.time = (TextView) convertView
					.findViewById(R.id.collecttime_tv);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.collect_img_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			infoid = Integer
					.parseInt(item.get(position).getInfoID());
		} catch (NumberFormatException e) {
			// A non-numeric ID becomes 0, which is below the threshold, so the full-size URL is
			// used.
			infoid = 0;
			e.printStackTrace();
		}
		holder.title.setText(item.get(position).getInfoTitle());
		holder.price.setText(item.get(position).getCommodityPrice());
		holder.time.setText(item.get(position).getCollectTime());
		
		
		
		String imageUrl = item.get(position).getInfoImage();
		String newimgurl = null;
		if (imageUrl != null && !"".equals(imageUrl)) {
			newimgurl = imageUrl;
			try {
				// For example, "p/x.png" becomes "p/x_small.png" when infoid is 183287 or more.
				if (infoid >= 183287) {
					newimgurl = imageUrl.substring(0,
							imageUrl.lastIndexOf("."))
							+ "_small"
							+ imageUrl.substring(imageUrl
									.lastIndexOf("."));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (isanim) {
				bitmapUtils.display(holder.imageView, newimgurl,
						new CustomBitmapLoadCallBack());
			} else {

				bitmapUtils.display(holder.imageView, newimgurl);
				// Counts the plain loads; the sixth one switches the callback back on.
				times++;
				if (times >= 6) {// 重新开启加载动画
					isanim = true;
					times = 0;
				}

			}
		}else{
			// An empty or missing URL shows the default image instead of a recycled bitmap.
			holder.imageView.setImageResource(R.drawable.scrollerviewdefaultimage);
		}
		
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		times = 0;
		// Starts a new run of six plain loads after every data change.
		isanim = false;
		
	}
	public static class ViewHolder {
		public TextView title;
		public TextView price;
		public TextView time;
		public ImageView imageView;
	}
}
