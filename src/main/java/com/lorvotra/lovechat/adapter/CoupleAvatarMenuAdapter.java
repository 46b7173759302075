/*
 * Draws a side menu in which one entry appears selected, with a line, a white background and bold
 * 16 sp text, while the others get a grey background and normal 14 sp text. Selection lives in
 * checkedStates, keyed by adapter position and starting at position 0. selectItem moves the
 * selection and redraws the whole list.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.ClassifyBean;

import java.util.List;

public class CoupleAvatarMenuAdapter extends BaseQuickAdapter<ClassifyBean, BaseViewHolder> {
    /**
     * Built for the list size at construction, so positions added later have no key.
     */
    public SparseBooleanArray checkedStates;//true表示选中
    public int selectedPosition=0;
    public OnItemClickListener itemClickListener;

    public CoupleAvatarMenuAdapter(@Nullable List<ClassifyBean> data) {
        super(R.layout.item_menu, data);
        checkedStates = new SparseBooleanArray(data.size());
        for (int i=0;i < data.size();i++) {
            if(i == 0){
                checkedStates.append(i, true);
            }else{
                checkedStates.append(i, false);
            }

        }
    }


    @Override
    public void convert(BaseViewHolder helper, ClassifyBean item) {
        // SparseBooleanArray.get returns false for a missing key, so such positions draw as
        // unselected.
        if (!checkedStates.get(helper.getAdapterPosition())) {//未选中

            helper.setVisible(R.id.view_line,false);
            helper.setBackgroundRes(R.id.rlt_menu, R.color.bg_grey);
            TextView textView = helper.getView(R.id.tv_name);
            textView.getPaint().setFakeBoldText(false);
            textView.setTextSize(14);
        } else {
            helper.setVisible(R.id.view_line,true);
            helper.setBackgroundRes(R.id.rlt_menu,R.color.white);
            TextView textView = helper.getView(R.id.tv_name);
            textView.getPaint().setFakeBoldText(true);
            textView.setTextSize(16);
        }
        helper.setText(R.id.tv_name,item.value);
    }


    /**
     * Does nothing for the current position; otherwise it marks the new one, clears the old one
     * and redraws. For example, moving from 0 to 3 leaves 0 false and 3 true.
     */
    public void selectItem(int position) {
        if (position != selectedPosition) {
            checkedStates.put(position, true);
            checkedStates.put(selectedPosition, false);
            notifyDataSetChanged();
            selectedPosition = position;
        }

    }

}
