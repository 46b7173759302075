/*
 * Binds ranking rows with a position number, a name, an optional sub name and a trend icon chosen
 * by searchHot.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.RankingItemBean;

import java.util.List;

/**
 * @Description 描述:排行榜列表适配器
 */

public class RankingListAdapter extends BaseQuickAdapter<RankingItemBean, BaseViewHolder> {
    public RankingListAdapter(@Nullable List<RankingItemBean> data) {
        super(R.layout.adapter_ranking_item, data);
    }

    @Override
    public void convert(BaseViewHolder helper, RankingItemBean item) {
        // Shows the holder's adapter position, so the first row reads 0 when no header comes
        // before it.
        helper.setText(R.id.tv_position, helper.getAdapterPosition() + "");
        helper.setText(R.id.tv_title, item.name);
        // A sub name is shown after a separator only when non-empty; otherwise its view is hidden
        // so recycled rows lose the old text.
        if (!TextUtils.isEmpty(item.subName)) {
            helper.setText(R.id.tv_sub_title, "| " + item.subName);
            helper.setGone(R.id.tv_sub_title, true);
        } else {
            helper.setGone(R.id.tv_sub_title, false);
        }
        // searchHot 1 and 2 each have their own icon; any other value gets the grey line.
        if (item.searchHot == 1) {
            helper.setImageResource(R.id.img_hot, R.drawable.icon_top);
        } else if (item.searchHot == 2) {
            helper.setImageResource(R.id.img_hot, R.drawable.icon_bottom_green);
        } else {
            helper.setImageResource(R.id.img_hot, R.drawable.icon_line_grey);
        }
        // The whole item is stored as the row container's tag.
        helper.setTag(R.id.rlt_verbal_hot, item);
    }
}
