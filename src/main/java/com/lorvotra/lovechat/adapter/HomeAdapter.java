/*
 * Builds the home feed from a flat list of HomeItemBean rows. Each row's type picks one of the
 * nine layouts registered in the constructor. convert switches on that type and fills the row,
 * attaching child click listeners and view tags so the host's click handler can read the row's
 * data off the tapped view. Banner rows go to loadBanner, which sizes the carousel and routes
 * banner taps through the fragment's parent delegate. The constructor reads the screen width from
 * the fragment's activity, so the fragment must already be attached.
 */
package com.lorvotra.lovechat.adapter;

import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import app.prefs.ScreenUtils;
import app.prefs.SharedPrefs;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.fragment.HomeFragment;
import com.lorvotra.lovechat.fragment.VideoCourseDetailFragment;
import com.lorvotra.lovechat.fragment.WebViewFragment;
import com.lorvotra.lovechat.model.AskInAnswerBean;
import com.lorvotra.lovechat.model.BannerBean;
import com.lorvotra.lovechat.model.HomeItemBean;
import com.lorvotra.lovechat.model.HomeListItemBean;
import com.lorvotra.lovechat.model.LoveType;
import com.lorvotra.lovechat.video.PLVideoViewActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import transform.RoundedCornersTransform;

import date.DateUtils;

import bannerloader.BannerImageLoader;

import config.AppConfig;

public class HomeAdapter extends BaseMultiItemQuickAdapter<HomeItemBean, BaseViewHolder> {

    public RequestOptions options;
    public int bannerHeight;
    public int screenWidth;
    public HomeFragment fragment;

    /**
     * Every HomeItemBean passed in must carry one of the types registered below, or the base
     * adapter has no layout to inflate for it.
     */
    public HomeAdapter(HomeFragment fragment, List<HomeItemBean> data) {
        super(data);
        this.fragment = fragment;
        addItemType(HomeItemBean.BANNER, R.layout.home_top_banner);
        addItemType(HomeItemBean.SEARCH_EDITTEXT_ITEM, R.layout.home_adapter_search_textview_item);
        addItemType(HomeItemBean.HOME_FUNCTION_ITEM, R.layout.layout_home_function_item);
        addItemType(HomeItemBean.TITLE_ITEM, R.layout.home_sort_title);
        addItemType(HomeItemBean.LIST_ITEM, R.layout.home_list_item);
        addItemType(HomeItemBean.GRID_LARGE_ITEM, R.layout.home_grid_large_item);
        addItemType(HomeItemBean.GRID_NORMAL_ITEM, R.layout.home_grid_two_item);
        addItemType(HomeItemBean.QUESTION_TIME_All_ITEM, R.layout.layout_question_time);
        addItemType(HomeItemBean.QUESTION_TIME_ITEM, R.layout.adapter_home_question_time_list_item);
        options = RequestOptions.bitmapTransform(new RoundedCornersTransform(10))
                .placeholder(R.color.transparent);
        screenWidth = ScreenUtils.getScreenWidth(fragment.getActivity());
        // The banner is 40% of the screen width; for example, a 1080px screen gives 1080 * 2 / 5 =
        // 432px.
        bannerHeight = screenWidth * 2 / 5;
    }

