/*
 * One row of a course list, where ViewType selects which of the payload fields below is meant to
 * be read.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseItemBean implements Serializable
{
    /**
     * View type codes 1 to 5 for ViewType.
     */
    public static final int BANNER = 1;
    public static final int SORT_ITEM = 2;
    public static final int TITLE_ITEM = 3;
    public static final int LIST_ITEM = 4;
    public static final int GRID_NORMAL_ITEM = 5;
    /**
     * No constructor sets it, so it stays 0, matching none of the constants, until assigned.
     */
    public int ViewType;
    /**
     * Starts empty; the other payload fields start null.
     */
    public List<BannerBean> bannerList = new ArrayList<>();
    public CourseSortItemBean courseSortItemBean;
    public HomeTitleItemBean courseTitleItemBean;
    public CourseGridItemBean courseGridItemBean;
}
