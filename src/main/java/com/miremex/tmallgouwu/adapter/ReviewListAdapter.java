/*
 * Binds review rows: the nickname, the time, HTML content with @mentions recoloured, a round head
 * image, and a nested list of replies rebuilt on every bind. Head images follow the same pattern
 * as the other list adapters: after notifyDataSetChanged, six loads skip the custom callback
 * before isanim turns it back on. Reply rows are inflated fresh into reply_layout each time and
 * numbered from 1. Each reply's nickname and text are built as HTML in two fixed colours, and
 * mentions are coloured the same way as in the review body.
 */
package com.miremex.tmallgouwu.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miremex.library.CustomBitmapLoadCallBack;
import com.miremex.library.model.ReplyModel;
import com.miremex.library.model.ReviewModel;
import com.miremex.library.widget.CircularImage;
import com.miremex.tmallgouwu.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class ReviewListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<ReviewModel> item;
	BitmapUtils bitmapUtils;
	int nicknamecolor;
	private boolean isanim = true;
	private int times = 0;
	public ReviewListAdapter(Context context, ArrayList<ReviewModel> item,
			BitmapUtils bitmapUtils) {
		layoutInflater = LayoutInflater.from(context);
		this.item = item;
		this.bitmapUtils = bitmapUtils;
		nicknamecolor=context.getResources().getColor(R.color.xiaomi);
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
			convertView = layoutInflater.inflate(
					R.layout.item_reviewlsit, null);
			holder = new ViewHolder();
			holder.nickname = (TextView) convertView
					.findViewById(R.id.review_nickname_tv);
			holder.time = (TextView) convertView
					.findViewById(R.id.review_time_tv);
			holder.content = (TextView) convertView
					.findViewById(R.id.review_content_tv);
			holder.imageView = (CircularImage) convertView.findViewById(R.id.review_headimg);
			holder.showallreview=(Button) convertView.findViewById(R.id.showallreview_bn_newdetail);
			holder.reply_layout=(LinearLayout) convertView.findViewById(R.id.reply_layout_reviewlist);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReviewModel reviewModel = item.get(position);
		holder.nickname.setText(reviewModel.getNickName());
		holder.time.setText(reviewModel.getReviewTime());

		String reviewcontent = reviewModel.getReviewContent();
			// The HTML is parsed first so the mention search runs on the displayed text and the
			// span positions match it.
			SpannableString s = new SpannableString(Html.fromHtml(reviewcontent));
			// Matches one or more back-to-back mentions, each an "@" followed by 2 to 16 letters,
			// digits, underscores or CJK ideographs and then a space; "@tom @amy hi" colours "@tom
			// @amy " as one span.
			Pattern p = Pattern.compile("(@[a-zA-Z\\d_\\u4e00-\\u9fa5]{2,16} )+");
			Matcher m = p.matcher(s);
			int start;
			int end;
			while (m.find()) {
				start = m.start();
				end = m.end();
				s.setSpan(new ForegroundColorSpan(nicknamecolor), start,
						end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.content.setText(s);

		String imageUrl = reviewModel.getUserHeadImage();
		if (imageUrl != null && !"".equals(imageUrl)) {
			holder.imageView.setTag(imageUrl);
			if (isanim) {
				bitmapUtils.display(holder.imageView, imageUrl,
						new CustomBitmapLoadCallBack());
			} else {

				bitmapUtils.display(holder.imageView, imageUrl);
				times++;
				if (times >= 6) {// 重新开启加载动画
					isanim = true;
					times = 0;
				}

			}
		} else {
			// A missing head URL shows the default small head, replacing a recycled row's image.
			holder.imageView.setImageResource(R.drawable.default_user_head_small);
		}
		
		// A recycled row still holds the previous review's replies, so they are removed and hidden
		// before any new ones are added.
		holder.reply_layout.setVisibility(View.GONE);
		holder.reply_layout.removeAllViews();
		if(reviewModel.getReplyList()!=null&&reviewModel.getReplyList().size()>0){
			int num=1;
			for(ReplyModel replyModel:reviewModel.getReplyList()){
				final View view=layoutInflater.inflate(R.layout.item_replylist, null);
				TextView replycontent=(TextView) view.findViewById(R.id.replycontent_tv);
				TextView replynum=(TextView) view.findViewById(R.id.replynum_tv);
				// Numbers the replies 1, 2, 3 in list order.
				replynum.setText((num++)+"");
				// The reply content is parsed as HTML and then turned into plain text by the
				// string concatenation, so only the outer colour markup is left when the whole
				// string is parsed.
				String html = "<font color=\"#2bb8aa\">"+replyModel.getFloorNickname()
						+ "</font>:<font color=\"#979595\">"+
						Html.fromHtml(replyModel.getFloorReviewContent())
						+ "</font>";
				SpannableString s2 = new SpannableString(Html.fromHtml(html));
				Pattern p2 = Pattern.compile("(@[a-zA-Z\\d_\\u4e00-\\u9fa5]{2,16} )+");
				Matcher m2 = p2.matcher(s2);
				// start and end are reused from the review-body loop.
				while (m2.find()) {
					start = m2.start();
					end = m2.end();
					s2.setSpan(new ForegroundColorSpan(nicknamecolor), start,
							end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				replycontent.setText(s2);
				holder.reply_layout.addView(view);
			}
			// Shown only when at least one reply was added.
			holder.reply_layout.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		times = 0;
		// The next six head-image loads skip the callback.
		isanim = false;
		
	}
	/**
	 * Caches the row's child views, including the reply container that is refilled on every bind.
	 */
	private static class ViewHolder {
		public TextView nickname;
		public TextView time;
		public TextView content;
		public CircularImage imageView;
		public Button showallreview;
		public LinearLayout reply_layout;
	}
}
