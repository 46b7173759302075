/*
 * One banner slot: a picture, a link, an int type that chooses what a tap does, and the target id
 * in value.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class BannerBean implements Serializable
{
    public String picUrl;
    public String url;
    public int type;//0跳转外链  1打开文章 2打开视频播放
    public String value;//数据id
}
