/*
 * Builds a tabbed page whose tabs come from "case/classify". A local "首页" entry is placed first,
 * followed by the server's classifies, and each entry is backed by a child fragment in a ViewPager
 * linked to the TabLayout. When there are more than five entries, the tabs scroll and a button
 * opens a grid popup of all entries. Choosing one there jumps the tabs and pager to that index.
 * classifies, pages and tabs share one index order, which the popup and the page setup both depend
 * on.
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

import callback.ErrorCallback;
import callback.SuccessCallback;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.PracticePageAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.ClassifyBean;
import com.lorvotra.lovechat.model.TabClassifyBean;
import com.lorvotra.lovechat.widget.GridPopupWindow;

import java.util.ArrayList;
import java.util.List;

import http.HttpClient;
import parser.GsonParser;

public class ArticleTeachFragment extends RainBowDelagate {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public PracticePageAdapter pagerAdapter;
    /**
     * pages.get(i) is the page for classifies.get(i), including index 0, the local home entry.
     */
    public List<Fragment> pages = new ArrayList<>();
    public List<ClassifyBean> classifies = new ArrayList<>();
    public ImageView moreButton;

    @Override
    public Object getLayout() {
        return R.layout.fragment_practice;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {

        loadClassifies();
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.id_viewpager);
        moreButton = rootView.findViewById(R.id.img_tab_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupAllClassifies();
            }
        });
    }

    /**
     * The popup receives the same classifies list, so a selected position maps directly onto a tab
     * and page index.
     */
    private void showPopupAllClassifies() {
        new GridPopupWindow(ArticleTeachFragment.this._mActivity,
                moreButton, "全部分类", classifies,
                new GridPopupWindow.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(ClassifyBean classifyBean, int position) {
                        // The third argument is false, so only the indicator moves here. Setting
                        // the pager's current item then selects the tab through the link made by
                        // setupWithViewPager.
                        tabLayout.setScrollPosition(position, 0.0F, false);
                        viewPager.setCurrentItem(position);
                    }
                });
    }

    private void loadClassifies() {
        HttpClient.builder()
                .url("case/classify")
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String responseBody) {
                        GsonParser<TabClassifyBean> parser = new GsonParser<>();
                        TabClassifyBean bean = parser.parse(responseBody, TabClassifyBean.class);
                        if (bean != null && bean.code == 200) {
                            // This entry is created locally and has no server id, and setupPages
                            // never reads an id for index 0.
                            ClassifyBean firstBean = new ClassifyBean();
                            firstBean.title = "首页";
                            firstBean.value = "首页";
                            classifies.add(firstBean);
                            // Entries are appended without clearing, so the list grows each time
                            // this reply is handled.
                            classifies.addAll(bean.data);
                            // Too many tabs to fit: scroll them and offer the popup with all classifies.
                            if (classifies.size() > 5) {
                                moreButton.setVisibility(View.VISIBLE);
                                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                            } else {
                                moreButton.setVisibility(View.GONE);
                                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                            }
                            // Pages are built only after the list is complete, because setupPages
                            // makes one page for each entry.
                            setupPages();
                        }
                    }
                })
                .error(new ErrorCallback() {
                    @Override
                    public void onError(int i, String s) {
                    }
                })
                .build()
                .get();
    }

    private void setupPages() {
        for (int i = 0; i < classifies.size(); i++) {
            if (i == 0) {
                // Index 0 shows the article course list with type "1", while every other index
                // shows SchoolPracticeFragment for that classify's id.
                pages.add(ArticleTeachCourseFragment.newInstance("1"));
            } else {
                pages.add(SchoolPracticeFragment.newInstance(classifies.get(i).id));
            }
        }
        // The child fragment manager nests the pages inside this fragment, so their
        // getParentFragment returns this delegate.
        pagerAdapter = new PracticePageAdapter(getChildFragmentManager(), pages, classifies);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the pager adapter and keeps tab selection and
        // the current page in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    public static ArticleTeachFragment newInstance() {

        // No arguments are put in the bundle; everything the page needs comes from the classify
        // request.
        Bundle args = new Bundle();

        ArticleTeachFragment fragment = new ArticleTeachFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
