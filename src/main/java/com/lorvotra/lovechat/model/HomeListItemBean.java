package com.lorvotra.lovechat.model;

import java.io.Serializable;

/**
 * read is a string while like is an int.
 */
public class HomeListItemBean implements Serializable
{
    public String id;//编号
    public String title;//图片标题
    public String videoLink;//视频链接
    public String read;//阅读量
    public String date;//图片发布日期
    public String picUrl;//图片
    public String watchTime;//观看时长
    public int like;//点赞数量
    public String imgUrl;//Banner图片地址
    /**
     * Held as a string, so compare with "1" or "2", not integers.
     */
    public String type;//试图类型 1文章  2 视频
    public int showVip;//是否显示Vip 0不显示   1显示
    public String typeId;//分类id
    public int likeStatus;//是否已经点过赞 0 未点过赞     1 点过赞
}
