/*
 * Shows one swipeable tab per question category of a time id. initViews() reads the time id and
 * name from the arguments, passes the name to the top bar, and fetches the categories from
 * "youaskianswer/category". When the reply parses, one QuestionClassifyListFragment is built for
 * each category, and the ViewPager and TabLayout are filled from the two lists.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import callback.OnCompleteListener;
import callback.SuccessCallback;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.PracticePageAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.ClassifyBean;
import com.lorvotra.lovechat.model.TabClassifyBean;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import parser.GsonParser;

public class QuestionListFragment extends RainBowDelagate {
    /**
     * Index-aligned with classifies: fragments.get(i) lists the questions of classifies.get(i).
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * The categories from the reply, in server order. The pager adapter receives them together
     * with fragments.
     */
    private List<ClassifyBean> classifies = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String timeId = "";
    private String timeName = "";

    @Override
    public Object getLayout() {
        return R.layout.fragment_question_list;
    }

    public static QuestionListFragment newInstance(String timeId,String title) {
        Bundle args = new Bundle();
        args.putString("timeId", timeId);
        args.putString("timeName", title);
        QuestionListFragment fragment = new QuestionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View view) {
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.id_viewpager);
        // Both keys are set by newInstance(). Otherwise getArguments() returns null.
        timeId = getArguments().getString("timeId");
        timeName = getArguments().getString("timeName");
        initTopBar(view,timeName);
        loadCategories();
    }

    private void loadCategories() {
        HttpClient.builder().url("youaskianswer/category")
                .param("time", timeId)
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        TabClassifyBean bean = new GsonParser<TabClassifyBean>().parse(response, TabClassifyBean.class);
                        if (bean != null) {
                            // Each category adds one page. The loop below runs over the whole
                            // list, so any category already there also gets a second page.
                            classifies.addAll(bean.data);
                            for (int i = 0; i < classifies.size(); i++) {
                                // Each page gets this screen's timeId and the category id, which
                                // it sends as its question type.
                                fragments.add(QuestionClassifyListFragment.newInstance(timeId,classifies.get(i).id));
                            }
                            // The child fragment manager is used because the pages belong to this
                            // fragment, not to the activity.
                            viewPager.setAdapter(new PracticePageAdapter(getChildFragmentManager(), fragments, classifies));
                            // setupWithViewPager creates the tabs from the pager adapter's pages
                            // and keeps the tab selection and the swipes in step.
                            tabLayout.setupWithViewPager(viewPager);
                        }
                        // Logs the raw reply whether or not it parsed. There is no error callback,
                        // so a failed request leaves the pager empty.
                        Log.e("reponse-->", response);
                    }
                }).complete(new OnCompleteListener() {
            @Override
            public void onComplete() {

            }
        })
                .build()
                .execute();
    }
}
