/*
 * Binds course comments: the commenter's name and picture, the date, the comment text and a VIP
 * badge.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.CouserCommentItem;

import com.bumptech.glide.Glide;

import java.util.List;

import transform.RoundedCornersTransform;

public class CourseCommentAdapter extends BaseQuickAdapter<CouserCommentItem, BaseViewHolder> {

    public RequestOptions requestOptions;
    public CourseCommentAdapter(@Nullable List<CouserCommentItem> data) {
        super(R.layout.adapter_comment_item, data);
        requestOptions = RequestOptions.bitmapTransform(new RoundedCornersTransform(10)).placeholder(R.color.transparent);
    }

    @Override
    public void convert(BaseViewHolder helper, CouserCommentItem item) {
        // Name, date and content are passed to setText unchanged.
        helper.setText(R.id.tv_user_name,item.userName);
        helper.setText(R.id.tv_time,item.date);
        helper.setText(R.id.tv_comment_content,item.content);
        Glide.with(mContext).load(item.userPic).into((ImageView) helper.getView(R.id.img_user_head));
        // Only an isVip of 1 shows the badge; the else branch hides it again on recycled rows, and
        // setVisible uses INVISIBLE, so the badge's space is kept.
        if(item.isVip==1){
            helper.setVisible(R.id.img_isvip,true);
        }else{
            helper.setVisible(R.id.img_isvip,false);
        }

    }
}
