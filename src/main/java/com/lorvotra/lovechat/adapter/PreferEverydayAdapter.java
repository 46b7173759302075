/*
 * Binds home list rows with a title, an optional type label, read and like counts, a like icon and
 * a rounded picture loaded through Glide with the shared request options.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.HomeListItemBean;

import com.bumptech.glide.Glide;

import java.util.List;

import transform.RoundedCornersTransform;

public class PreferEverydayAdapter extends BaseQuickAdapter<HomeListItemBean, BaseViewHolder> {
    public RequestOptions requestOptions =
            RequestOptions.bitmapTransform(new RoundedCornersTransform(10)).placeholder(R.color.transparent);

    public PreferEverydayAdapter(@Nullable List<HomeListItemBean> data) {
        super(R.layout.home_list_item, data);
    }

    @Override
    public void convert(BaseViewHolder helper, HomeListItemBean item) {
        helper.setText(R.id.tv_title_message, item.title);
        // The label shows only when type has text; a null or empty type hides it, and both
        // branches run so a recycled row does not keep its old visibility.
        if (TextUtils.isEmpty(item.type)) {
            helper.setGone(R.id.tv_label, false);
        } else {
            helper.setGone(R.id.tv_label, true);
        }
        helper.setText(R.id.tv_label, item.type);
        helper.setText(R.id.tv_look, item.read);
        helper.setText(R.id.tv_like, item.like + "");
        // Clicks on lt_like are passed to the adapter's child click listener with this row's
        // position.
        helper.addOnClickListener(R.id.lt_like);
        // Only likeStatus 1 shows the red icon; every other value shows the normal one.
        if (item.likeStatus == 1) {
            helper.setImageResource(R.id.img_like, R.drawable.icon_like_red);
        } else {
            helper.setImageResource(R.id.img_like, R.drawable.icon_goods_normal);
        }
        ImageView img_picture = (ImageView) helper.getView(R.id.img_picture);
        // 通过 RequestOptions 扩展功能
        Glide.with(mContext).load(item.picUrl).apply(requestOptions).into(img_picture);
    }
}
