/*
 * Response whose data is a plain list of home list items.
 */
package com.lorvotra.lovechat.model;

import java.util.List;

public class LoveTechnicBean extends BaseBean
{
    public List<HomeListItemBean> data;
}
