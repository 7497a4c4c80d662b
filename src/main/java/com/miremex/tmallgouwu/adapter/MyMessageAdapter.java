/*
 * Shows a list of MessageModel items, one row each, with the sender's nickname prefixed by "From :
 * ", the message content and the message time. Row views are inflated once and then reused through
 * a holder stored on the view.
 */
package com.miremex.tmallgouwu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miremex.library.model.MessageModel;
import com.miremex.tmallgouwu.R;

import java.util.ArrayList;

public class MyMessageAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private ArrayList<MessageModel> item;
	public MyMessageAdapter(Context c,ArrayList<MessageModel> list){
		layoutInflater = LayoutInflater.from(c);
		item = list;
	}
	@Override
	public int getCount() {
		// A null list gives zero rows.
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
				convertView = layoutInflater.inflate(R.layout.item_mymessage, null);
				holder = new ViewHolder();
				holder.sender = (TextView)convertView.findViewById(R.id.sendusername_tv);
				holder.content = (TextView)convertView.findViewById(R.id.messagecontent_tv);
				holder.time = (TextView)convertView.findViewById(R.id.messagetime);
				convertView.setTag(holder);
				
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The fixed prefix is joined to the nickname here rather than taken from a layout string.
		holder.sender.setText("From : "+item.get(position).getSendNickname());
		holder.content.setText(item.get(position).getMessageContent());
		holder.time.setText(item.get(position).getMessageTime());
		return convertView;
	}
	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	public static class ViewHolder{
		public TextView sender;
		public TextView content;
		public TextView time;
	}

}
