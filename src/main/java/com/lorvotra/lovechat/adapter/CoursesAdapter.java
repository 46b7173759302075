/*
 * Drives the course home list. A MultiTypeDelegate reads each CourseItemBean's ViewType to pick
 * one of five registered layouts, and convert fills that layout. Banner rows build a carousel
 * whose clicks open either an article page as a fragment on the host SupportActivity or a video
 * player activity, depending on the clicked banner's type. Grid and list rows load pictures with
 * rounded corners and tag their clickable containers with the course id and, under a second key,
 * its title, so a click handler outside can read both. Sort rows bind nothing.
 */
package com.lorvotra.lovechat.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import app.prefs.ScreenUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.fragment.WebViewFragment;
import com.lorvotra.lovechat.model.BannerBean;
import com.lorvotra.lovechat.model.CourseItemBean;
import com.lorvotra.lovechat.model.GridItemBean;
import com.lorvotra.lovechat.video.PLVideoViewActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import transform.RoundedCornersTransform;

import bannerloader.BannerImageLoader;

import config.AppConfig;

public class CoursesAdapter extends BaseQuickAdapter<CourseItemBean, BaseViewHolder> {
    public RequestOptions requestOptions;
    public int screenWidth;
    public int bannerHeight;
    /**
     * The host activity supplies the Context for the screen width and starts the article fragment
     * from banner clicks.
     */
    public SupportActivity activity;

    public CoursesAdapter(@Nullable List<CourseItemBean> data, SupportActivity activity) {
        super(data);
        this.activity = activity;
        requestOptions = RequestOptions.bitmapTransform(new RoundedCornersTransform(10)).placeholder(R.color.transparent);
        // The delegate must be set before getMultiTypeDelegate is used below to register layouts;
        // each row's type is read straight from its ViewType field.
        setMultiTypeDelegate(new MultiTypeDelegate<CourseItemBean>() {
            @Override
            public int getItemType(CourseItemBean entity) {
                return entity.ViewType;
            }
        });
        screenWidth = ScreenUtils.getScreenWidth((Context) activity);
        // Two fifths of the screen width, for example 432 px on a 1080 px screen.
        bannerHeight = screenWidth * 2 / 5;
        // Each type constant is paired with its layout, and convert switches on the same
        // constants.
        getMultiTypeDelegate()
                .registerItemType(CourseItemBean.BANNER, R.layout.banner_item)
                .registerItemType(CourseItemBean.SORT_ITEM, R.layout.course_sort_item)
                .registerItemType(CourseItemBean.TITLE_ITEM, R.layout.course_sort_title)
                .registerItemType(CourseItemBean.GRID_NORMAL_ITEM, R.layout.course_grid_normal_item)
                .registerItemType(CourseItemBean.LIST_ITEM, R.layout.courses_list_item);
    }

    /**
     * Builds a full-width carousel that is bannerHeight tall; a null or empty list returns early
     * and leaves the view as it was.
     */
    private void convertBanner(BaseViewHolder helper, CourseItemBean b) {

        final List<BannerBean> banners = b.bannerList;
        if (null == banners || banners.size() == 0) {
            return;
        }

        Banner banner = helper.getView(R.id.banner);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, bannerHeight);
        banner.setLayoutParams(params);
        banner.setImageLoader(new BannerImageLoader());

