/*
 * Shows avatars in a list, each as a square picture loaded by Glide with its id as the caption.
 * Long presses on an entry are reported to the adapter's child long-click listener.
 */
package com.lorvotra.lovechat.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.AvatarBean;

import com.bumptech.glide.Glide;

import java.util.List;

public class CoupleAvatarContentAdapter extends BaseQuickAdapter<AvatarBean, BaseViewHolder> {

    /**
     * Side of each square avatar, a sixth of the given screen width: 180 px on a 1080 px screen.
     */
    public int avatarSize;

    public CoupleAvatarContentAdapter(@Nullable List<AvatarBean> data, int screenWidth) {
        super(R.layout.adapter_avatar_item, data);
        avatarSize = screenWidth / 6;
    }

    @Override
    public void convert(BaseViewHolder helper, AvatarBean item) {
        helper.setText(R.id.tv_avatar_name, item.id);
        View view = helper.getView(R.id.img_avatar);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarSize, avatarSize);
        view.setLayoutParams(params);
        Glide.with(mContext).load(item.imageUrl).into((ImageView) helper.getView(R.id.img_avatar));
        helper.addOnLongClickListener(R.id.lt_avatar);
        // The picture URL is stored on the entry as its tag so the long-press handler can read it
        // from the view.
        helper.setTag(R.id.lt_avatar, item.imageUrl);
    }
}
