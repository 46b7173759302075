/*
 * Builds a tabbed screen whose pages come from the server's case/classify list. initViews starts
 * the fetch; when it succeeds, fetchClassifies appends the categories, and setupPages creates one
 * SchoolPracticeFragment per category, sets the pager adapter and links tabLayout to the pager.
 * The classifies list is shared by the adapter, the pages and the more-button popup, whose
 * selection moves both tabs and pager to the same index. The selected tab gets a bold white custom
 * label, which is removed again when the tab loses selection.
 */
package com.lorvotra.lovechat.fragment;

import android.graphics.Typeface;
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
import com.lorvotra.lovechat.widget.GridPopupWindow;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import parser.GsonParser;

/**
 * Use the {@link PracticeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PracticeFragment extends RainBowDelagate {


    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ImageView moreButton;
    public ImageView cheatsButton;

    /**
     * fragments and classifies stay index-aligned: entry i of fragments is built from
     * classifies.get(i).id, and popup positions index the same list.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public List<ClassifyBean> classifies = new ArrayList<>();

    public PracticePageAdapter pagerAdapter;

    @Override
    public Object getLayout() {
        return R.layout.fragment_practice;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View content) {
        // The fetch starts before the views are looked up; setupPages needs viewPager and
        // tabLayout to be set by the time the success callback runs.
        loadInitialData();

        tabLayout = content.findViewById(R.id.tab_layout);
        viewPager = content.findViewById(R.id.id_viewpager);
        moreButton = content.findViewById(R.id.img_tab_more);
        cheatsButton = content.findViewById(R.id.img_get_cheats);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A new TextView replaces the tab's default view, giving the selected tab 17sp
                // bold white text. onTabUnselected sets the custom view back to null so the
                // default label returns.
                TextView textView = new TextView(getActivity());
                textView.setTextSize(17);
                textView.setTextColor(getActivity().getResources().getColor(R.color.white));
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setText(tab.getText());
                tab.setCustomView(textView);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setCustomView(null);
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //处理更多分类
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup lists the current classifies, which stay empty until the fetch
                // succeeds. Choosing item position scrolls the tab strip and switches the pager to
                // that same index.
                new GridPopupWindow(_mActivity, moreButton, "", classifies, new GridPopupWindow.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(ClassifyBean classifyBean, int position) {
                        tabLayout.setScrollPosition(position, 0, false);
                        viewPager.setCurrentItem(position);
                    }
                });
            }
        });

        cheatsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.start(LoveValuableFragment.newInstance());
            }
        });
    }

    public static PracticeFragment newInstance() {
        PracticeFragment fragment = new PracticeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupPages() {
        // Pages are appended one per classify in list order, so page i matches tab i.
        for (int i=0; i<classifies.size(); i++){
            fragments.add(SchoolPracticeFragment.newInstance(classifies.get(i).id));
        }

        pagerAdapter = new PracticePageAdapter(getChildFragmentManager() ,fragments, classifies);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the pager's adapter, so it has to come after
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    //获取菜单栏目
    private void fetchClassifies() {
        HttpClient.builder().url("case/classify")
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        TabClassifyBean response = new GsonParser<TabClassifyBean>().parse(result, TabClassifyBean.class);
                        // Only code 200 fills the list and builds pages; other codes, and the
                        // empty onError, leave the pager without an adapter.
                        if(response != null && response.code == 200){
                            classifies.addAll(response.data);
                            setupPages();
                        }
                    }
                })
                .error(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                    }
                })
                .build()
                .execute();
    }

    //载入初始数据
    private void loadInitialData() {
        fetchClassifies();
    }
}