        List<String> urlLists = new ArrayList<>();
        for (int i = 0; i < banners.size(); i++) {
            urlLists.add(banners.get(i).picUrl);
        }
        banner.setImages(urlLists);
        banner.start();
        banner.setDelayTime(6000);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Banner type 0 opens the article page for value in a fragment on the host, type 1
                // plays value in the video activity, and any other type does nothing.
                int type = banners.get(position).type;
                String value = banners.get(position).value;
                // 1 视频 0 文章
                if (0 == type) {
                    // The article URL is articleBaseUrl followed by value, passed with a fixed
                    // page title and mode 2.
                    activity.start(WebViewFragment.newInstance(value, AppConfig.articleBaseUrl + value
                            , "文章详情", 2));
                } else if (1 == type) {
                    // The video activity is started from the adapter's own context.
                    PLVideoViewActivity.start(CoursesAdapter.this.mContext, value, false);
                }
            }
        });
    }

    @Override
    public void convert(final BaseViewHolder helper, CourseItemBean item) {

        switch (helper.getItemViewType()) {

            //广告
            case CourseItemBean.BANNER:
                convertBanner(helper, item);
                break;

            // Sort rows bind nothing, so the layout shows as inflated.
            case CourseItemBean.SORT_ITEM:
                break;
            case CourseItemBean.TITLE_ITEM:
                helper.setText(R.id.tv_title, item.courseTitleItemBean.titleName);
                // The more button is reported as a child click and carries the whole title bean as
                // its tag.
                helper.addOnClickListener(R.id.tv_more);
                helper.setTag(R.id.tv_more, item.courseTitleItemBean);
                break;
            case CourseItemBean.GRID_NORMAL_ITEM: // 表格结构，两图
                //组装数据
                if (item.courseGridItemBean.gridItemBeans.size() > 1) {
                    helper.setVisible(R.id.rlt_right, true);
                    GridItemBean right = item.courseGridItemBean.gridItemBeans.get(1);
                    Glide.with(mContext).load(right.bannerUrl).apply(requestOptions).into((ImageView) helper.getView(R.id.img_right_picture));
                    // Concatenating with an empty string makes the price text, avoiding the
                    // setText overload that reads an int as a string resource id.
                    helper.setText(R.id.tv_right_price, "" + right.discountPrice);
                    helper.setText(R.id.tv_grid_item_right_title, right.title);
                    helper.setText(R.id.tv_right_study_num, right.studyNum + "人学过");
                    helper.addOnClickListener(R.id.rlt_right);
                    helper.setTag(R.id.rlt_right, right.id);
                    helper.setTag(R.id.rlt_right, R.id.courseTitle, right.title);

                } else {
                    helper.setVisible(R.id.rlt_right, false);
                }

                // The left cell is bound in every case, so gridItemBeans must hold at least one
                // entry.
                GridItemBean left = item.courseGridItemBean.gridItemBeans.get(0);
                Glide.with(mContext).load(left.bannerUrl).apply(requestOptions).into((ImageView) helper.getView(R.id.img_left_picture));
                helper.setText(R.id.tv_left_price, "" + left.discountPrice);
                helper.setText(R.id.tv_grid_item_left_title, left.title);
                helper.setText(R.id.tv_left_study_num, left.studyNum + "人学过");
                helper.addOnClickListener(R.id.rlt_left);
                helper.setTag(R.id.rlt_left, left.id);
                // The course id is the plain tag and the title sits under the courseTitle key, so
                // a click handler reads both from the view.
                helper.setTag(R.id.rlt_left, R.id.courseTitle, left.title);
                break;
            case CourseItemBean.LIST_ITEM:    //左图右字类型
                //取第一个
                GridItemBean middle = item.courseGridItemBean.gridItemBeans.get(0);
                Glide.with(mContext).load(middle.bannerUrl).apply(requestOptions).into((ImageView) helper.getView(R.id.img_picture));
                TextView tv_old_price = (TextView) helper.getView(R.id.tv_old_price);
                // setFlags replaces the paint's whole flag set, leaving only strike-through and
                // anti-aliasing on for the old price.
                tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // The old price is shown after a fixed currency sign.
                tv_old_price.setText("￥" + middle.oldPrice);
                helper.setText(R.id.tv_title_message, middle.title);
                helper.setText(R.id.tv_watch_num, middle.studyNum);
                helper.setText(R.id.tv_real_price, middle.discountPrice);
                helper.addOnClickListener(R.id.rlt_list_item);
                helper.setTag(R.id.rlt_list_item, middle.id);
                helper.setTag(R.id.rlt_list_item, R.id.courseTitle, middle.title);

                break;
            default:
                break;
        }
    }
}
