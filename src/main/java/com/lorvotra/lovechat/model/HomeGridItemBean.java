/*
 * Wraps a list of home list items for a grid row; the list starts empty, not null.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeGridItemBean implements Serializable
{
    public List<HomeListItemBean> gridItemBeans = new ArrayList<>();
}
