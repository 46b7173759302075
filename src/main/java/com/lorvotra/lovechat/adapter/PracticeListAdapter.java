/*
 * Binds a list that mixes wide header cards with image-and-text article rows, choosing the layout
 * from each item's ViewType. Both kinds read from item.practiceListItemBean: title, read and like
 * counts, picture and like status. The card size is computed once in the constructor from the
 * screen width and applied to the large picture on each bind. Taps on the like area of either kind
 * are routed to the adapter's child click listener.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.RequestOptions;

import app.prefs.ScreenUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.PracticeItemBean;

import appcontext.AppContextHolder;

import java.util.List;

import transform.RoundedCornersTransform;

import com.bumptech.glide.Glide;

public class PracticeListAdapter extends BaseQuickAdapter<PracticeItemBean, BaseViewHolder> {
    public RequestOptions requestOptions =
            RequestOptions.bitmapTransform(new RoundedCornersTransform(10)).placeholder(R.color.transparent);

    public int itemWidth;
    public int itemHeight;

    public PracticeListAdapter(@Nullable List<PracticeItemBean> data) {
        super(data);
        // The delegate is set before the registerItemType calls below, since those go through
        // getMultiTypeDelegate.
        setMultiTypeDelegate(new MultiTypeDelegate<PracticeItemBean>() {
            @Override
            public int getItemType(PracticeItemBean practiceItemBean) {
                return practiceItemBean.ViewType;
            }
        });
        // 1: 大图标题项, 2: 文章项
        getMultiTypeDelegate()
                .registerItemType(PracticeItemBean.LARGE_IMG_ITEM, R.layout.layout_large_img_item)
                .registerItemType(PracticeItemBean.SMALL_IMG_ITEM, R.layout.practice_list_item);
        // Card width is the screen width minus what ScreenUtils.dp2px returns for 32, and the
        // height is two fifths of that with integer division; for a 1080 screen and a margin of 96
        // that gives 984 by 393.
        itemWidth = ScreenUtils.getScreenWidth(AppContextHolder.getContext())
                - ScreenUtils.dp2px(AppContextHolder.getContext(), 32.0F);
        itemHeight = itemWidth * 2 / 5;
    }

    @Override
    public void convert(BaseViewHolder helper, PracticeItemBean item) {
        int viewType = helper.getItemViewType();
        switch (viewType) {
            case PracticeItemBean.SMALL_IMG_ITEM:
                helper.setText(R.id.tv_title_message, item.practiceListItemBean.title);
                // The label view is always hidden for article rows.
                helper.setGone(R.id.tv_label, false);
                helper.setText(R.id.tv_look, item.practiceListItemBean.read + "");
                helper.setText(R.id.tv_like, item.practiceListItemBean.like + "");
                ImageView img_picture = (ImageView) helper.getView(R.id.img_picture);
                // 通过 RequestOptions 扩展功能
                Glide.with(mContext).load(item.practiceListItemBean.picUrl).apply(requestOptions)
                        .into(img_picture);
                // The row container carries the article id as its tag.
                helper.setTag(R.id.rlt_practice_item, item.practiceListItemBean.id);
                // Only a likeStatus of exactly 1 shows the red icon; any other value shows the
                // normal one, and both branches set it because holders are reused.
                if (item.practiceListItemBean.likeStatus == 1) {
                    helper.setBackgroundRes(R.id.img_like, R.drawable.icon_like_red);
                } else {
                    helper.setBackgroundRes(R.id.img_like, R.drawable.icon_goods_normal);
                }
                // Registers lt_like for BaseQuickAdapter's child click callback, which reports
                // this row's position.
                helper.addOnClickListener(R.id.lt_like);
                break;
            case PracticeItemBean.LARGE_IMG_ITEM:
                ImageView img_picture_title = helper.getView(R.id.img_picture);
                // The cast requires the picture's parent to be a LinearLayout; other layout params
                // would throw ClassCastException.
                LinearLayout.LayoutParams layoutParams =
                        (LinearLayout.LayoutParams) img_picture_title.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                // Reassigning the params applies the fixed width and height, so every card keeps
                // the same 5:2 shape whatever the picture's own size.
                img_picture_title.setLayoutParams(layoutParams);
                Glide.with(mContext).load(item.practiceListItemBean.picUrl).apply(requestOptions)
                        .into(img_picture_title);
                helper.setText(R.id.tv_item_title, item.practiceListItemBean.title);
                helper.setText(R.id.tv_like, item.practiceListItemBean.like + "");
                helper.setText(R.id.tv_look, item.practiceListItemBean.read + "");
                if (item.practiceListItemBean.likeStatus == 1) {
                    helper.setBackgroundRes(R.id.img_like, R.drawable.icon_like_red);
                } else {
                    helper.setBackgroundRes(R.id.img_like, R.drawable.icon_goods_normal);
                }
                helper.addOnClickListener(R.id.lt_like);
                break;
            // Items of any other type are left with nothing bound.
            default:

                break;
        }
    }
}
