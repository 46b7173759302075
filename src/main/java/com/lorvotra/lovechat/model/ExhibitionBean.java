/*
 * Exhibition entry with an id, content and two image URL fields, imageUrl and imgUrl, kept as
 * separate strings.
 */
package com.lorvotra.lovechat.model;

public class ExhibitionBean extends GenericsBaseBean<ExhibitionBean>
{
    public String id;//编号
    public String imageUrl;//图片地址
    public String imgUrl;//图片地址
    public String content;//内容
}
