/*
 * Fills a mixed home feed from one list of HomeItemBean. Each item's view type selects the layout
 * paired with it in the constructor and the branch of convert that binds it. The constructor
 * derives three pixel sizes from the screen width once, and the branches reuse them to size
 * pictures before Glide loads them with one shared rounded-corner option. Clickable containers get
 * child click listeners plus tags carrying an id or video link and, under the showVip key, a VIP
 * flag, so the click handler can act from the view alone. Question-time rows pick their icon from
 * how many rows of that type come before them in the data list.
 */
package com.lorvotra.lovechat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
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

import transform.RoundedCornersTransform;

import bannerloader.BannerImageLoader;

public class ArticleTeachCoursesAdapter extends BaseMultiItemQuickAdapter<HomeItemBean, BaseViewHolder> {
    /**
     * Rounded corners of radius 20 with a transparent placeholder, applied to every Glide load in
     * this adapter.
     */
    public RequestOptions requestOptions;
    /**
     * Screen width in pixels, read once in the constructor; the sizes below are derived from it
     * and are not recomputed later.
     */
    public int screenWidth;
    public Context context;
    /**
     * Width of one cell when four and a half cells share the screen less 24 dp; here it is also
     * used as the height of the header picture and of the banner.
     */
    public int gridItemWidth;
    /**
     * Height of the left picture in three-picture rows, eight ninths of the screen width.
     */
    public int largeImageHeight;
    /**
     * Height of the large single picture, a 16:9 ratio to the screen width.
     */
    public int bannerHeight;

    /**
     * The bound type-7 row's place among the type-7 rows, wrapped to an index into questionIcons,
     * so each row keeps its icon however often and in whatever order it is bound.
     */
    public int iconIndex=0;
    /**
     * Icons for question-time rows in display order; convert wraps its counter with a fixed
     * modulus of 5, which matches the five entries set in the constructor.
     */
    public int[]  questionIcons;
    

    public ArticleTeachCoursesAdapter(Context context, List<HomeItemBean> data) {
        super(data);
        this.context = context;
        // Order matters here: the first question-time row gets the first icon, and the sixth wraps
        // back to it.
        questionIcons = new int[]{R.drawable.icon_bachelordom,R.drawable.icon_courtship,R.drawable.icon_love,
            R.drawable.icon_lose_love,R.drawable.icon_after_marriage };
        // Each call pairs an item type with the layout inflated for it; convert switches on the
        // same type constants.
        addItemType(HomeItemBean.BANNER, R.layout.image_item);
        addItemType(HomeItemBean.LIST_ITEM, R.layout.home_list_item);
        addItemType(HomeItemBean.TITLE_ITEM, R.layout.home_sort_title);
        addItemType(HomeItemBean.QUESTION_TIME_ITEM, R.layout.adapter_question_time);
        addItemType(HomeItemBean.GRID_LARGE_ITEM, R.layout.home_grid_large_item);
        addItemType(HomeItemBean.GRID_THREE_ITEM, R.layout.layout_three_grid_item);
        requestOptions = RequestOptions.bitmapTransform(new RoundedCornersTransform(20)).placeholder(R.color.transparent);
        screenWidth = ScreenUtils.getScreenWidth(this.context);
        // Mixed int and float math: on a 1080 px screen at density 3 this is (1080 - 72) / 4.5 =
        // 224 px, truncated by the int cast.
        gridItemWidth = (int) ((screenWidth - ScreenUtils.dp2px(context, 24.0f)) / 4.5);
        // Integer division after the multiply: 1080 * 8 / 9 = 960 px, and below 1080 * 9 / 16 =
        // 9720 / 16 = 607 px with the fraction dropped.
        largeImageHeight = screenWidth * 8 / 9;
        bannerHeight = screenWidth * 9 / 16;
    }

