/*
 * Response whose data is the list of classification tabs.
 */
package com.lorvotra.lovechat.model;

import java.util.List;

public class TabClassifyBean extends BaseBean
{
    public List<ClassifyBean> data;
}
