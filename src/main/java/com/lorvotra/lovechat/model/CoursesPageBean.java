/*
 * Course page response: the BaseBean header plus data carrying banners and course categories, each
 * category holding its grid items.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;
import java.util.List;

public class CoursesPageBean extends BaseBean
{
    public CoursesBean data;

    /**
     * Inner class, so constructing one requires an outer CoursesPageBean.
     */
    public class CoursesBean implements Serializable
    {
        public List<BannerBean> banners;
        public List<CourseClassifyBean> curriculumTypes;
    }
}
