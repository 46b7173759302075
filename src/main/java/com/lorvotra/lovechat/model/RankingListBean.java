/*
 * Response whose data is the list of ranking entries.
 */
package com.lorvotra.lovechat.model;

import java.util.List;

public class RankingListBean extends BaseBean
{
    public List<RankingItemBean> data;
}
