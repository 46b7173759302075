/*
 * Binds membership plans to rows of a single-choice list, drawing the selected row with a
 * highlighted background and text colors and every other row in the plain style. Selection lives
 * in selectedStates, which initSelectedStates builds with row 0 selected and which convert reads
 * on every bind, so initSelectedStates must run before the list is first drawn.
 * setSelectedPosition moves the single true flag and redraws all rows. Each row also gets a ribbon
 * label chosen by its position, which one specific plan title overrides.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.MemberListBean;

import appcontext.AppContextHolder;

import java.util.List;

public class MemberTypeAdapter extends BaseQuickAdapter<MemberListBean, BaseViewHolder> {
    /**
     * Maps row position to a selected flag; it is null until initSelectedStates runs, and convert
     * would throw if a row were bound before then.
     */
    public SparseBooleanArray selectedStates;// 记录每一项的选中状态，保证只有一项被选中
    /**
     * Row whose flag is currently true, which setSelectedPosition uses to know which flag to
     * clear.
     */
    public int selectedPosition = 0;// 默认选中项
    public List<MemberListBean> members;

    public MemberTypeAdapter(@Nullable List<MemberListBean> data) {
        super(R.layout.adapter_member_type, data);
        this.members = data;
    }

    @Override
    public void convert(BaseViewHolder helper, MemberListBean item) {
       final RelativeLayout rlt_member_bg=(RelativeLayout)helper.getView(R.id.rlt_member_bg);
        // Highlighted style for the selected row; the else branch restores the plain style, which
        // matters because recycled holders keep the colors of their last bind.
        if(selectedStates.get(helper.getAdapterPosition())){
            rlt_member_bg.setBackgroundResource(R.drawable.bg_concer_red_selected);
            helper.setTextColor(R.id.tv_member_title, AppContextHolder.getContext().getResources().getColor(R.color.white));
            helper.setTextColor(R.id.tv_price, AppContextHolder.getContext().getResources().getColor(R.color.text_yellpw_price));
            helper.setTextColor(R.id.tv_price_sign, AppContextHolder.getContext().getResources().getColor(R.color.text_yellpw_price));
            helper.setTextColor(R.id.tv_remark, AppContextHolder.getContext().getResources().getColor(R.color.white));
        }else {
            rlt_member_bg.setBackgroundResource(R.drawable.bg_concer_red_unselect);
            helper.setTextColor(R.id.tv_member_title, AppContextHolder.getContext().getResources().getColor(R.color.text_default));
            helper.setTextColor(R.id.tv_price, AppContextHolder.getContext().getResources().getColor(R.color.text_red));
            helper.setTextColor(R.id.tv_price_sign, AppContextHolder.getContext().getResources().getColor(R.color.text_red));
            helper.setTextColor(R.id.tv_remark, AppContextHolder.getContext().getResources().getColor(R.color.text_default));
        }

        helper.setText(R.id.tv_member_title, item.title);
        // Concatenating with an empty string hands setText a String whatever type price has.
        helper.setText(R.id.tv_price, item.price + "");
        helper.setText(R.id.tv_remark, item.remark);
        // Ribbon text follows position only: rows 0, 1 and 2 each get their own label and every
        // later row shares the fourth.
        if(helper.getAdapterPosition()==0){
            helper.setText(R.id.tv_riband, "特惠");
        }else if(helper.getAdapterPosition()==1){
            helper.setText(R.id.tv_riband, "推荐");
        }else if(helper.getAdapterPosition()==2){
            helper.setText(R.id.tv_riband, "超值");
        }else {
            helper.setText(R.id.tv_riband, "限时");
        }

        // Runs after the positional choice, so it replaces the ribbon for a plan whose title
        // matches this literal exactly; a null title would throw here.
        if(item.title.equals("永久会员")){
            helper.setText(R.id.tv_riband, "送价值998元聊天课程");
        }
    }

    /**
     * Appends indate and a unit label in parentheses to the title for units 1, 2 and 3, and
     * returns the title unchanged for any other unit; for example unit 2 with indate 3 gives the
     * title, then 3, then the month label in parentheses.
     */
    private String formatTitle(MemberListBean bean) {
        StringBuffer buffer = new StringBuffer(bean.title);
        switch (bean.indateUnit) {
            case 1:
                buffer.append(bean.indate);
                buffer.append("(");
                buffer.append("天");
                buffer.append(")");
                break;
            case 2:
                buffer.append(bean.indate);
                buffer.append("(");
                buffer.append("月");
                buffer.append(")");
                break;
            case 3:
                buffer.append(bean.indate);
                buffer.append("(");
                buffer.append("年");
                buffer.append(")");
                break;
        }
        return buffer.toString();
    }

    public void setSelectedPosition(int position) {
        // Selecting the row that is already selected does nothing, which keeps a single true flag.
        if (position != selectedPosition) {
            selectedStates.put(position, true);
            selectedStates.put(selectedPosition, false);
            notifyDataSetChanged();
            selectedPosition = position;
        }
    }

    /**
     * Rebuilds the flags from the current size of members with only index 0 selected; with an
     * empty list the map stays empty and every lookup returns false.
     */
    public void initSelectedStates() {
        selectedStates = new SparseBooleanArray(members.size());
        for (int i = 0; i < members.size(); i++) {
            if (i == 0) {
                selectedStates.append(i, true);
            } else {
                selectedStates.append(i, false);
            }
        }
    }
}
