package com.lorvotra.lovechat.model;

/**
 * Self-typed: data holds more CousersListBean items, each with its own code, message and data.
 */
public class CousersListBean extends GenericsBaseBean<CousersListBean>
{
    public String id;//编号
    public String title;//标题
    public String bannerUrl;//Banner图片地址
    public String content;//内容
    public String typeId;//分类编号
    public String discountPrice;//优惠价格
    public String oldPrice;//原价格
    public String studyNum;//学习人数
    public String excellence;// 课程介绍
    public String hierophant;//专家资质
    public String author;//作者
    public int buyStatus;//是否已购买 0 未购买   1 已购买
    public int showVip;//是否显示Vip 0 不显示   1 显示
}
