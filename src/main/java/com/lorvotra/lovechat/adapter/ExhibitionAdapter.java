/*
 * Binds each ExhibitionBean to a square picture cell. The constructor builds one rounded-corner
 * Glide option set and a cell width, and convert sizes the image view to that width and loads
 * whichever URL the item carries. When imgUrl is non-empty, the cell gets click and long-click
 * handling and that URL as its tag. Otherwise it loads imageUrl and gets long-click only.
 */
package com.lorvotra.lovechat.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.RequestOptions;

import app.prefs.ScreenUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.ExhibitionBean;

import com.bumptech.glide.Glide;

import java.util.List;

import transform.RoundedCornersTransform;

public class ExhibitionAdapter extends BaseQuickAdapter<ExhibitionBean, BaseViewHolder> {
    public RequestOptions options;
    public int itemWidth;
    public Context context;

    /**
     * The cell width leaves 48dp of total margin and splits the rest in three. For example, a
     * 1080px-wide screen at density 3 turns 48dp into 144px, giving (1080 - 144) / 3 = 312px.
     */
    public ExhibitionAdapter(Context context, @Nullable List<ExhibitionBean> data) {
        super(R.layout.adapter_exhibition, data);
        this.context = context;
        // A corner radius of 15 and a transparent placeholder are shared by every cell, so empty
        // or slow loads show nothing behind the rounded frame.
        options = RequestOptions.bitmapTransform(new RoundedCornersTransform(15)).placeholder(R.color.transparent);
        // three square pictures per row
        itemWidth = (ScreenUtils.getScreenWidth(this.context) - ScreenUtils.dp2px(this.context, 48.0F)) / 3;
    }


    @Override
    public void convert(BaseViewHolder helper, ExhibitionBean item) {
        ImageView imgPicture = helper.getView(R.id.img_picture);
        // Width and height are both itemWidth, which makes the cell square and replaces whatever
        // size the layout file gave the image view.
        LinearLayout.LayoutParams linearParams = new
                LinearLayout.LayoutParams(itemWidth,itemWidth);
        imgPicture.setLayoutParams(linearParams);

        if (!TextUtils.isEmpty(item.imgUrl)) {
            Glide.with(context)
                    .load(item.imgUrl)
                    .apply(options)
                    .into(imgPicture);
            helper.addOnLongClickListener(R.id.lt_picture);
            helper.addOnClickListener(R.id.lt_picture);
            // The URL is stored on the clickable container so the host's click handlers can read
            // it straight from the tapped view.
            helper.setTag(R.id.lt_picture, item.imgUrl);
        } else {
            // Items with an empty imgUrl use imageUrl instead, and their cells register only the
            // long-click listener.
            Glide.with(context)
                    .load(item.imageUrl)
                    .apply(options)
                    .into(imgPicture);
            helper.addOnLongClickListener(R.id.lt_picture);
            helper.setTag(R.id.lt_picture, item.imageUrl);

        }

    }
}
