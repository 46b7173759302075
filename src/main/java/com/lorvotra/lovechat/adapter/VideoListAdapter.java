/*
 * Binds a single-layout list of video cards, each with a title, a like count, a VIP badge, a like
 * icon that reflects the like state, and a rounded cover image loaded with Glide. Taps on the like
 * area are reported through the base adapter's child-click listener.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.VideoItemBean;

import com.bumptech.glide.Glide;

import java.util.List;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class VideoListAdapter extends BaseQuickAdapter<VideoItemBean, BaseViewHolder> {

    /**
     * One shared set of load options: 15 px rounded corners, with a transparent placeholder shown
     * while the image loads.
     */
    public RequestOptions imageOptions = RequestOptions.bitmapTransform(new RoundedCorners(15)).placeholder(R.color.transparent);

    public VideoListAdapter(@Nullable List<VideoItemBean> data) {
        super(R.layout.wonderful_video_item, data);
    }

    @Override
    public void convert(BaseViewHolder helper, VideoItemBean item) {
        helper.setText(R.id.tv_video_title, item.title);

        // Appending an empty string turns the count into text, so the CharSequence form of setText
        // is used.
        helper.setText(R.id.tv_goods, item.like + "");

        int showVip = item.showVip;
        // A showVip of 1 shows the VIP badge, and any other value hides it.
        if (showVip == 1) {
            helper.setGone(R.id.tv_isvip, true);
        } else {
            helper.setGone(R.id.tv_isvip, false);
        }

        int likeStatus = item.likeStatus;
        // A likeStatus of 1 shows the red heart, and any other value shows the white one.
        if (likeStatus == 1) {
            helper.setImageResource(R.id.img_goods, R.drawable.icon_like_red);
        } else {
            helper.setImageResource(R.id.img_goods, R.drawable.icon_like_white);
        }

        // The load is tied to mContext, and the result goes into the cover image view.
        Glide.with(mContext).load(item.picUrl).apply(imageOptions).into(((ImageView) helper.getView(R.id.img_vedio)));

        helper.addOnClickListener(R.id.lt_like);
    }
}
