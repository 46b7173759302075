/*
 * A verbal-trick entry with a title, a look count and ordered content lines, each tagged by
 * speaker sex and sortIndex; it extends GenericsBaseBean of itself.
 */
package com.lorvotra.lovechat.model;

import java.util.List;

public class VerbalTrickListPageBean extends GenericsBaseBean<VerbalTrickListPageBean>
{
    public String title;//标题
    public int look;//点赞数量
    public List<VerbalTrickContent> contents;

    /**
     * Inner class, so instances need an outer VerbalTrickListPageBean.
     */
    public class VerbalTrickContent
    {
        public String content;//内容
        public int sex;//性别( 0 女   1男)
        public int sortIndex;//排序
    }
}
