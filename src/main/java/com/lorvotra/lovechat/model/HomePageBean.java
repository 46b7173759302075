/*
 * Home screen response whose data bundles banners, a contact link, the word section, Q&A entries,
 * article-style lists, categories, love types and version info.
 */
package com.lorvotra.lovechat.model;

import java.util.List;

public class HomePageBean extends BaseBean
{
    public HomeBean data;

    /**
     * The inner classes here need an outer HomePageBean instance to be created.
     */
    public class HomeBean
    {
        public String paySuccessMessage;
        public List<BannerBean> banners;
        public LinkInfo linkInfo;
        public WordInfo wordInfo;
        public List<AskInAnswerBean> youAskIAnswers;
        public List<HomeListItemBean> excellences;
        public List<HomeListItemBean> videos;
        public List<HomeListItemBean> cases;
        public List<AlongTimeBean> categoryInfo;
        public List<LoveType> loveTypes;
        public VersionBean version;
    }

    /**
     * LinkInfo and WordInfo here are separate types from the same-named classes in IndexBean,
     * despite having identical fields.
     */
    public class LinkInfo
    {
        public String linkWechat;
    }

    public class WordInfo
    {
        public List<BannerBean> banners;
        /**
         * The categories reuse the inner type from VerbalTrickPageBean.
         */
        public List<VerbalTrickPageBean.VerbalTrickCategorys> categorys;
    }
}
