/*
 * One comment with author name and picture, an int VIP marker, date and text; the article detail
 * and course detail responses both reuse it.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class CouserCommentItem implements Serializable
{
    public String userName;
    public String userPic;
    public int isVip;
    public String date;
    public String content;
}
