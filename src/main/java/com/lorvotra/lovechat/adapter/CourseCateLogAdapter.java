/*
 * Lists a course's catalog entries, one row per entry showing its name and video length as given.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.CouserCataLogsItem;

import java.util.List;

public class CourseCateLogAdapter extends BaseQuickAdapter<CouserCataLogsItem, BaseViewHolder> {


    public CourseCateLogAdapter(@Nullable List<CouserCataLogsItem> data) {
        super(R.layout.adapter_course_catelog_item, data);
    }

    @Override
    public void convert(BaseViewHolder helper, CouserCataLogsItem item) {
        // Both values go to setText as they are, with no formatting here.
        helper.setText(R.id.tv_catelog_title,item.name);
        helper.setText(R.id.tv_video_minute,item.videoSize);

    }
}
