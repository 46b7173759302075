/*
 * Time-category entry with id, title and remark that extends GenericsBaseBean of itself.
 */
package com.lorvotra.lovechat.model;

public class QuestionTimeBean extends GenericsBaseBean<QuestionTimeBean>
{
    public String id;
    public String title;//时间名称
    public String remark;//描述
}
