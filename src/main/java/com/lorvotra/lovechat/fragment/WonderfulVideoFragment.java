/*
 * Shows video categories as tabs, with one child page per category. initViews starts the classify
 * request before it looks up the views, so the success callback relies on tabLayout and viewPager
 * being assigned by the time it runs. That callback builds a VideoFragment for each category id,
 * picks a tab mode from the category count, and wires the adapter to the tabs. The back button
 * pops this fragment.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.PracticePageAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.ClassifyBean;
import com.lorvotra.lovechat.model.TabClassifyBean;

import java.util.ArrayList;
import java.util.List;

import callback.OnCompleteListener;
import callback.SuccessCallback;

import http.HttpClient;

import parser.GsonParser;

public class WonderfulVideoFragment extends RainBowDelagate implements View.OnClickListener{
    public ImageView backButton;
    public TextView titleText;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Kept parallel to classifyList: the page at index i belongs to the category at index i, and
     * both lists are passed together to PracticePageAdapter.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public List<ClassifyBean> classifyList = new ArrayList<>();
    /**
     * Takes no arguments and sets an empty Bundle; the category list comes only from the network
     * request.
     */
    public static WonderfulVideoFragment newInstance() {
        Bundle args = new Bundle();
        WonderfulVideoFragment fragment = new WonderfulVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public Object getLayout() {
        return R.layout.fragment_wonderful_videos;
    }
    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // Issued before the view lookups below; the success callback touches tabLayout and
        // viewPager, which are assigned further down in this method.
        loadClassifies();
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.id_viewpager);
        backButton = rootView.findViewById(R.id.img_back);
        titleText = rootView.findViewById(R.id.tv_topbar_title);
        backButton.setOnClickListener(this);
        titleText.setText("精彩视频");
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }
        });

    }
    private void loadClassifies() {
        HttpClient.builder().url("video/classify")
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        GsonParser<TabClassifyBean> gsonParserBaseBean = new GsonParser<>();
                        TabClassifyBean tabClassifyBean = gsonParserBaseBean.parse(response, TabClassifyBean.class);
                        // A null parse result leaves the tabs and pages empty and shows no
                        // message.
                        if (tabClassifyBean != null) {
                            classifyList.addAll(tabClassifyBean.data);
                            // More than five categories makes the tabs scrollable; for example, 6
                            // tabs scroll, while 5 or fewer share the width in fixed mode.
                            if (classifyList.size() > 5) {
                                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                            } else {
                                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                            }
                            for (int i = 0; i < classifyList.size(); i++) {
                                fragments.add(VideoFragment.newInstance(classifyList.get(i).id));
                            }
                            // The child fragment manager is used because the pages live inside
                            // this fragment; setupWithViewPager then creates the tabs from the
                            // adapter.
                            viewPager.setAdapter(new PracticePageAdapter(getChildFragmentManager(), fragments, classifyList));
                            tabLayout.setupWithViewPager(viewPager);
                        }
                    }
                })
                .complete(new OnCompleteListener() {
                    @Override
                    public void onComplete() {

                    }
                })
                .build()
                .execute();
    }
    /**
     * Only the back button's id is handled, and it pops this fragment off the stack.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            pop();
        }
    }
}
