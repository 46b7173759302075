/*
 * Avatar entry whose inherited data field is a list of AvatarBean, so one class serves both as the
 * response and as each list element.
 */
package com.lorvotra.lovechat.model;

public class AvatarBean extends GenericsBaseBean<AvatarBean>
{
    public String id;//编号
    public String imageUrl;//头像图片地址
}
