/*
 * Shows each LoveValuableItem as a row with its title, date text and a thumbnail loaded through
 * one Glide option set built in the constructor.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.LoveValuableBean;

import com.bumptech.glide.Glide;

import java.util.List;

import transform.RoundedCornersTransform;

public class LoveValuableAdapter extends BaseQuickAdapter<LoveValuableBean.LoveValuableItem, BaseViewHolder> {

    public RequestOptions options;

    public LoveValuableAdapter(@Nullable List<LoveValuableBean.LoveValuableItem> data) {
        super(R.layout.adapter_love_valuable,data);
        // The corner radius of 20 is larger than the other lists use, and the transparent
        // placeholder keeps the slot empty until the thumbnail loads.
        options = RequestOptions.bitmapTransform(new RoundedCornersTransform(20))
                .placeholder(R.color.transparent);
    }

    @Override
    public void convert(BaseViewHolder helper, LoveValuableBean.LoveValuableItem item) {
        helper.setText(R.id.tv_title_message, item.title);
        // The date is shown exactly as the item holds it, with no formatting here.
        helper.setText(R.id.tv_date, item.date);
        Glide.with(mContext)
                .load(item.thumbnail)
                .apply(options)
                .into((ImageView) helper.getView(R.id.img_picture));
    }
}