    /**
     * Turns the item's bannerList into a carousel. It returns without touching the view when the
     * list is null or empty; otherwise it sizes the banner to full width by gridItemWidth and
     * hands it the picture URLs through BannerImageLoader.
     */
    private void convertBanner(final BaseViewHolder helper, HomeItemBean item) {
        final List<BannerBean> banners = item.bannerList;
        if (null == banners || banners.size() == 0) {
            return;
        }

        Banner banner = helper.getView(R.id.banner);
        // These are LinearLayout params, so the banner's parent in its layout is expected to be a
        // LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, gridItemWidth);
        banner.setLayoutParams(params);
        banner.setImageLoader(new BannerImageLoader());

        // URLs are added in list order so that a carousel position maps back to the same index in
        // banners.
        List<String> urlLists = new ArrayList<>();
        for (int i = 0; i < banners.size(); i++) {
            urlLists.add(banners.get(i).picUrl);
        }
        banner.setImages(urlLists);
        banner.start();
        banner.setDelayTime(6000);
        // The listener captures the final banners list and indexes it with the clicked carousel
        // position.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                int type = banners.get(position).type;
                String value = banners.get(position).value;
            }
        });
    }

    /**
     * Binds one row by its view type; rows are recycled and keep whatever the previous binding
     * set, so a branch that skips a view leaves old content on it.
     */
    @Override
    public void convert(final BaseViewHolder helper, HomeItemBean item) {
        switch (helper.getItemViewType()) {
            case HomeItemBean.BANNER: //头部图片
                // Only the height changes; the width and margins come from the layout, and the
                // cast assumes the placeholder sits in a LinearLayout.
                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) helper.getView(R.id.img_placeholder).getLayoutParams();
                imageParams.height = gridItemWidth;
                // Setting the params back makes the view lay out again with the new height.
                helper.getView(R.id.img_placeholder).setLayoutParams(imageParams);
                helper.setImageResource(R.id.img_placeholder, R.drawable.bg_placeholder_pic);
                // Clicks on the placeholder reach the adapter's child click listener rather than a
                // listener set here.
                helper.addOnClickListener(R.id.img_placeholder);
                break;
            case HomeItemBean.TITLE_ITEM://标题
                // The title icon is chosen by exact match on two fixed title strings; any other
                // name leaves the icon from the layout or from the recycled row.
                if (item.titleItemBean.titleName.equals("精选文章")) {
                    helper.setImageResource(R.id.img_title, R.drawable.icon_choiceness_article);
                } else if (item.titleItemBean.titleName.equals("聊天案例")) {
                    helper.setImageResource(R.id.img_title, R.drawable.icon_case_teaching);
                }
                // The title name is stored on the container as its tag so it can be read back from
                // the view.
                helper.setTag(R.id.rlt_title, item.titleItemBean.titleName);
                break;
            case HomeItemBean.LIST_ITEM://单个列表项目、左图右字
                // A row with no listItemBean is left as it was bound before.
                if (null != item.listItemBean) {
                    helper.setText(R.id.tv_title_message, item.listItemBean.title);
                    helper.setText(R.id.tv_label, item.listItemBean.type);
                    // Concatenating with an empty string turns the count into text, so setText
                    // takes the CharSequence overload instead of reading the number as a string
                    // resource id.
                    helper.setText(R.id.tv_like, "" + item.listItemBean.like);
                    // A null or empty picUrl skips the load, so the picture view keeps what it
                    // showed before.
                    if (!TextUtils.isEmpty(item.listItemBean.picUrl) ) {
                        Glide.with(context).load(item.listItemBean.picUrl).apply(requestOptions).into((ImageView) helper.getView(R.id.img_picture));
                    }
                    // A likeStatus of 1 shows the red liked icon; every other value shows the
                    // normal one.
                    if (item.listItemBean.likeStatus == 1) {
                        helper.setImageResource(R.id.img_like, R.drawable.icon_like_red);
                    } else {
                        helper.setImageResource(R.id.img_like, R.drawable.icon_goods_normal);
                    }
                    helper.setTag(R.id.rlt_list_item, item.listItemBean.id);
                    // Two tags sit on one view: the plain tag holds the item id and the showVip
                    // key holds the VIP flag, so neither overwrites the other.
                    helper.setTag(R.id.rlt_list_item,R.id.showVip,item.listItemBean.showVip);
                    // Only the like area is registered for child clicks in this row.
                    helper.addOnClickListener(R.id.lt_like);
                }
                break;
            // The right cells show only when their entries exist, so a row of one or two entries
            // hides the cells it has no entry for.
            case HomeItemBean.GRID_THREE_ITEM: // 表格结构，三图
                //组装数据
                if (item.gridItemBean.gridItemBeans.size() > 0) {
                    helper.setVisible(R.id.rlt_left, true);
                    HomeListItemBean left = item.gridItemBean.gridItemBeans.get(0);
                    View imageView = helper.getView(R.id.img_left_picture);
                    // New RelativeLayout params replace the ones from XML, dropping any rules or
                    // margins; on a 1080 px screen the left picture becomes 540 x 960 px.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 2, largeImageHeight);
                    imageView.setLayoutParams(params);
                    Glide.with(context).load(left.picUrl).apply(requestOptions).into((ImageView) helper.getView(R.id.img_left_picture));
                    helper.setText(R.id.tv_left_goods, "" + left.like);
                    helper.setText(R.id.tv_grid_item_left_title, left.title);
                    helper.setText(R.id.tv_left_label, left.type);
                    helper.addOnClickListener(R.id.rlt_left);
                    // Grid cells carry the video link as their plain tag, where list rows carry
                    // the id.
                    helper.setTag(R.id.rlt_left,left.videoLink);
                    helper.setTag(R.id.rlt_left,R.id.showVip,left.showVip);
                    if (left.likeStatus == 1) {
                        // The like icon is set as the background here, not as the image source as
                        // in list rows.
                        helper.setBackgroundRes(R.id.img_left_goods, R.drawable.icon_like_red);
                    } else {
                        helper.setBackgroundRes(R.id.img_left_goods, R.drawable.icon_goods_normal);
                    }
                    // The like area inside the cell is registered apart from the cell itself, so
                    // the two clicks can be told apart by view id.
                    helper.addOnClickListener(R.id.rlt_left_goods);
                }

                // BaseViewHolder.setVisible switches between VISIBLE and INVISIBLE, so a hidden
                // cell still keeps its space in the row.
                helper.setVisible(R.id.rlt_right_top, item.gridItemBean.gridItemBeans.size() > 1);
                if (item.gridItemBean.gridItemBeans.size() > 1) {
                    // The second entry fills the top right cell and the third fills the bottom
                    // right.
                    HomeListItemBean rightTop = item.gridItemBean.gridItemBeans.get(1);
                    Glide.with(context).load(rightTop.picUrl).apply(requestOptions).into((ImageView) helper.getView(R.id.img_right_top_picture));
                    helper.setText(R.id.tv_right_top_goods, "" + rightTop.like);
                    helper.setText(R.id.tv_grid_item_right_top_title, rightTop.title);
                    helper.setText(R.id.tv_right_top_label, rightTop.type);
                    helper.addOnClickListener(R.id.rlt_right_top);
                    helper.setTag(R.id.rlt_right_top,rightTop.videoLink);
                    helper.setTag(R.id.rlt_right_top,R.id.showVip,rightTop.showVip);
                    if (rightTop.likeStatus == 1) {
                        helper.setBackgroundRes(R.id.img_right_top_goods, R.drawable.icon_like_red);
                    } else {
                        helper.setBackgroundRes(R.id.img_right_top_goods, R.drawable.icon_goods_normal);
                    }
                    helper.addOnClickListener(R.id.rlt_right_top_goods);
                }

                helper.setVisible(R.id.rlt_right_bottom, item.gridItemBean.gridItemBeans.size() > 2);
                if (item.gridItemBean.gridItemBeans.size() > 2) {
                    HomeListItemBean rightBottom = item.gridItemBean.gridItemBeans.get(2);
                    Glide.with(context).load(rightBottom.picUrl).apply(requestOptions).into((ImageView) helper.getView(R.id.img_right_bottom_picture));
                    helper.setText(R.id.tv_right_bottom_goods, "" + rightBottom.like);
                    helper.setText(R.id.tv_grid_item_right_bottom_title, rightBottom.title);
                    helper.setText(R.id.tv_right_bottom_label, rightBottom.type);
                    helper.addOnClickListener(R.id.rlt_right_bottom);
                    helper.setTag(R.id.rlt_right_bottom,rightBottom.videoLink);
                    helper.setTag(R.id.rlt_right_bottom,R.id.showVip,rightBottom.showVip);
                    if (rightBottom.likeStatus == 1) {
                        helper.setBackgroundRes(R.id.img_right_bottom_goods, R.drawable.icon_like_red);
                    } else {
                        helper.setBackgroundRes(R.id.img_right_bottom_goods, R.drawable.icon_goods_normal);
                    }

                    helper.addOnClickListener(R.id.rlt_right_bottom_goods);
                }
                break;
            // Shows only the first entry of gridItemBeans, which must not be empty or get(0)
            // throws IndexOutOfBoundsException.
            case HomeItemBean.GRID_LARGE_ITEM: //单个图片

                //取第一个
                HomeListItemBean middle = item.gridItemBean.gridItemBeans.get(0);
                helper.setText(R.id.tv_grid_item_title, middle.title);
                helper.setText(R.id.tv_label, middle.type);
                helper.setText(R.id.tv_goods, "" + middle.like);
                if (middle.likeStatus == 1) {
                    helper.setBackgroundRes(R.id.img_goods, R.drawable.icon_like_red);
                } else {
                    helper.setBackgroundRes(R.id.img_goods, R.drawable.icon_goods_normal);
                }
                View middleImageView = helper.getView(R.id.img_large_picture);
                // The picture spans the full width by bannerHeight, for example 1080 x 607 px.
                RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams(screenWidth, bannerHeight);
                middleImageView.setLayoutParams(middleParams);
                Glide.with(context).load(middle.picUrl).apply(requestOptions).into((ImageView) helper.getView(R.id.img_large_picture));
                helper.setTag(R.id.rlt_grid_large,middle.videoLink);
                helper.setTag(R.id.rlt_grid_large,R.id.showVip,middle.showVip);
                helper.addOnClickListener(R.id.rlt_like);
                break;
                case HomeItemBean.QUESTION_TIME_ITEM :
                    // Counts the type-7 rows above this one, and wraps after the five icons.
                    iconIndex=0;
                    // Scans the data from the top on every bind, so binding a row costs time in
                    // proportion to its position.
                    for(int i=0;i<helper.getAdapterPosition();i++){
                        if(getData().get(i).getItemType()==HomeItemBean.QUESTION_TIME_ITEM){
                            iconIndex +=1;
                        }
                    }
                    // Example: with question-time rows at positions 2 to 8, the row at 8 has six
                    // such rows before it, 6 % 5 = 1, and it shows questionIcons[1].
                    iconIndex %=5;
                    //单身 暗恋 热恋  失恋 婚姻后
                    if(helper.getAdapterPosition()==getData().size() -1){
                        // In BaseViewHolder.setGone the flag means visible, so false sets GONE and
                        // removes the divider under the last row of the list, while every other
                        // row shows it.
                        helper.setGone(R.id.view_buttom_line,false);
                    }else{
                        helper.setGone(R.id.view_buttom_line,true);
                    }

                    helper.setImageResource(R.id.img_question_time,questionIcons[iconIndex]);
                    // Title and remark come from questionTimeBean, which must be set for this item
                    // type.
                    helper.setText(R.id.tv_time,item.questionTimeBean.title);
                    helper.setText(R.id.tv_time_explain,item.questionTimeBean.remark);
                break;
            default:
                break;
        }
    }
}
