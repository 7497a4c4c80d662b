/*
 * Binds gift coupon rows: the gift name, a count line whose text and colour depend on the gift's
 * status, and an image loaded through BitmapUtils. After each notifyDataSetChanged, images load
 * without the custom load callback for a while and then switch back to it. The isanim and times
 * fields carry that state between getView calls.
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
import com.miremex.library.model.QuanModel;
import com.miremex.tmallgouwu.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class QuanAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<QuanModel> item;
	BitmapUtils bitmapUtils;
	/**
	 * When true, images load with CustomBitmapLoadCallBack; notifyDataSetChanged sets it to false.
	 */
	private boolean isanim = true;
	/**
	 * Counts the plain loads made since the last refresh.
	 */
	private int times = 0;
	private int red;
	private int grey;
	public QuanAdapter(Context context, ArrayList<QuanModel> item,
			BitmapUtils bitmapUtils) {
		layoutInflater = LayoutInflater.from(context);
		this.item = item;
		this.bitmapUtils = bitmapUtils;
		// Both colours are resolved once here instead of on every bind.
		red =context.getResources().getColor(R.color.barcolor);
		grey =context.getResources().getColor(R.color.deepgrey);
	}

	@Override
	public int getCount() {// 参与listView的渲染
		return item != null ? item.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// There is no range check; the position must be below getCount.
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
			convertView = layoutInflater
					.inflate(R.layout.item_quanlist, null);
			holder = new ViewHolder();
			holder.giftName = (TextView) convertView.findViewById(R.id.giftname_quanlist);// 礼品名字
			holder.giftCount = (TextView) convertView.findViewById(R.id.giftcount_quanlist);
			holder.status = (TextView) convertView.findViewById(R.id.status_quanlist);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_quanlist);// 礼品图片
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		QuanModel info = item.get(position);
		holder.giftName.setText(info.getGiftName());
		

		switch (info.getGiftStatus()) {
		// Status 1 shows the remaining count in the red colour, so a count of 5 gives "剩余：5";
		// status 2 (all redeemed) and status 3 (expired) show fixed text in grey.
		case 1:
			holder.giftCount.setText("剩余："+info.getGiftCount());
			holder.giftCount.setTextColor(red);
			break;
		case 2:
			holder.giftCount.setText("已兑换完");
			holder.giftCount.setTextColor(grey);
			break;
		case 3:
			holder.giftCount.setText("已过期");
			holder.giftCount.setTextColor(grey);
			break;

		default:
			break;
		}

		String imgUrl = info.getGiftImage();
		if (isanim) {
			bitmapUtils.display(holder.imageView, imgUrl,
					new CustomBitmapLoadCallBack());
		} else {

			bitmapUtils.display(holder.imageView, imgUrl);
			// After a refresh, the first six loads skip the callback; the sixth sets isanim back
			// to true, so the seventh and later loads use the callback again.
			times++;
			if (times >= 6) {// 重新开启加载动画
				isanim = true;
				times = 0;
			}

		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Resetting the count here means every data change gives six plain loads before the
		// callback returns.
		times = 0;
		isanim = false;

	}

	/**
	 * Caches the row's child views in the row's tag.
	 */
	public static class ViewHolder {
		public TextView giftName;
		public TextView giftCount;
		public TextView status;
		public ImageView imageView;
	}
}
