/*
 * Binds a list of course cards, each showing a rounded picture, its discounted price, its title
 * and a study count.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.CousersListBean;

import com.bumptech.glide.Glide;

import java.util.List;

import transform.RoundedCornersTransform;

public class CoursesListAdapter extends BaseQuickAdapter<CousersListBean, BaseViewHolder> {

    public int selectedPosition = 0;
    public RequestOptions requestOptions;

    public CoursesListAdapter(@Nullable List<CousersListBean> data) {
        super(R.layout.adapter_cousers_item, data);
        requestOptions = RequestOptions.bitmapTransform(new RoundedCornersTransform(10)).placeholder(R.color.transparent);
    }

    @Override
    public void convert(BaseViewHolder helper, CousersListBean item) {
        Glide.with(mContext).load(item.bannerUrl).apply(requestOptions).into((ImageView) helper.getView(R.id.img_picture));
        // The empty-string concatenation turns the price into text for the CharSequence overload
        // of setText.
        helper.setText(R.id.tv_price, "" + item.discountPrice);
        helper.setText(R.id.tv_grid_item_title, item.title);
        helper.setText(R.id.tv_study_num, item.studyNum + "人学过");
        // The card container carries the course id as its plain tag and the title under the
        // courseTitle key, the same pair that CoursesAdapter sets.
        helper.setTag(R.id.lt_course, item.id);
        helper.setTag(R.id.lt_course, R.id.courseTitle, item.title);
    }

}
