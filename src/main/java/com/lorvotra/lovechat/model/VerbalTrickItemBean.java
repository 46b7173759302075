/*
 * One row of the verbal-trick page; ViewType 1 to 4 picks a banner, search, list or options row,
 * which reads either bannerList or one category.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VerbalTrickItemBean implements Serializable
{
    public static final int BANNER = 1; //banner
    public static final int SEARCH_ITEM = 2; //搜索
    public static final int LIST_ITEM = 3; //数据项
    public static final int OPTIONS_ITEM = 4; //所有分类项
    public VerbalTrickPageBean.VerbalTrickCategorys verbalTrickCategorys;
    public List<BannerBean> bannerList = new ArrayList<>();
    /**
     * Unlike HomeItemBean, this class has no getItemType and no constructor, so ViewType defaults
     * to 0 until set.
     */
    public int ViewType;
}
