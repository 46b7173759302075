/*
 * Page of practice items plus the total item count, which is sent as a string.
 */
package com.lorvotra.lovechat.model;

import java.util.List;

public class PracticeListBean extends BaseBean
{
    public List<PracticeListItemBean> data;
    public String count; // 数据总个数
}
