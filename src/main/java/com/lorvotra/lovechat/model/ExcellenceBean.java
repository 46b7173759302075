/*
 * Featured-content response whose data groups banners, articles, FM items and videos, each as a
 * list of its own type.
 */
package com.lorvotra.lovechat.model;

import java.util.List;

public class ExcellenceBean extends BaseBean
{
    public ExcellenceListBean data;

    public class ExcellenceListBean
    {
        public List<BannerBean> banners;
        public List<HomeListItemBean> articles;
        public List<FMItemBean> fms;
        public List<VideoItemBean> videos;
    }
}
