/*
 * Binds a multi-item list of video courses with three row layouts: a placeholder image row, a
 * single large card, and a block with one card on the left and two stacked on the right.
 * BaseMultiItemQuickAdapter takes each row's type from the HomeItemBean. Image heights are derived
 * once in the constructor from the screen width minus margins. Each card stores its video link and
 * VIP flag as view tags and registers its container and like area for child clicks, so a click
 * handler can read those tags to decide what to open.
 */
package com.lorvotra.lovechat.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;

import app.prefs.ScreenUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.BannerBean;
import com.lorvotra.lovechat.model.HomeItemBean;
import com.lorvotra.lovechat.model.HomeListItemBean;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import bannerloader.BannerImageLoader;

public class VideoTeachCoursesAdapter extends BaseMultiItemQuickAdapter<HomeItemBean, BaseViewHolder> {

    /**
     * Used for measuring the screen, converting dp and creating Glide requests.
     */
    public Context context;
    /**
     * Pixel sizes computed once in the constructor.
     */
    public int screenWidth, bannerHeight, largeImageHeight, leftImageHeight;
    public RequestOptions imageOptions;

    public VideoTeachCoursesAdapter(Context context, List<HomeItemBean> data) {
        super(data);
        this.context = context;

        // 1: placeholder image, 4: large grid item, 10: three-grid item
        addItemType(HomeItemBean.BANNER, R.layout.image_item);
        addItemType(HomeItemBean.GRID_LARGE_ITEM, R.layout.home_grid_large_item);
        addItemType(HomeItemBean.GRID_THREE_ITEM, R.layout.layout_three_grid_item);

        // 20 px rounded corners, with a transparent placeholder shown while each card image loads.
        imageOptions = RequestOptions.bitmapTransform(new RoundedCorners(20)).placeholder(R.color.transparent);

        screenWidth = ScreenUtils.getScreenWidth(context);
        // The 24 dp of horizontal margin is converted to pixels and subtracted from the screen
        // width.
        int marginWidth = ScreenUtils.dp2px(context, 24F);
        int allBannerWidth = screenWidth - marginWidth;
        // For example, a 1080 px screen with dp2px giving 72 leaves 1008 px. That gives a banner
        // height of 1008 / 4.5 = 224, a left image height of 1008 * 8 / 9 = 896, and a large image
        // height of 1008 * 9 / 16 = 567.
        bannerHeight = (int) (allBannerWidth / 4.5);
        leftImageHeight = allBannerWidth * 8 / 9;
        largeImageHeight = allBannerWidth * 9 / 16;
    }

