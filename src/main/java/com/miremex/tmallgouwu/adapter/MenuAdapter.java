/*
 * Backs a grouped menu list in which consecutive items sharing a menu title form one group. Each
 * row shows its name, and the first row of a group also shows the group title. The adapter also
 * acts as the list's scroll listener: it passes the first visible position to
 * PinnedHeaderListView, which asks getPinnedHeaderState and configurePinnedHeader how to draw the
 * floating header. One row, chosen through setSelected, gets the selected background.
 */
package com.miremex.tmallgouwu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miremex.library.model.MenuModel;
import com.miremex.library.widget.PinnedHeaderListView;
import com.miremex.tmallgouwu.R;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class MenuAdapter extends BaseAdapter implements AbsListView.OnScrollListener,PinnedHeaderListView.PinnedHeaderAdapter{
	private final static String TAG = MenuAdapter.class.getSimpleName();

	private Context mContext;
	private List<MenuModel> mData; 
	private LayoutInflater mLayoutInflater;
	/**
	 * Position of the highlighted row; it defaults to the first row.
	 */
	private int selected=0;
	
	public MenuAdapter(Context pContext, List<MenuModel> pData) {
		this.mContext = pContext;
		this.mData = pData;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Only stores the index. Rows repaint on their next getView, so the caller must trigger a
	 * refresh to see the change.
	 */
	public void setSelected(int selected){
		this.selected=selected;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_menu, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.titleLayout = (LinearLayout) convertView.findViewById(R.id.title_layout);
			viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_item_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set the background, so a recycled row does not keep another row's
		// highlight.
		if(selected == position){
			viewHolder.contentLayout.setBackgroundResource(R.color.menu_item_bg_selected);
		}else{
			viewHolder.contentLayout.setBackgroundResource(R.color.menu_item_bg_normal);
		}

		MenuModel itemEntity = (MenuModel) getItem(position);
		viewHolder.content.setText(itemEntity.getMenuName());
		if (needTitle(position)) {
			viewHolder.title.setText(itemEntity.getMenuTitle());
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.titleLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.title.setVisibility(View.GONE);
			viewHolder.titleLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView content;
		LinearLayout titleLayout;
		RelativeLayout contentLayout;
	}
	
	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end instead of throwing. needTitle and isMove rely on this when
		// they look at a neighbouring position.
		return mData != null && position < getCount() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(view instanceof PinnedHeaderListView){
			((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	//判断当前项position 是否在不同的组里面，在不同组返回true， 否则返回false
	private boolean needTitle(int position) {
		// Position 0 always starts a group. A null title never starts one, so with titles A, A, B
		// only positions 0 and 2 show a header.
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
		
		String currentTitle = currentEntity.getMenuTitle();
		String previousTitle = previousEntity.getMenuTitle();
		if (null == previousTitle || null == currentTitle || currentTitle.equals(previousTitle)) {
			return false;
		}
		
		return true;
	}

	// 0: 隐藏, 1: 显示, 2: 被下一组标题推上去
	@Override
	public int getPinnedHeaderState(int position) {
		// With no items, or a negative position, the pinned header is hidden.
		if (getCount() == 0 || position < 0) {
			return 0;
		}
		// With titles A, A, B, position 1 gives 2 because the next row starts group B, and
		// position 0 gives 1.
		return isMove(position) ? 2 : 1;
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpaha) {
		MenuModel itemEntity = (MenuModel) getItem(position);
		String headerValue = itemEntity.getMenuTitle();
		// An empty title leaves the header's previous text in place.
		if (!TextUtils.isEmpty(headerValue)) {
			TextView headerTextView = (TextView) headerView.findViewById(R.id.header);
			headerTextView.setText(headerValue);
		}
	}

	//判断下一项是否在不同的组里面，在不同组返回true， 否则返回false
	private boolean isMove(int position) {
		MenuModel currentEntity = (MenuModel) getItem(position);
		// For the last row, getItem returns null, so the header is not pushed.
		MenuModel nextEntity = (MenuModel) getItem(position+1);
		if (null == currentEntity || null == nextEntity) {
			return false;
		}
		
		String currentTitle = currentEntity.getMenuTitle();
		String nextTitle = nextEntity.getMenuTitle();
		if (null == nextTitle || null == currentTitle || currentTitle.equals(nextTitle)) {
			return false;
		}
		return true;
	}
}
