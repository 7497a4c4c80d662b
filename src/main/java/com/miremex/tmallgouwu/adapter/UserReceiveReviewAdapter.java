/*
 * Supplies list rows for reviews the user has received: each row shows an item title and image,
 * the review time, the reviewer's nickname, and the review text with its leading @-mentions
 * coloured. Rows reuse a view holder stored in the view's tag. The fields isanim and times are
 * shared by getView and notifyDataSetChanged: after a refresh, the next six rows load their images
 * without the custom load callback, and then the callback is used again.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.miremex.library.CustomBitmapLoadCallBack;
import com.miremex.library.model.UserReceiveReviewModel;
import com.miremex.tmallgouwu.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserReceiveReviewAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<UserReceiveReviewModel> item;
    BitmapUtils bitmapUtils;
    int nicknamecolor;
    /**
     * Starts true, so rows built before any refresh load their images through the custom callback.
     */
    private boolean isanim = true;
    private int times = 0;

    public UserReceiveReviewAdapter(Context context,
                                    ArrayList<UserReceiveReviewModel> item, BitmapUtils bitmapUtils) {
        layoutInflater = LayoutInflater.from(context);
        this.item = item;
        this.bitmapUtils = bitmapUtils;
        // Resolved once here rather than per row, since every mention span uses the same colour.
        nicknamecolor = context.getResources()
                .getColor(R.color.xiaomi);
    }

    @Override
    public int getCount() {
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
        if (covertview == null) {
            covertview = layoutInflater.inflate(R.layout.item_myreceivereview,
                    null);
            holder = new ViewHolder();
            holder.infotitle = (TextView) covertview
                    .findViewById(R.id.infotitle_myreceiviereview);
            holder.content = (TextView) covertview
                    .findViewById(R.id.reviewcontent_myreceiviereview);
            holder.time = (TextView) covertview
                    .findViewById(R.id.time_myreceiviereview);
            holder.nickname = (TextView) covertview
                    .findViewById(R.id.nickname_myreceiviereview);
            holder.imageview = (ImageView) covertview
                    .findViewById(R.id.image_myreceiviereview);
            covertview.setTag(holder);
        } else {
            holder = (ViewHolder) covertview.getTag();
        }
        holder.infotitle.setText(item.get(position).getInfoTitle());

        String reviewcontent = item.get(position).getReviewContent();
        // The HTML is rendered to styled text first, so the match offsets below refer to the
        // visible characters, not the markup.
        SpannableString s = new SpannableString(Html.fromHtml(reviewcontent));
        // Matches one run of mentions at the very start of the text, each an @ followed by 2 to 16
        // letters, digits, underscores or CJK characters and then a space; for "@abc @xy hello"
        // the match covers offsets 0 to 9, "@abc @xy ". Because of the ^ anchor the loop colours
        // at most that one run.
        Pattern p = Pattern.compile("^(@[a-zA-Z\\d_\\u4e00-\\u9fa5]{2,16} )+");
        Matcher m = p.matcher(s);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            s.setSpan(new ForegroundColorSpan(
                    nicknamecolor), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.content.setText(s);
        holder.time.setText(item.get(position).getReviewTime());
        holder.nickname.setText("来自“" + item.get(position).getNickName() + "”");

        //有动画执行动画
        if (isanim) {
            bitmapUtils.display(holder.imageview, item.get(position)
                    .getInfoImage(), new CustomBitmapLoadCallBack());
        } else {
            bitmapUtils.display(holder.imageview, item.get(position)
                    .getInfoImage());
            times++;
            if (times >= 6) {
                isanim = true;
                times = 0;
            }
        }

        return covertview;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Resetting here makes the next six getView calls skip the callback, whichever rows they
        // are.
        times = 0;
        isanim = false;
    }

    public static class ViewHolder {
        public TextView infotitle;
        public TextView content;
        public TextView time;
        public TextView nickname;
        public ImageView imageview;
    }

}
