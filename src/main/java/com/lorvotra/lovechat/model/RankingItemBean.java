/*
 * One ranking entry: name, subtitle, an int search heat and a string sort value.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class RankingItemBean implements Serializable
{
    public String name;
    public String subName;
    public int searchHot;
    public String sort;
}
