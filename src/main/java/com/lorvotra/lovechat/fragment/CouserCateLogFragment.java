/*
 * Shows the lesson catalog of a course, passed in through the arguments together with a purchase
 * flag. A tapped lesson plays its videoLink in PLVideoViewActivity when isBuy is 1; otherwise a
 * toast says only members can watch. initViews only sets up the RecyclerView and its layout
 * manager, while onLazyInitView reads the arguments, builds the adapter and adds the click
 * handler. The list therefore stays empty until lazy initialisation runs.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.CourseCateLogAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.CouserCataLogsItem;
import com.lorvotra.lovechat.video.PLVideoViewActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import toast.ToastUtils;

public class CouserCateLogFragment extends RainBowDelagate {

    public RecyclerView recyclerView;
    public CourseCateLogAdapter adapter;

    public List<CouserCataLogsItem> catalogs = new ArrayList<>();

    /**
     * Stays -1 until onLazyInitView reads the argument; only the value 1 unlocks playback.
     */
    public int isBuy = -1;

    @Override
    public Object getLayout() {
        return R.layout.fragment_school_practical;
    }

    public static CouserCateLogFragment newInstance(List<CouserCataLogsItem> catelogs,
                                                    int isBuy) {

        Bundle args = new Bundle();
        // The cast requires the caller's list to be Serializable, or putting it throws a
        // ClassCastException.
        args.putSerializable("CateLog", (Serializable) catelogs);
        args.putInt("isBuy", isBuy);
        CouserCateLogFragment fragment = new CouserCateLogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The adapter receives this same list, so a tap position indexes straight into catalogs.
        catalogs = (List<CouserCataLogsItem>) getArguments().getSerializable("CateLog");
        // getInt returns 0 when the key is missing, which counts as not bought.
        isBuy = getArguments().getInt("isBuy");
        adapter = new CourseCateLogAdapter(catalogs);
        // Uses the recyclerView found in initViews.
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
                // The flag is checked on each tap, not when the adapter is built.
                if (isBuy == 1) {
                    CouserCataLogsItem catelogItem = catalogs.get(pos);
                    PLVideoViewActivity.start(_mActivity, catelogItem.videoLink);
                } else {
                    ToastUtils.show(_mActivity, R.string.is_member_can_watch_vedio);
                }
            }
        });
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }
}
