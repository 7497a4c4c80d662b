/*
 * Supplies list rows for a list of exchange records, one row per record, each showing the gift
 * name, the exchange date and the end date behind Chinese labels. Rows are inflated once and then
 * reused through a view holder kept in the view's tag.
 */
package com.miremex.tmallgouwu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miremex.library.model.UserExChangeModel;
import com.miremex.tmallgouwu.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class UserQuanAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<UserExChangeModel> item;
	BitmapUtils bitmapUtils;

	public UserQuanAdapter(Context context,
			ArrayList<UserExChangeModel> item, BitmapUtils bitmapUtils) {
		layoutInflater = LayoutInflater.from(context);
		this.item = item;
		this.bitmapUtils = bitmapUtils;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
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
	public View getView(int position, View covertview, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its text views; a recycled row gets them back from
		// its tag, so the tag must be set before the row is returned.
		if (covertview == null) {
			covertview = layoutInflater.inflate(R.layout.item_userquanlist,
					null);
			holder = new ViewHolder();

			holder.giftName = (TextView) covertview
					.findViewById(R.id.giftname_userquanlist);
			holder.exchangetime = (TextView) covertview
					.findViewById(R.id.exchange_userquanlist);
			holder.endtime = (TextView) covertview
					.findViewById(R.id.endtime_userquanlist);

			covertview.setTag(holder);
		} else {
			holder = (ViewHolder) covertview.getTag();
		}
		UserExChangeModel info = item.get(position);

		holder.giftName.setText(info.getGiftName());
		holder.exchangetime.setText("兑换日期："+info.getExchangeTime());
		holder.endtime.setText("有效日期："+info.getEndTime());

		return covertview;
	}

	public static class ViewHolder {
		public ImageView imageView;
		public TextView giftName;
		public TextView exchangetime;
		public TextView endtime;
	}

}
