package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class PracticeListItemBean implements Serializable
{
    public String id;//编号
    public String title;//图片标题
    public int read;//阅读数量
    public String pageview;//浏览量
    public String date;//图片发布日期
    public String picUrl;//图片地址
    public int like;//点赞数量
    /**
     * Codes 0 and 1 here differ from HomeListItemBean's type codes 1 and 2.
     */
    public String type;//试图类型 0图片  1视频
    public int showVip;
    public int likeStatus; //是否已经点过赞 0 未点过赞     1 点过赞
}
