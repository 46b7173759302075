package com.lorvotra.lovechat.model;

public class MemberListBean extends GenericsBaseBean<MemberListBean>
{
    public String id; // 唯一标识
    public String title;// 商品标题
    public String remark;// 标签, 用逗号分隔
    public String content;// 详情内容
    /**
     * Amount in fen: 1990 means 19.90 yuan; divide by 100 for display.
     */
    public double price ;// 会员价格 单位为分
    public int indate;// 有效期 -- 2
    public int indateUnit;// 有效期-单位 0天 1周 2月 3年 4终身
}
