/*
 * One course grid cell: id, title, banner, lowercase typeid, prices as strings, an int excellence
 * and a string study count.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;

public class GridItemBean implements Serializable
{
    public String id;
    public String title;
    public String bannerUrl;
    public String typeid;
    public String discountPrice;
    public String oldPrice;
    public int excellence;
    public String studyNum;
}
