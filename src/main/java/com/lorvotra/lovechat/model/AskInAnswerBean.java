/*
 * One question-and-answer entry with text, author, timestamps, counters, type and audit fields,
 * all held as strings except the member-viewing flag.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class AskInAnswerBean implements Serializable
{
    public String id;
    public String problem;
    public String answer;
    public String time;
    public String nickName;
    public String createTime;
    /**
     * Counts are kept as strings, so callers must parse them before any arithmetic or comparison.
     */
    public String likeCount;
    public String auditStatus;
    public String readCount;
    public String typeId;
    public String typeName;
    public int membersCanWatch;//会员观看 0否 1是
    public String membersCanWatchName;//会员名称
    public String timeName;
}
