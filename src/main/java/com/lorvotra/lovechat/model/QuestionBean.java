/*
 * Response whose data is a single MyQuestionBean rather than a list.
 */
package com.lorvotra.lovechat.model;

public class QuestionBean extends BaseBean
{
    public MyQuestionBean data;
}
