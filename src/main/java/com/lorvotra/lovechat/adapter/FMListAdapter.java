/*
 * Shows each CousersListBean as a row with a rounded banner image, title, author and study count,
 * all using one Glide option set built once in the constructor.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.CousersListBean;

import com.bumptech.glide.Glide;

import java.util.List;

import transform.RoundedCornersTransform;

public class FMListAdapter extends BaseQuickAdapter<CousersListBean, BaseViewHolder> {
    public RequestOptions options;
    public int selectedIndex = 0;

    public FMListAdapter(@Nullable List<CousersListBean> data) {
        super(R.layout.layout_fm_item, data);
        // The radius of 10 matches the home list rows, and the transparent placeholder keeps the
        // rounded slot empty until the image arrives.
        options = RequestOptions.bitmapTransform(new RoundedCornersTransform(10))
                .placeholder(R.color.transparent);
    }

    @Override
    public void convert(BaseViewHolder helper, CousersListBean item) {
        // mContext comes from the base adapter, so binding only works once the adapter has been
        // attached to its list.
        Glide.with(mContext)
                .load(item.bannerUrl)
                .apply(options)
                .into((ImageView) helper.getView(R.id.img_fm_item));
        helper.setText(R.id.tv_title_message, item.title);
        helper.setText(R.id.tv_sub_title, item.author);
        helper.setText(R.id.tv_study_num, item.studyNum);
    }
}
