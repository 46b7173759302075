package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class FMItemBean implements Serializable
{
    public String title;//标题
    public String bannerUrl;//Banner图片地址
    public String id;//id
    public String typeId;//分类编号
    /**
     * Numeric here, unlike the string studyNum on course beans, so mapping code must differ.
     */
    public int studyNum;//播放次数
    public int excellence; //课程介绍
    public String author;//作者
    public int showVip;//0 不显示VIP  1 显示VIP
    public int likeStatus; //是否已经点过赞 0 未点过赞     1 点过赞
}
