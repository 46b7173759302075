/*
 * A named course category with its id and the list of grid items shown under it.
 */
package com.lorvotra.lovechat.model;

import java.io.Serializable;
import java.util.List;

public class CourseClassifyBean implements Serializable
{
    public String id;
    public String name;
    public List<GridItemBean> curriculums;
}
