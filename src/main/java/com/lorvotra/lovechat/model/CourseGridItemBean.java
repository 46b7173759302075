/*
 * Wraps a list of grid items; the list starts empty rather than null, so callers can add to it
 * directly.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseGridItemBean implements Serializable
{
    public List<GridItemBean> gridItemBeans = new ArrayList<>();
}
