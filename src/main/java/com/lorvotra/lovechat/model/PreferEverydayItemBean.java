/*
 * Adapter row around one home list item; getItemType hands ViewType, meant to be LARGE_IMG_ITEM or
 * SMALL_IMG_ITEM, to the multi-item adapter.
 */
package com.lorvotra.lovechat.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class PreferEverydayItemBean implements MultiItemEntity
{
    public static final int LARGE_IMG_ITEM = 1;
    public static final int SMALL_IMG_ITEM = 2;
    public HomeListItemBean homeListItemBean;
    /**
     * Defaults to 0, since no constructor sets it.
     */
    public int ViewType;

    @Override
    public int getItemType()
    {
        return ViewType;
    }
}
