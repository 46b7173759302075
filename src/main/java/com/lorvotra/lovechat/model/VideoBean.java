/*
 * Response whose data is the list of video items.
 */
package com.lorvotra.lovechat.model;

import java.util.List;

public class VideoBean extends BaseBean
{
    public List<VideoItemBean> data;
}
