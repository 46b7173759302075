/*
 * Lists LoveTechnicItemItemBean rows in two layouts, a large-image card and a small-image list
 * row, chosen per item by ViewType through a MultiTypeDelegate. Both layouts show the wrapped
 * HomeListItemBean's title, read count, like count and like state. Both load its picture with a
 * shared rounded-corner option and expose lt_like as a child click for the host to handle.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.HomeListItemBean;
import com.lorvotra.lovechat.model.LoveTechnicItemItemBean;

import com.bumptech.glide.Glide;

import java.util.List;

import transform.RoundedCornersTransform;

public class LoveTechnicAdapter extends BaseQuickAdapter<LoveTechnicItemItemBean, BaseViewHolder> {

    public RequestOptions options;

    public LoveTechnicAdapter(@Nullable List<LoveTechnicItemItemBean> data) {
        super(data);
        // The delegate is installed before the types are registered below, and it maps each item
        // to its own ViewType.
        setMultiTypeDelegate(new MultiTypeDelegate<LoveTechnicItemItemBean>() {
            @Override
            public int getItemType(LoveTechnicItemItemBean item) {
                return item.ViewType;
            }
        });

        // 1: large image item, 2: common list item
        getMultiTypeDelegate().registerItemType(LoveTechnicItemItemBean.LARGE_IMG_ITEM, R.layout.layout_large_img_item)
                .registerItemType(LoveTechnicItemItemBean.SMALL_IMG_ITEM, R.layout.practice_list_item);
        options = RequestOptions.bitmapTransform(new RoundedCornersTransform(10))
                .placeholder(R.color.transparent);
    }

    @Override
    public void convert(BaseViewHolder helper, LoveTechnicItemItemBean item) {
        // Switching on item.ViewType gives the same result as the holder's view type, since the
        // delegate returns that value.
        switch (item.ViewType) {
            case LoveTechnicItemItemBean.SMALL_IMG_ITEM:
                HomeListItemBean commonItem = item.homeListItemBean;
                helper.setText(R.id.tv_title_message, commonItem.title);
                // The label is hidden when type is empty, but its text is still set either way.
                if (TextUtils.isEmpty(commonItem.type)) {
                    helper.setGone(R.id.tv_label, false);
                } else {
                    helper.setGone(R.id.tv_label, true);
                }
                helper.setText(R.id.tv_label, commonItem.type);
                helper.setText(R.id.tv_look, commonItem.read);
                helper.setText(R.id.tv_like, commonItem.like + "");
                helper.addOnClickListener(R.id.lt_like);
                // A likeStatus of 1 means liked and shows the red icon; anything else shows the
                // normal one.
                if (commonItem.likeStatus == 1) {
                    helper.setImageResource(R.id.img_like, R.drawable.icon_like_red);
                } else {
                    helper.setImageResource(R.id.img_like, R.drawable.icon_goods_normal);
                }
                // The picture is loaded even when picUrl is empty, in which case the transparent
                // placeholder stays.
                Glide.with(mContext)
                        .load(commonItem.picUrl)
                        .apply(options)
                        .into((ImageView) helper.getView(R.id.img_picture));
                break;
            // The large card has no type label; otherwise it is bound like the small row, with its
            // own title view id.
            case LoveTechnicItemItemBean.LARGE_IMG_ITEM:
                HomeListItemBean largeImageItem = item.homeListItemBean;
                helper.setText(R.id.tv_item_title, largeImageItem.title);
                helper.setText(R.id.tv_look, largeImageItem.read);
                helper.setText(R.id.tv_like, largeImageItem.like + "");
                helper.addOnClickListener(R.id.lt_like);
                if (largeImageItem.likeStatus == 1) {
                    helper.setImageResource(R.id.img_like, R.drawable.icon_like_red);
                } else {
                    helper.setImageResource(R.id.img_like, R.drawable.icon_goods_normal);
                }
                Glide.with(mContext)
                        .load(largeImageItem.picUrl)
                        .apply(options)
                        .into((ImageView) helper.getView(R.id.img_picture));
                break;
            default:
                break;
        }
    }
}
