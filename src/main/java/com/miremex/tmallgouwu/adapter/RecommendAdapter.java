/*
 * Binds recommendation rows: the title, mall name and price parsed as HTML, a good-review text, an
 * optional time, a corner tag image, and a main image loaded through BitmapUtils. The tag image is
 * picked by a fixed priority, and BrightImgManager loads it when it comes from the sale status or
 * a URL. The main image URL may be switched to a smaller variant, depending on the item's numeric
 * ID.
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

public class RecommendAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<InfoListModel> item;
	BitmapUtils bitmapUtils;
	/**
	 * Loads the corner tag images for sale status and bright URLs.
	 */
	private BrightImgManager brightManager;

	public RecommendAdapter(Context context, ArrayList<InfoListModel> item,
			BitmapUtils bitmapUtils) {
		layoutInflater = LayoutInflater.from(context);
		this.item = item;
		this.bitmapUtils = bitmapUtils;
		brightManager = new BrightImgManager(context);
	}

	@Override
	public int getCount() {// 参与listView的渲染
		return item != null ? item.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unchecked: the position must be within the list.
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
					.inflate(R.layout.item_recommendlist, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.title_discoverlist);// 商品名字
			holder.source = (TextView) convertView
					.findViewById(R.id.source_discoverlist);
			holder.price = (TextView) convertView
					.findViewById(R.id.price_discoverlist);// 商品价格
			holder.commentcount = (TextView) convertView
					.findViewById(R.id.commentcount_discoverlist);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.img_discoverlist);// 商品图片
			holder.tagimageview = (ImageView) convertView
					.findViewById(R.id.tag_img);
			holder.time = (TextView) convertView
					.findViewById(R.id.time_discoverlist);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		InfoListModel info = item.get(position);

		int salestatus = info.getSaleStatus();
		String brighturl = info.getBrightUrl();
		int isTop = info.getIsTop();
		// Priority order: any nonzero sale status wins, then isTop of 2 shows the pinned drawable,
		// then a non-empty bright URL; otherwise the tag is cleared.
		if (salestatus != 0) {
			brightManager.loadSaleStatuesImg(salestatus, holder.tagimageview);
		} else if (isTop == 2) {
			holder.tagimageview.setImageResource(R.drawable.zhiding);
		} else if (brighturl != null && !("".equals(brighturl))) {
			brightManager.loadBrightImg(brighturl, holder.tagimageview);
		} else {
			holder.tagimageview.setImageResource(R.color.transcolor);// 清除复用视图上的角标
		}

		holder.title.setText(Html.fromHtml(info.getInfoTitle()));
		holder.source.setText(Html.fromHtml(info.getMallName()));
		holder.price.setText(Html.fromHtml(info.getCommodityPrice()));
		holder.commentcount.setText(info.getIsGood());// 好评率
		// The time line is shown only while the whole list holds fewer than 10 items, so once the
		// list reaches 10 it is hidden on every row.
		if (item.size() < 10) {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(info.getInfoTime());
		} else {
			holder.time.setVisibility(View.GONE);
		}

		String imageUrl = info.getMainImage();
		if (imageUrl != null && !"".equals(imageUrl)) {
			String newimgurl = imageUrl;
			try {
				int infoid = Integer.parseInt(info.getInfoID());
				// For IDs at or above this threshold, "_small" is inserted before the last dot, so
				// "a/b.jpg" becomes "a/b_small.jpg"; lower IDs keep the full URL.
				if (infoid >= 183287) {
					newimgurl = imageUrl.substring(0, imageUrl.lastIndexOf("."))
							+ "_small"
							+ imageUrl.substring(imageUrl.lastIndexOf("."));
				}
			} catch (NumberFormatException e) {
				// A non-numeric ID leaves the original URL in use.
				e.printStackTrace();
			}
			// Tags the view with the URL that is actually requested, which may be the small
			// variant.
			holder.imageView.setTag(newimgurl);
			DebugUtil.i("RecommendAdapter", newimgurl);
			bitmapUtils.display(holder.imageView, newimgurl,
					new CustomBitmapLoadCallBack());
		} else {
			// Rows without an image show plain white, replacing any bitmap left from a recycled
			// row.
			holder.imageView.setImageResource(android.R.color.white);
		}
		DebugUtil.i("RecommendAdapter", "getview");
		return convertView;
	}

	/**
	 * Caches the row's seven child views so they are looked up once per inflated row.
	 */
	public static class ViewHolder {
		public TextView title;
		public TextView source;
		public TextView price;
		public TextView commentcount;
		public TextView time;
		public ImageView imageView;
		public ImageView tagimageview;
	}
}
