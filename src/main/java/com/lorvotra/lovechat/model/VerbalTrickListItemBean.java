/*
 * One row of a verbal-trick result list: ViewType selects a search, content, line or empty row,
 * with an optional page entry and the search keyword.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class VerbalTrickListItemBean implements Serializable
{
    public static final int SEARCH_ITEM = 1; //搜索
    public static final int LIST_ITEM = 2; //数据项
    public static final int LINE_ITEM = 3;
    public static final int EMPTY_ITEM = 4; //空项
    public VerbalTrickListPageBean verbalTrickListPageBean;
    public String keyWord;
    /**
     * Defaults to 0, which matches none of the codes, until set.
     */
    public int ViewType;
}
