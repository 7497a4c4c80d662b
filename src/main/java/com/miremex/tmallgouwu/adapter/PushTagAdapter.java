/*
 * Backs a pinned-header list of push-tag menu items, each row with a checkbox. The constructor
 * reads the stored tag string through ConfigUtil, and init marks each position as selected when
 * that string contains the item's menu URL. The selected flags and the URLs live in two static
 * maps keyed by position, which other code can read and change. A row shows a section title
 * whenever its title differs from the row before it. The same title comparison, looking at the
 * next row instead, drives the pinned header's state as the list scrolls.
 */
package com.miremex.tmallgouwu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miremex.library.ConfigUtil;
import com.miremex.library.model.MenuModel;
import com.miremex.library.widget.PinnedHeaderListView;
import com.miremex.tmallgouwu.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PushTagAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<MenuModel> mData;
	/**
	 * Static, so every instance shares this one map and each call to init replaces it with a new
	 * map keyed 0 to size-1.
	 */
	public static HashMap<Integer, Boolean> isSelected;
	/**
	 * Holds each position's menu URL as text and is rebuilt alongside isSelected.
	 */
	public static HashMap<Integer, String> info;
	private ConfigUtil config;
	private ArrayList<String> titlelist;

	public PushTagAdapter(Context context, ArrayList<MenuModel> item) {
		layoutInflater = LayoutInflater.from(context);
		this.mData = item;
		config=new ConfigUtil(context);
		init();
	}
	//初始化isSelected的数据
	public void init() {
		isSelected = new HashMap<Integer, Boolean>();
		info = new HashMap<Integer, String>();
		// A position counts as selected when its URL occurs anywhere in this buffer, using a plain
		// substring test.
		StringBuffer sb=config.getPushTag();

		for (int i = 0; i < mData.size(); i++) {
			if(sb.indexOf(mData.get(i).getMenuUrl())>-1){
				isSelected.put(i, true);
			}else{
				isSelected.put(i, false);
			}
			info.put(i, mData.get(i).getMenuUrl().toString());
		}
	}


	// 返回值决定了后两个方法的调用
	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing; needTitle and isMove rely
		// on this so the last row has no neighbour.
		return mData != null && position < getCount() ? mData.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater
					.inflate(R.layout.item_pushtag, null);
			holder.cbox = (CheckBox) convertView
					.findViewById(R.id.pushtag_box);
			holder.name = (TextView) convertView.findViewById(R.id.catname_tv);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.title_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		MenuModel itemEntity = (MenuModel) getItem(position);
		holder.name.setText(itemEntity.getMenuName());
		// Shows the title bar only on the first row of each run of equal titles; for example,
		// titles A, A, B put bars on rows 0 and 2.
		if (needTitle(position)) {
			holder.title.setText(itemEntity.getMenuTitle());
			holder.title.setVisibility(View.VISIBLE);									
			holder.titleLayout.setVisibility(View.VISIBLE);	
		} else {
			holder.title.setVisibility(View.GONE);
			holder.titleLayout.setVisibility(View.GONE);
		}
		// The Boolean is unboxed, so init must have run on the current data so that every position
		// has an entry.
		holder.cbox.setChecked(isSelected.get(position));
		return convertView;
	}

	// ----OnScrollListener接口----

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView receives the first visible position; other lists are ignored
		// here.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// 接口 2
	@Override
	public int getPinnedHeaderState(int position) {

		// 0: 隐藏, 1: 显示, 2: 被推上去
		if (getCount() == 0 || position < 0) {
			return 0;
		}

		// Returns 2 when the first visible row is the last of its title group, so the next section
		// can push the header up; for example, titles A, A, B with row 1 first visible.
		if (isMove(position)) {
			return 2;
		} else {
			return 1;
		}

	}

	// 接口3
	@Override
	public void configurePinnedHeader(View header, int position, int alpaha) {
		MenuModel itemEntity = (MenuModel) getItem(position);
		String headerValue = itemEntity.getMenuTitle();
		// An empty title leaves the header showing its previous text.
		if (!TextUtils.isEmpty(headerValue)) {
			TextView headerTextView = (TextView) header
					.findViewById(R.id.header);

			headerTextView.setText(headerValue);
		}
	}

	private boolean needTitle(int position) {
		// Row 0 always starts a section.
		if (position == 0) {
			return true;
		}
		if (position < 0) {
			return false;
		}
		MenuModel currentEntity = (MenuModel) getItem(position);
		MenuModel previousEntity = (MenuModel) getItem(position - 1);
		if (null == currentEntity || null == previousEntity) {
			return false;
		}
		// 当前一个条目的category与后一个条目的category不同时，需要title
		String currentTitle = currentEntity.getMenuTitle();
		String previousTitle = previousEntity.getMenuTitle();
		// A null title on either side means no title bar is shown.
		if (null == previousTitle || null == currentTitle) {
			return false;
		}
		return !currentTitle.equals(previousTitle);
	}

	private boolean isMove(int position) {
		MenuModel currentEntity = (MenuModel) getItem(position);
		MenuModel nextEntity = (MenuModel) getItem(position + 1);
		// The last row has no next item, so it never reports a move.
		if (null == currentEntity || null == nextEntity) {
			return false;
		}
		// 获取当前和后一个条目的category
		String currentTitlt = currentEntity.getMenuTitle();
		String nextTitle = nextEntity.getMenuTitle();
		if (null == currentTitlt || null == nextTitle) {
			return false;
		}
		// 当前一个条目的category与后一个条目的category不相等时需要move
		return !currentTitlt.equals(nextTitle);
	}

	/**
	 * Caches a row's child views in its tag so each view is looked up only once per inflated row.
	 */
	public static class ViewHolder {
		public CheckBox cbox;
		public TextView name;
		public TextView title;
		LinearLayout titleLayout;
	}

}
