/*
 * Response whose data is a list of home list items.
 */
package com.lorvotra.lovechat.model;

import java.util.List;

public class PerferEverydayBean extends BaseBean
{
    public List<HomeListItemBean> data;
}
