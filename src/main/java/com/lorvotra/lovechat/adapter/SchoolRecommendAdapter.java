/*
 * Builds the school recommendation feed from SchoolRecommendBean items whose ViewType picks one of
 * seven layouts: banner, section title, horizontal video strip, article row, audio row and two
 * divider lines. convert dispatches on the holder's view type, and the banner case goes through
 * bindBanner, sized by itemWidth and itemHeight from the constructor. The horizontal strip holds a
 * nested RecyclerView driven by the inner HorizontalListItemAdapter, whose item taps open
 * PLVideoViewActivity with the tapped video's link. Article and audio rows store their ids as view
 * tags.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import app.prefs.ScreenUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.fragment.SchoolRecommendFragment;
import com.lorvotra.lovechat.model.BannerBean;
import com.lorvotra.lovechat.model.SchoolRecommendBean;
import com.lorvotra.lovechat.model.VideoItemBean;
import com.lorvotra.lovechat.video.PLVideoViewActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import transform.RoundedCornersTransform;

import bannerloader.BannerImageLoader;

public class SchoolRecommendAdapter extends BaseQuickAdapter<SchoolRecommendBean, BaseViewHolder> {
    /**
     * Host fragment; its activity is what the constructor measures for the screen width.
     */
    public SchoolRecommendFragment fragment;
    public RequestOptions requestOptions;
    public int itemWidth;
    public int itemHeight;

    public SchoolRecommendAdapter(SchoolRecommendFragment fragment, List<SchoolRecommendBean> data) {
        super(data);
        this.fragment = fragment;
        setMultiTypeDelegate(new MultiTypeDelegate<SchoolRecommendBean>() {
            @Override
            public int getItemType(SchoolRecommendBean schoolRecommendBean) {
                return schoolRecommendBean.ViewType;
            }
        });
        // The banner spans the full screen width and is two fifths as tall with integer division,
        // so a 1080 screen gives 432; fragment.getActivity() is read here, so the adapter is built
        // while the fragment has its activity.
        itemWidth = ScreenUtils.getScreenWidth(fragment.getActivity());
        itemHeight = itemWidth * 2 / 5;
        // 1: 轮播图, 2: 标题, 5: 横向视频列表, 7: 大图视频, 6: 音频, 3/4: 左右分隔线
        getMultiTypeDelegate()
                .registerItemType(SchoolRecommendBean.BANNER, R.layout.home_banner)
                .registerItemType(SchoolRecommendBean.TITLE_ITEM, R.layout.home_sort_title)
                .registerItemType(SchoolRecommendBean.HORIZONTAL_ITEM, R.layout.layout_recycler_view)
                .registerItemType(SchoolRecommendBean.ARTICLE_LIST_ITEM, R.layout.school_recommend_list_item)
                .registerItemType(SchoolRecommendBean.VOICE_LIST_ITEM, R.layout.adapter_voice_item)
                .registerItemType(SchoolRecommendBean.DIVIDE_ITEM_LEFT, R.layout.layout_left_line_grey)
                .registerItemType(SchoolRecommendBean.DIVIDE_ITEM_RIGHT, R.layout.layout_right_line_grey);
        // Rounded corners of radius 10 and a transparent placeholder, used for article pictures;
        // the horizontal strip loads its pictures without them.
        requestOptions = RequestOptions.bitmapTransform(new RoundedCornersTransform(10))
                .placeholder(R.color.transparent);
    }

    @Override public void convert(BaseViewHolder helper, SchoolRecommendBean item) {
        int viewType = helper.getItemViewType();
        switch (viewType) {
            case SchoolRecommendBean.BANNER:
                bindBanner(helper, item);
                break;
            case SchoolRecommendBean.TITLE_ITEM:
                helper.setText(R.id.tv_title, item.titleItemBean.titleName);
                helper.setTag(R.id.rlt_title, item.titleItemBean.titleName);
                // The more link is hidden only for the section whose title matches this literal
                // exactly; a null titleName would throw here.
                if (item.titleItemBean.titleName.equals("精选书屋")) {
                    helper.setGone(R.id.tv_more, false);
                } else {
                    helper.setGone(R.id.tv_more, true);
                }
                break;
            case SchoolRecommendBean.HORIZONTAL_ITEM:
                // Each bind creates a new horizontal layout manager and a new inner adapter over
                // item.videos, so a recycled strip is fully replaced with this row's videos.
                RecyclerView recyclerView = helper.getView(R.id.recyclerview);
                LinearLayoutManager linearLayoutManager =
                        new LinearLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                BaseQuickAdapter horizontalListItemAdapter =
                        new HorizontalListItemAdapter(item.videos);
                recyclerView.setAdapter(horizontalListItemAdapter);
                horizontalListItemAdapter.setOnItemClickListener(
                        new BaseQuickAdapter.OnItemClickListener() {
                            @Override public void onItemClick(BaseQuickAdapter adapter, View view,
                                    int position) {
                                // item is the one captured at this bind, so the tapped position
                                // indexes this row's video list. Its videoLink is passed to
                                // PLVideoViewActivity.start.
                                PLVideoViewActivity.start(mContext, item.videos.get(position).videoLink);
                            }
                        });
                break;
            case SchoolRecommendBean.ARTICLE_LIST_ITEM:
                ImageView img_picture = (ImageView) helper.getView(R.id.img_picture);
                Glide.with(mContext).load(item.listItemBean.picUrl).apply(requestOptions)
                        .into(img_picture);
                helper.setText(R.id.tv_title_message, item.listItemBean.title);
                helper.setText(R.id.tv_watch_num, item.listItemBean.read + "人已学习");
                // Two tags on the same view: the plain tag holds the article id and the tag keyed
                // by R.id.showVip holds showVip, so neither overwrites the other.
                helper.setTag(R.id.rlt_list_item, item.listItemBean.id);
                helper.setTag(R.id.rlt_list_item, R.id.showVip, item.listItemBean.showVip);
                break;
            case SchoolRecommendBean.VOICE_LIST_ITEM:
                helper.setText(R.id.tv_voice_title, item.fmItemBean.title);
                // The audio row container carries the audio item's id as its tag.
                helper.setTag(R.id.lt_voice_item, item.fmItemBean.id);
                break;
            default:
                break;
        }
    }

    private void bindBanner(BaseViewHolder helper, final SchoolRecommendBean item) {
        List<BannerBean> bannerList = item.bannerList;
        // A null or empty list returns before touching the banner, so a recycled banner keeps
        // whatever it showed before.
        if (bannerList == null || bannerList.size() == 0) {
            return;
        }
        final Banner banner = helper.getView(R.id.banner);
        // Size is fixed to itemWidth by itemHeight, and FrameLayout params are used for the banner
        // view.
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(itemWidth, itemHeight);
        banner.setLayoutParams(layoutParams);
        banner.setImageLoader(new BannerImageLoader());
        List<String> images = new ArrayList<>();
        // Only the picUrl of each entry reaches the banner, in list order.
        for (int i = 0; i < bannerList.size(); i++) {
            images.add(bannerList.get(i).picUrl);
        }
        // The image list is set before start is called, and the 6000 ms delay between pages is set
        // after it.
        banner.setImages(images);
        banner.start();
        banner.setDelayTime(6000);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

            }
        });
    }

    /**
     * Inner adapter for the horizontal strip: each cell shows a picture loaded without the rounded
     * options, a title, and the like count followed by a fixed suffix.
     */
    public class HorizontalListItemAdapter extends BaseQuickAdapter<VideoItemBean, BaseViewHolder> {

        public HorizontalListItemAdapter(@Nullable List<VideoItemBean> data) {
            super(R.layout.layout_grid_item, data);
        }

        @Override public void convert(BaseViewHolder helper, VideoItemBean item) {
            ImageView img_picture = (ImageView) helper.getView(R.id.img_picture);
            Glide.with(mContext).load(item.picUrl).into(img_picture);
            helper.setText(R.id.tv_grid_item_title, item.title);
            helper.setText(R.id.tv_look, item.like + "人观看");
        }
    }
}
