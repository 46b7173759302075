package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class VideoItemBean implements Serializable
{
    public String id;//编号
    public String title;//图片标题
    public String videoLink;//视频链接
    public String picUrl;//图片
    public String type;//视图类型 1文章  2 视频
    public int showVip;//是否显示Vip 0 不显示   1 显示
    public String typeId;//分类id
    /**
     * Like count, separate from the 0/1 likeStatus flag below.
     */
    public int like;
    public int likeStatus; //是否已经点过赞 0 未点过赞     1 点过赞
}
