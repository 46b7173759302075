/*
 * One love-type entry: id, type name in value, description in remark, and a character image URL.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class LoveType implements Serializable {
    public String id;
    public String value;//类型名称(营恋恋爱类型)
    public String remark;//类型描述  (营恋类型--大数据)
    public String url; //类型角色图片地址
}
