/*
 * Adapter row wrapping one home list item; getItemType returns ViewType, which is expected to be
 * LARGE_IMG_ITEM or SMALL_IMG_ITEM.
 */
package com.lorvotra.lovechat.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class LoveTechnicItemItemBean implements MultiItemEntity
{
    public static final int LARGE_IMG_ITEM = 1;
    public static final int SMALL_IMG_ITEM = 2;
    public HomeListItemBean homeListItemBean;
    /**
     * No constructor sets it, so it defaults to 0 until assigned.
     */
    public int ViewType;

    @Override
    public int getItemType()
    {
        return ViewType;
    }
}