    /**
     * Fills the banner with one placeholder drawable per banner entry, so the page count matches
     * the list. A null or empty list returns before any view is touched.
     */
    private void loadBanner(BaseViewHolder helper, HomeItemBean homeItemBean) {
        final List<BannerBean> bannerBeans = homeItemBean.bannerList;
        if (null == bannerBeans || 0 == bannerBeans.size()) {
            return;
        }

        Banner mBanner = helper.getView(R.id.banner);
        LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(screenWidth, bannerHeight);
        mBanner.setLayoutParams(bannerLayoutParams);
        mBanner.setImageLoader(new BannerImageLoader());
        List<Integer> urls = new ArrayList<>();

        for (int i = 0; i < bannerBeans.size(); i++) {
            urls.add(R.drawable.bg_placeholder_pic);
        }
        mBanner.setImages(urls);
        mBanner.start();
        mBanner.setDelayTime(6000);
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                int bannerType = bannerBeans.get(position).type;
                String valueUrl = bannerBeans.get(position).value;
            }
        });
    }

    @Override
    public void convert(BaseViewHolder helper, HomeItemBean item) {
        int itemViewType = helper.getItemViewType();
        switch (itemViewType) {
            case HomeItemBean.BANNER:
                // banner
                LinearLayout.LayoutParams bannerImageViewLayoutParams = (LinearLayout.LayoutParams) helper.getView(R.id.img_placeholder).getLayoutParams();
                bannerImageViewLayoutParams.height = bannerHeight;
                helper.getView(R.id.img_placeholder).setLayoutParams(bannerImageViewLayoutParams);
                helper.setImageResource(R.id.img_placeholder, R.drawable.bg_placeholder_pic);
                helper.addOnClickListener(R.id.img_placeholder);
                break;
            case HomeItemBean.GRID_LARGE_ITEM:
                // Only the first entry is shown, so the list must not be empty.
                final HomeListItemBean gridLargeItemBean = item.gridItemBean.gridItemBeans.get(0);
                helper.setText(R.id.tv_grid_item_title, gridLargeItemBean.title);
                helper.setText(R.id.tv_label, gridLargeItemBean.type);
                helper.setText(R.id.tv_goods, gridLargeItemBean.like + "");
                int likeStatus = gridLargeItemBean.likeStatus;
                if (likeStatus == 1) {
                    helper.setBackgroundRes(R.id.img_goods, R.drawable.icon_like_red);
                } else {
                    helper.setBackgroundRes(R.id.img_goods, R.drawable.icon_goods_normal);
                }
                // The large image takes the full screen width and largeImageHeight, and its parent
                // must be a RelativeLayout.
                helper.getView(R.id.img_large_picture).setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, largeImageHeight));
                Glide.with(context).load(gridLargeItemBean.picUrl).apply(imageOptions).into(((ImageView) helper.getView(R.id.img_large_picture)));

                // The plain tag holds the video link, and the tag keyed by R.id.showVip holds the
                // VIP flag. Both are set on the card container.
                helper.setTag(R.id.rlt_grid_large, gridLargeItemBean.videoLink);
                helper.setTag(R.id.rlt_grid_large, R.id.showVip, gridLargeItemBean.showVip);
                helper.addOnClickListener(R.id.rlt_like);
                break;
            case HomeItemBean.GRID_THREE_ITEM:
                // The left card is filled only when the list has at least one entry. Otherwise its
                // views keep whatever they showed before.
                if (item.gridItemBean.gridItemBeans.size() > 0) {
                    helper.setVisible(R.id.rlt_left, true);
                    final HomeListItemBean gridRearrangeLeftItemBean = item.gridItemBean.gridItemBeans.get(0);
                    // The left image is half the screen width and leftImageHeight tall.
                    helper.getView(R.id.img_left_picture).setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 2, leftImageHeight));
                    Glide.with(context).load(gridRearrangeLeftItemBean.picUrl).apply(imageOptions).into(((ImageView) helper.getView(R.id.img_left_picture)));
                    helper.setText(R.id.tv_left_goods, gridRearrangeLeftItemBean.like + "");
                    helper.setText(R.id.tv_grid_item_left_title, gridRearrangeLeftItemBean.title);
                    helper.setText(R.id.tv_left_label, gridRearrangeLeftItemBean.type);
                    helper.addOnClickListener(R.id.rlt_left);
                    helper.setTag(R.id.rlt_left, gridRearrangeLeftItemBean.videoLink);
                    helper.setTag(R.id.rlt_left, R.id.showVip, gridRearrangeLeftItemBean.showVip);
                    if (gridRearrangeLeftItemBean.likeStatus == 1) {
                        helper.setBackgroundRes(R.id.img_left_goods, R.drawable.icon_like_red);
                    } else {
                        helper.setBackgroundRes(R.id.img_left_goods, R.drawable.icon_goods_normal);
                    }
                    helper.addOnClickListener(R.id.rlt_left_goods);
                }

                helper.setVisible(R.id.rlt_right_top, true);
                // Entries 1 and 2 are read without a size check, so the list must hold at least
                // three entries, or get throws IndexOutOfBoundsException.
                final HomeListItemBean gridRearrangeRightTopItemBean = item.gridItemBean.gridItemBeans.get(1);
                // The right-hand images keep the sizes from their layout, and only their content
                // is loaded.
                Glide.with(context).load(gridRearrangeRightTopItemBean.picUrl).apply(imageOptions).into(((ImageView) helper.getView(R.id.img_right_top_picture)));
                helper.setText(R.id.tv_right_top_goods, gridRearrangeRightTopItemBean.like + "");
                helper.setText(R.id.tv_grid_item_right_top_title, gridRearrangeRightTopItemBean.title);
                helper.setText(R.id.tv_right_top_label, gridRearrangeRightTopItemBean.type);
                helper.addOnClickListener(R.id.rlt_right_top);
                helper.setTag(R.id.rlt_right_top, gridRearrangeRightTopItemBean.videoLink);
                helper.setTag(R.id.rlt_right_top, R.id.showVip, gridRearrangeRightTopItemBean.showVip);
                if (gridRearrangeRightTopItemBean.likeStatus == 1) {
                    helper.setBackgroundRes(R.id.img_right_top_goods, R.drawable.icon_like_red);
                } else {
                    helper.setBackgroundRes(R.id.img_right_top_goods, R.drawable.icon_goods_normal);
                }
                helper.addOnClickListener(R.id.rlt_right_top_goods);

                helper.setVisible(R.id.rlt_right_bottom, true);
                // The bottom-right card is bound the same way as the top-right one, including its
                // tags and its like-area child click.
                final HomeListItemBean gridRearrangeRightBottomItemBean = item.gridItemBean.gridItemBeans.get(2);
                Glide.with(context).load(gridRearrangeRightBottomItemBean.picUrl).apply(imageOptions).into(((ImageView) helper.getView(R.id.img_right_bottom_picture)));
                helper.setText(R.id.tv_right_bottom_goods, gridRearrangeRightBottomItemBean.like + "");
                helper.setText(R.id.tv_grid_item_right_bottom_title, gridRearrangeRightBottomItemBean.title);
                helper.setText(R.id.tv_right_bottom_label, gridRearrangeRightBottomItemBean.type);
                helper.addOnClickListener(R.id.rlt_right_bottom);
                helper.setTag(R.id.rlt_right_bottom, gridRearrangeRightBottomItemBean.videoLink);
                helper.setTag(R.id.rlt_right_bottom, R.id.showVip, gridRearrangeRightBottomItemBean.showVip);
                if (gridRearrangeRightBottomItemBean.likeStatus == 1) {
                    helper.setBackgroundRes(R.id.img_right_bottom_goods, R.drawable.icon_like_red);
                } else {
                    helper.setBackgroundRes(R.id.img_right_bottom_goods, R.drawable.icon_goods_normal);
                }
                helper.addOnClickListener(R.id.rlt_right_bottom_goods);
                break;
        }
    }
}
