/*
 * Binds question rows, showing each item's problem as the title and its likeCount in the count
 * view.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;

import com.bumptech.glide.request.RequestOptions;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.MyQuestionBean;

import java.util.List;

/**
 * @Description 描述:问答列表适配器
 */

public class QuestionClassifyListAdapter extends BaseQuickAdapter<MyQuestionBean, BaseViewHolder> {
    public RequestOptions requestOptions;

    public QuestionClassifyListAdapter(@Nullable List<MyQuestionBean> data) {
        super(R.layout.adapter_question_item, data);
    }

    @Override
    public void convert(BaseViewHolder helper, MyQuestionBean item) {
        helper.setText(R.id.tv_title, item.problem);
        // The view named for read counts is filled from likeCount.
        helper.setText(R.id.tv_readcount, item.likeCount);
    }
}
