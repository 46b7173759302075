/*
 * Builds the tabbed video section from the category list at "video/classify". A fixed first entry
 * is put before the server's categories, and setupPages then makes one page per entry:
 * VideoTeachCourseFragment for the first and a VideoFragment keyed by category id for each of the
 * others. classifies and pages share indexes, and both the pager adapter and the all-categories
 * popup rely on that. The popup is opened from moreButton, which is shown only when there are
 * enough tabs to scroll.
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

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.PracticePageAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.ClassifyBean;
import com.lorvotra.lovechat.model.TabClassifyBean;
import com.lorvotra.lovechat.widget.GridPopupWindow;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import parser.GsonParser;

public class VideoTeachFragment extends RainBowDelagate {
    public List<Fragment> pages = new ArrayList<Fragment>();
    public List<ClassifyBean> classifies = new ArrayList<ClassifyBean>();
    public PracticePageAdapter pagerAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ImageView moreButton;

    @Override
    public Object getLayout() {
        return R.layout.fragment_practice;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        loadClassify();
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.id_viewpager);
        moreButton = rootView.findViewById(R.id.img_tab_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup lists classifies as they stand when tapped, and a chosen position is
                // used as both tab index and page index.
                new GridPopupWindow(_mActivity, moreButton, "全部分类", classifies, new GridPopupWindow.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(ClassifyBean selected, int position) {
                        // The tab strip scrolls without animation and the pager then moves, so
                        // both show the same entry.
                        tabLayout.setScrollPosition(position, 0, false);
                        viewPager.setCurrentItem(position);
                    }
                });
            }
        });
    }

    public static VideoTeachFragment newInstance() {
        Bundle args = new Bundle();
        VideoTeachFragment fragment = new VideoTeachFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadClassify() {
        HttpClient.builder()
                .url("video/classify")
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        TabClassifyBean classifyBeans = new GsonParser<TabClassifyBean>().parse(response, TabClassifyBean.class);
                        if (classifyBeans != null && classifyBeans.code == 200) {
                            // This first entry has only a title; its page is built with a fixed
                            // "1" and needs no id.
                            ClassifyBean indexBean = new ClassifyBean();
                            indexBean.title = "首页";
                            classifies.add(indexBean);
                            classifies.addAll(classifyBeans.data);
                            // For example, four server categories plus the first entry make five,
                            // so the tabs scroll and the more button shows, while three make four
                            // fixed tabs and no button.
                            if (classifies.size() >= 5) {
                                moreButton.setVisibility(View.VISIBLE);
                                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                            } else {
                                moreButton.setVisibility(View.GONE);
                                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                            }
                            setupPages();
                        }
                    }
                })
                .error(new ErrorCallback() {
                    // Errors are ignored, so no tabs or pages are built and the user is shown no
                    // message.
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .execute();
    }

    private void setupPages() {
        for (int i = 0; i < classifies.size(); i++) {
            // Index 0 always gets the course page, and every other index gets the list for that
            // category's id.
            if (i == 0) pages.add(VideoTeachCourseFragment.newInstance("1"));
            else
                pages.add(VideoFragment.newInstance(classifies.get(i).id));
        }

        pagerAdapter = new PracticePageAdapter(getChildFragmentManager(), pages, classifies);
        viewPager.setAdapter(pagerAdapter);
        // Tabs are created from the pager adapter, so they appear only once the pages exist.
        tabLayout.setupWithViewPager(viewPager);
    }
}