    @Override
    public void convert(BaseViewHolder helper, HomeItemBean item) {

        switch (helper.getItemViewType()) {
            case HomeItemBean.TITLE_ITEM: // section title
                // The "more" link shows only for titles that carry an id. setGone with false hides
                // the view, and with true shows it.
                if (TextUtils.isEmpty(item.titleItemBean.id)) {
                    helper.setGone(R.id.tv_more, false);
                } else {
                    helper.setGone(R.id.tv_more, true);
                }
                helper.setText(R.id.tv_title, item.titleItemBean.titleName);
                // The whole title bean is tagged, not just its id, so the click handler gets the
                // name as well.
                helper.setTag(R.id.rlt_title, item.titleItemBean);

                break;
            case HomeItemBean.BANNER: // top banner
                loadBanner(helper, item);
                break;
            case HomeItemBean.LIST_ITEM: // list item
                // A null listItemBean sets nothing, so the row keeps whatever its holder last
                // displayed.
                if (item.listItemBean != null) {
                    helper.setText(R.id.tv_title_message, item.listItemBean.title);
                    if (!TextUtils.isEmpty(item.listItemBean.type)) {
                        helper.setGone(R.id.tv_label, true);
                        helper.setText(R.id.tv_label, item.listItemBean.type);
                    } else {
                        helper.setGone(R.id.tv_label, false);
                    }
                    // Appending "" turns the count into text before it is shown.
                    helper.setText(R.id.tv_like, item.listItemBean.like + "");
                    // A likeStatus of 1 means liked and shows the red icon; any other value shows
                    // the normal one.
                    if (item.listItemBean.likeStatus == 1) {
                        helper.setImageResource(R.id.img_like, R.drawable.icon_like_red);
                    } else {
                        helper.setImageResource(R.id.img_like, R.drawable.icon_goods_normal);
                    }
                    helper.addOnClickListener(R.id.lt_like);

                    helper.setText(R.id.tv_look, item.listItemBean.read);
                    if (!TextUtils.isEmpty(item.listItemBean.picUrl)) {
                        Glide.with(mContext)
                                .load(item.listItemBean.picUrl)
                                .apply(options)
                                .into((ImageView) helper.getView(R.id.img_picture));
                    }
                    // The plain tag holds the article id, and the keyed tag under R.id.showVip
                    // holds the VIP flag, so both live on the same view without overwriting each
                    // other.
                    helper.setTag(R.id.rlt_list_item, item.listItemBean.id);
                    helper.setTag(R.id.rlt_list_item, R.id.showVip, item.listItemBean.showVip);
                }
                break;
            case HomeItemBean.GRID_LARGE_ITEM: // video: the row's tags carry its link and VIP flag for playing
                // Only the first entry of gridItemBeans is shown, so gridItemBean must be non-null
                // with at least one entry.
                HomeListItemBean video = item.gridItemBean.gridItemBeans.get(0);
                helper.setText(R.id.tv_grid_item_title, video.title);
                helper.setText(R.id.tv_goods, video.like + "");
                helper.setImageResource(R.id.img_goods, video.likeStatus == 1 ? R.drawable.icon_like_red : R.drawable.icon_goods_normal);
                Glide.with(mContext).load(video.picUrl).apply(options).into((ImageView) helper.getView(R.id.img_large_picture));
                helper.setTag(R.id.rlt_grid_large, video.videoLink);
                helper.setTag(R.id.rlt_grid_large, R.id.showVip, video.showVip);
                helper.addOnClickListener(R.id.rlt_like);
                break;
            case HomeItemBean.GRID_NORMAL_ITEM: // two-column grid
                // The right cell is shown only when there are two or more love types. setVisible
                // with false makes it invisible rather than gone, so it still keeps its space.
                if (item.loveTypes.size() > 1) {
                    helper.setVisible(R.id.rlt_right, true);
                    LoveType right = item.loveTypes.get(1);
                    helper.setText(R.id.tv_right_title, right.value);
                    helper.addOnClickListener(R.id.rlt_right);
                    helper.setTag(R.id.rlt_right, right);
                } else {
                    helper.setVisible(R.id.rlt_right, false);
                }

                // loveTypes must hold at least one entry, or get(0) throws
                // IndexOutOfBoundsException.
                LoveType left = item.loveTypes.get(0);
                helper.setText(R.id.tv_left_title, left.value);
                helper.addOnClickListener(R.id.rlt_left);
                helper.setTag(R.id.rlt_left, left);
                break;
            case HomeItemBean.SEARCH_EDITTEXT_ITEM: // search box
                // random count between 500 and 999, kept for the day
                int num = (int) SharedPrefs.get(mContext, DateUtils.format("yyyy-MM-dd"), 0);
                // The prefs key is today's date, and 0 means nothing has been stored yet, so a new
                // count is drawn once a day and reused on every rebind that day.
                if (num == 0) {
                    // Math.random() is in [0, 1), so the result is in [500, 1000) and truncates to
                    // 500..999. For example, 0.42 gives 710.
                    num = (int) (Math.random() * 500 + 500);
                    SharedPrefs.put(mContext, DateUtils.format("yyyy-MM-dd"), num);
                }
                helper.setText(R.id.tv_update_num, "昨日更新话术" + num + "条");
                break;
            // This row only wires listeners; the host tells the entries apart by the clicked
            // view's id.
            case HomeItemBean.HOME_FUNCTION_ITEM: // function entries
                helper.addOnClickListener(R.id.rlt_help);
                helper.addOnClickListener(R.id.rlt_confession);
                helper.addOnClickListener(R.id.rlt_show);
                helper.addOnClickListener(R.id.rlt_expression);
                helper.addOnClickListener(R.id.verbaltrick_one);
                helper.addOnClickListener(R.id.verbaltrick_two);
                helper.addOnClickListener(R.id.verbaltrick_three);
                helper.addOnClickListener(R.id.verbaltrick_four);
                helper.addOnClickListener(R.id.verbaltrick_five);
                helper.addOnClickListener(R.id.rlt_couple_heads);
                helper.addOnClickListener(R.id.lt_verbalzz_trick);
                helper.addOnClickListener(R.id.lt_book);
                break;

            case HomeItemBean.QUESTION_TIME_ITEM: // question time list item
                if (item.youAskIAnswers != null) {
                    helper.setText(R.id.tv_question_time_title, item.youAskIAnswers.problem);
                    helper.setText(R.id.tv_question_time_label, item.youAskIAnswers.typeName);
                    helper.setTag(R.id.rlt_question_time, item.youAskIAnswers);
                }
                // The icon alternates with adapter position parity. Position counts every row
                // above, including banner and title rows, so inserting a row above flips the
                // pattern.
                if (helper.getAdapterPosition() % 2 == 0) {
                    helper.setImageResource(R.id.img_show, R.drawable.icon_house);
                } else {
                    helper.setImageResource(R.id.img_show, R.drawable.icon_balloon);
                }
                break;

            // categoryInfos must hold at least five entries in this fixed order, one per tile, or
            // the later get calls throw IndexOutOfBoundsException.
            case HomeItemBean.QUESTION_TIME_All_ITEM: // question time categories
                helper.addOnClickListener(R.id.lt_single);
                helper.setTag(R.id.lt_single, item.categoryInfos.get(0));

                helper.addOnClickListener(R.id.lt_courtship);
                helper.setTag(R.id.lt_courtship, item.categoryInfos.get(1));

                helper.addOnClickListener(R.id.lt_love);
                helper.setTag(R.id.lt_love, item.categoryInfos.get(2));

                helper.addOnClickListener(R.id.lt_lose_love);
                helper.setTag(R.id.lt_lose_love, item.categoryInfos.get(3));

                helper.addOnClickListener(R.id.lt_after_marriage);
                helper.setTag(R.id.lt_after_marriage, item.categoryInfos.get(4));


                break;
            default:
                break;
        }
    }

