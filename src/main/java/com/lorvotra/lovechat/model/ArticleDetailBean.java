/*
 * Article detail payload: the inherited code and message, plus id, date, picture URL, an int
 * collect value and a list of comments.
 */
package com.lorvotra.lovechat.model;

import java.util.List;

public class ArticleDetailBean extends BaseBean
{
    public String id;
    public String date;
    public String picUrl;
    public int collect;
    public List<CouserCommentItem> comments;
}
