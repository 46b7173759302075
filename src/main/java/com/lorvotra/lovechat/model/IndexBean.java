/*
 * Index response carrying banners, a contact link, the word section and version info; its inner
 * types mirror HomePageBean's but are distinct classes.
 */
package com.lorvotra.lovechat.model;

import java.util.List;

public class IndexBean extends BaseBean
{
    public VerbalTrickBean data;

    /**
     * Named like the class in VerbalTrickPageBean, but a separate type with different fields.
     */
    public class VerbalTrickBean
    {
        public String paySuccessMessage;
        public List<BannerBean> banners;
        public LinkInfo linkInfo;
        public WordInfo wordInfo;
        public VersionBean version;
    }

    public class LinkInfo
    {
        public String linkWechat;
    }

    public class WordInfo
    {
        public List<BannerBean> banners;
        public List<VerbalTrickPageBean.VerbalTrickCategorys> categorys;
    }
}
