/*
 * Question entry that extends GenericsBaseBean of itself, so the same class is both the response
 * wrapper and the list element; QuestionBean also uses it as a single data object.
 */
package com.lorvotra.lovechat.model;

public class MyQuestionBean extends GenericsBaseBean<MyQuestionBean>
{
    public String id;
    public String problem;
    public String answer;
    public String time;
    public String nickName;
    public String createTime;
    public String likeCount;
    public int membersCanWatch;
    public String membersCanWatchName;
    public String typeId;
    public String typeName;
    public String timeName;
    public String readCount;
}
