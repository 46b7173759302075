/*
 * Response holding a list of items, each with id, number, title, thumbnail, author, wechat and
 * date, all as strings.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;
import java.util.List;

public class LoveValuableBean extends BaseBean
{
    public List<LoveValuableItem> data;

    /**
     * Non-static inner class, so each item needs an outer LoveValuableBean to exist.
     */
    public class LoveValuableItem implements Serializable
    {
        public String id;//编号
        public String number;//序号
        public String title;//标题
        public String thumbnail;//缩略图
        public String author;//发布者
        public String wechat;//微信号
        public String date;//发布时间
    }
}
