/*
 * One row of the home screen list: the constructor fixes ViewType, and getItemType returns it so
 * the com.chad.library multi-item adapter can pick a layout. Only the payload field that matches
 * that type is meant to be filled.
 */
package com.lorvotra.lovechat.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class HomeItemBean implements MultiItemEntity
{
    /**
     * Row type codes 1 to 10, passed to the constructor.
     */
    public static final int BANNER = 1; //banner
    public static final int TITLE_ITEM = 2; //热们推荐/梦们推荐...
    public static final int LIST_ITEM = 3;
    public static final int GRID_LARGE_ITEM = 4; //大网格图片
    public static final int GRID_NORMAL_ITEM = 5; //一般的网格图片
    public static final int SEARCH_EDITTEXT_ITEM = 6; //搜索
    public static final int QUESTION_TIME_ITEM = 7; //热问时间
    public static final int QUESTION_TIME_All_ITEM = 8; //全部热问时间
    public static final int HOME_FUNCTION_ITEM = 9; //首页功能
    public static final int GRID_THREE_ITEM = 10;
    /**
     * Only bannerList starts non-null; every other payload field is null until set.
     */
    public List<BannerBean> bannerList = new ArrayList<>();
    public List<AlongTimeBean> categoryInfos;
    public HomeTitleItemBean titleItemBean;
    public HomeListItemBean listItemBean;
    public HomeGridItemBean gridItemBean;
    public AskInAnswerBean youAskIAnswers;
    public List<LoveType> loveTypes;
    public QuestionTimeBean questionTimeBean;
    public int ViewType;

    /**
     * ViewType is public, so it can still change after construction, which changes what
     * getItemType reports.
     */
    public HomeItemBean(int ViewType)
    {
        this.ViewType = ViewType;
    }

    @Override
    public int getItemType()
    {
        return ViewType;
    }
}
