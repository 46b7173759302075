/*
 * Shows one exhibition item: its picture, loaded with Glide, and its text. The item arrives
 * serialized in the arguments. initViews first finds the views and sets the long-press listener,
 * then reads the item and fills both views. A long press on the picture opens a confirm dialog,
 * and on confirmation the picture's address is passed to IntentUtils.saveImageWithPermission.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.IntentUtils;

import app.ui.InputDialog;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.ExhibitionBean;

import com.bumptech.glide.Glide;

public class ExhibitionContentFragment extends RainBowDelagate {
    private TextView contentView;
    private ExhibitionBean bean;
    private ImageView imageView;

    public static ExhibitionContentFragment newInstance(ExhibitionBean bean) {
        Bundle args = new Bundle();
        args.putSerializable("exhibitionBean", bean);
        ExhibitionContentFragment fragment = new ExhibitionContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_exhibition_content;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // The listener is attached before bean is read. This works because the listener reads the
        // field only when pressed, and by then initViews has filled it.
        initViews(rootView);
        // The cast relies on newInstance having stored an ExhibitionBean under this key. The
        // fragment must therefore be made through that factory.
        bean = (ExhibitionBean) getArguments().getSerializable("exhibitionBean");
        Glide.with(_mActivity).load(bean.imgUrl).into(imageView);
        contentView.setText(bean.content);
    }

    private void initViews(View view) {
        imageView = view.findViewById(R.id.img_large_picture);
        contentView = view.findViewById(R.id.tv_content);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog(bean.imgUrl);
                // Returning false leaves the long press unconsumed, so the view's other long-press
                // handling still runs.
                return false;
            }
        });
    }

    private void showSaveDialog(final String url) {
        // Only the confirmation matters here. The text passed to onConfirm is not used.
        new InputDialog(_mActivity, "是否保存图片", new InputDialog.ConfirmListener() {
            @Override
            public void onConfirm(String input) {
                // TextUtils.isEmpty treats null as empty, so a missing address saves nothing.
                if (!TextUtils.isEmpty(url)) {
                    IntentUtils.saveImageWithPermission(_mActivity, url);
                }
            }

            @Override
            public void onCancel() {
            }
        }, "");
    }
}
