/*
 * Shows saved items as rows with a title and a picture loaded through Glide, using one shared set
 * of request options for every row.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.HomeListItemBean;

import com.bumptech.glide.Glide;

import java.util.List;

import transform.RoundedCornersTransform;

/**
 * @Description 描述:我的收藏列表适配器
 */

public class MyCollectionAdapter extends BaseQuickAdapter<HomeListItemBean, BaseViewHolder> {
    /**
     * Built once per adapter and reused by every bind: pictures get rounded corners of radius 10
     * from RoundedCornersTransform and a transparent placeholder while loading.
     */
    public RequestOptions requestOptions = RequestOptions
            .bitmapTransform(new RoundedCornersTransform(10)).placeholder(R.color.transparent);

    public MyCollectionAdapter(@Nullable List<HomeListItemBean> data) {
        super(R.layout.my_collection_list_item, data);
    }

    @Override
    public void convert(BaseViewHolder helper, HomeListItemBean item) {
        helper.setText(R.id.tv_title_message,item.title);
        ImageView img_picture=(ImageView)helper.getView(R.id.img_picture);
        // 通过 RequestOptions 扩展功能
        Glide.with(mContext).load(item.picUrl).apply(requestOptions)
                .into(img_picture);
    }
}
