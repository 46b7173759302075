/*
 * Lists the avatar categories carried in the TabClassifyBean argument and, when one is tapped,
 * marks it selected and has the parent show a new CoupleAvatarContentFragment for that category's
 * id. The parent delegate is cast to CoupleAvatarFragment, so this menu must be loaded as that
 * fragment's child, as CoupleAvatarFragment.loadTabs does.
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
import com.lorvotra.lovechat.adapter.CoupleAvatarMenuAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.ClassifyBean;
import com.lorvotra.lovechat.model.TabClassifyBean;

import java.util.ArrayList;
import java.util.List;

public class CoupleAvatarMenuFragment extends RainBowDelagate {
    public RecyclerView recyclerView;
    public CoupleAvatarMenuAdapter adapter;
    public List<ClassifyBean> classifies = new ArrayList<>();

    public static CoupleAvatarMenuFragment newInstance(TabClassifyBean typeBean) {
        Bundle args = new Bundle();
        // The bean is stored as a Serializable, so the arguments hold it across recreation.
        args.putSerializable("avatarsType", typeBean);
        CoupleAvatarMenuFragment fragment = new CoupleAvatarMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_avatars_menu_list;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Relies on newInstance having put the bean; without it typeBean is null and reading data
        // throws.
        TabClassifyBean typeBean = (TabClassifyBean) getArguments().getSerializable("avatarsType");
        classifies.addAll(typeBean.data);

        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CoupleAvatarMenuAdapter(classifies);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
                // The outer adapter is named explicitly because the listener's own parameter is
                // also called adapter; selectItem then swaps the content pane.
                CoupleAvatarMenuFragment.this.adapter.selectItem(pos);
                selectItem(pos);

            }
        });
    }

    private void selectItem(int pos) {
        adapter.selectItem(pos);
        // A fresh content fragment is built on every tap, with the category id becoming its
        // menuType, so each tap reloads that category from the network.
        CoupleAvatarContentFragment contentFragment = CoupleAvatarContentFragment
                .newInstance(classifies.get(pos).id);
        ((CoupleAvatarFragment)getParentDelegate()).showContent(contentFragment);
    }
}