    /**
     * A null or empty bannerList leaves the banner view unconfigured.
     */
    private void loadBanner(BaseViewHolder helper, HomeItemBean item) {
        final List<BannerBean> bannerList = item.bannerList;
        if (bannerList != null && bannerList.size() != 0) {
            final Banner banner = helper.getView(R.id.banner);
            // The banner gets an explicit size of full screen width by bannerHeight, which
            // overrides the layout's own size.
            FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(screenWidth, bannerHeight);
            banner.setLayoutParams(linearParams);
            banner.setImageLoader(new BannerImageLoader());
            List<String> images = new ArrayList<String>();
            for (int i = 0; i < bannerList.size(); i++) {
                images.add(bannerList.get(i).picUrl);
            }
            banner.setImages(images);
            banner.start();
            banner.setDelayTime(6000);
            // The listener captures this bind's bannerList, so a tap position indexes the same
            // list the images were built from.
            banner.setOnBannerListener(new OnBannerListener() {

                @Override
                public void OnBannerClick(int position) {
                    // The type chooses the action. 0 opens an article page whose URL is
                    // articleDetailUrl plus value, 1 plays the video identified by value, 2 opens
                    // the course detail for value, and 3 opens the banner's own url. Any other
                    // type does nothing.
                    int type = bannerList.get(position).type;
                    String id = bannerList.get(position).value;
                    if (type == 0) {
                        fragment.getParentDelegate().start(WebViewFragment.newInstance(id, AppConfig.articleDetailUrl + id, "文章详情", 2));
                    } else if (type == 1) {
                        PLVideoViewActivity.start(mContext, id);
                    } else if (type == 2) {
                        fragment.getParentDelegate().start(VideoCourseDetailFragment.newInstance("课程详情", id));
                    } else if (type == 3) {
                        fragment.getParentDelegate().start(WebViewFragment.newInstance("", bannerList.get(position).url, "", 1));
                    }
                }
            });
        }
    }
}
