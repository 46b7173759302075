/*
 * Shows a full-width, screen-high popup holding a three-column grid of ClassifyBean entries and
 * reports the tapped entry to a listener. Building the window also shows it: the constructors
 * store their arguments, then initView sizes the window, inflates the layout, wires the adapter
 * and calls showAtLocation at the bottom of the trigger view's window. Tapping an entry while a
 * listener is set reports it and closes the popup, and the back and bottom areas just close it.
 */
package com.lorvotra.lovechat.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.ClassifyBean;

import app.ui.GridSpacingDecoration;

import java.util.List;
import java.util.regex.Pattern;

import app.prefs.ScreenUtils;

public class GridPopupWindow extends PopupWindow implements View.OnClickListener {
    public View contentView;
    public RecyclerView recyclerView;
    public Context context;
    public LinearLayout backLayout;
    public LinearLayout bottomLayout;
    public TextView titleView;
    public String hintText;
    public String regex;
    public String title;
    /**
     * Handed to the adapter as it is; the three-argument constructor leaves it null.
     */
    public List<ClassifyBean> items;
    /**
     * Read when an entry is tapped, so setListener may be called after the window is already
     * showing.
     */
    public OnItemSelectListener listener;
    public String subtitle;

    /**
     * Leaves items and listener unset.
     */
    public GridPopupWindow(Context context, View triggerView, String title) {
        this.context = context;
        this.title = title;
        initView(triggerView);
    }


    public GridPopupWindow(Context context, View triggerView, String title, List<ClassifyBean> items, OnItemSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.title = title;
        initView(triggerView);
    }

    /**
     * The back bar and the bottom area both only close the window.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lt_back:
                dismiss();
                break;
            case R.id.lt_bottom:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Runs from the constructor and ends by showing the window, so every field it reads must
     * already be set. The content view is set before showAtLocation, which needs it to display
     * anything.
     */
    private void initView(View triggerView) {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ScreenUtils.getScreenHeight());
        // Being focusable with INPUT_METHOD_NEEDED lets the popup take key focus and bring up the
        // soft keyboard.
        setFocusable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setBackgroundDrawable(new BitmapDrawable());
        contentView = LayoutInflater.from(context).inflate(R.layout.grid_popupwindow_layout, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Three spans with spacing 30 and edge spacing on, matching the span count of the layout
        // manager above.
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, 30, true));
        backLayout = (LinearLayout) contentView.findViewById(R.id.lt_back);
        bottomLayout = (LinearLayout) contentView.findViewById(R.id.lt_bottom);
        titleView = (TextView) contentView.findViewById(R.id.tv_topbar_title);
        backLayout.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        titleView.setText(title);
        setupAdapter();
        setContentView(contentView);
        showAtLocation(triggerView, Gravity.BOTTOM, 0, 0);
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Removes every match of regex from the input and trims the result. regex must be assigned
     * first, because Pattern.compile rejects null.
     */
    public String stripMatches(String inputText) {
        return Pattern.compile(regex).matcher(inputText).replaceAll("").trim();
    }

    public interface OnItemSelectListener {
        void onItemSelected(ClassifyBean itemBean, int position);
    }

    private void setupAdapter() {
        GridItemAdapter gridAdapter = new GridItemAdapter(items);
        recyclerView.setAdapter(gridAdapter);
        gridAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // With no listener the tap is ignored and the window stays open. i is the adapter
                // position, so getData().get(i) is the same entry that was bound.
                if (listener != null) {
                    listener.onItemSelected(gridAdapter.getData().get(i), i);
                    dismiss();
                }
            }
        });
    }


    public class GridItemAdapter extends BaseQuickAdapter<ClassifyBean, BaseViewHolder> {

        public GridItemAdapter(@Nullable List<ClassifyBean> data) {
            super(R.layout.adapter_grid_text_item, data);
        }

        @Override
        public void convert(BaseViewHolder baseViewHolder, ClassifyBean itemData) {
            // Only this text view registers a child click, so taps elsewhere in the cell do not
            // reach the listener set in setupAdapter.
            baseViewHolder.setText(R.id.tv_verbal_trick_child, itemData.value);
            baseViewHolder.addOnClickListener(R.id.tv_verbal_trick_child);
        }
    }
}
