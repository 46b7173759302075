/*
 * Course detail response: the BaseBean header plus one data object holding the course's text
 * fields, prices, purchase and VIP flags, and its catalog and comment lists.
 */
package com.lorvotra.lovechat.model;

import java.util.List;

public class CousersDeatilListBean extends BaseBean
{
    public CousersDeatilBean data;

    public class CousersDeatilBean
    {
        public String id;
        public String title;
        public String bannerUrl;
        public String content;
        public String typeId;
        /**
         * Prices and study count are strings, so they must be parsed before comparison or
         * arithmetic.
         */
        public String discountPrice;
        public String oldPrice;
        public String studyNum;
        public String excellence;
        public String hierophant;
        public String author;
        public int buyStatus;//0 未购买   1 已购买
        public int showVip;//0 不显示VIP  1 显示VIP
        /**
         * Each catalog entry carries its own isPlaying flag.
         */
        public List<CouserCataLogsItem> catalogs;
        public List<CouserCommentItem> comments;
    }
}
