/*
 * Verbal-trick page response: data holds banners and categories, and each category names its child
 * subcategories; HomePageBean and IndexBean reuse VerbalTrickCategorys.
 */
package com.lorvotra.lovechat.model;

import java.util.List;

public class VerbalTrickPageBean extends BaseBean
{
    public VerbalTrickBean data;

    public class VerbalTrickBean
    {
        public List<BannerBean> banners;
        public List<VerbalTrickCategorys> categorys;
    }

    /**
     * Non-static, so outside code must create it through an outer VerbalTrickPageBean instance.
     */
    public class VerbalTrickCategorys
    {
        public String name;//分类
        public String remark;
        public List<CategoryChild> childs;
    }

    public class CategoryChild
    {
        public String id;//编号
        public String name;//子分类
    }
}
