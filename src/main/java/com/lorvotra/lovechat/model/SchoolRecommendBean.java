/*
 * One row of a recommendation list: the constructor fixes ViewType, which getItemType reports to
 * the multi-item adapter. The type decides which of the banner list, videos, title, list item or
 * FM item is read.
 */
package com.lorvotra.lovechat.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class SchoolRecommendBean implements MultiItemEntity
{
    /**
     * Seven row codes, 1 to 7, passed to the constructor.
     */
    public static final int BANNER = 1; //banner
    public static final int TITLE_ITEM = 2; //课程/粉们推荐...
    public static final int DIVIDE_ITEM_LEFT = 3; //分隔向左
    public static final int DIVIDE_ITEM_RIGHT = 4; //分隔向右
    public static final int HORIZONTAL_ITEM = 5;
    public static final int VOICE_LIST_ITEM = 6; //阅读数量在上
    public static final int ARTICLE_LIST_ITEM = 7; //阅读数量在下
    /**
     * bannerList starts empty; the other payloads start null.
     */
    public List<BannerBean> bannerList = new ArrayList<>();
    public List<VideoItemBean> videos;
    public HomeTitleItemBean titleItemBean;
    public HomeListItemBean listItemBean;
    public FMItemBean fmItemBean;
    public int ViewType;

    @Override
    public int getItemType()
    {
        return ViewType;
    }

    public SchoolRecommendBean(int ViewType)
    {
        this.ViewType = ViewType;

    }
}
