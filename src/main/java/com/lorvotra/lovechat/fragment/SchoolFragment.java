/*
 * A two-tab container. Two title TextViews switch between SchoolRecommendFragment and
 * CoursesFragment, which sit as sibling fragments in fl_tab_container. The selected title is drawn
 * at 18sp bold and the other at 14sp normal. The tabs array keeps both fragments so that a click
 * can show one and hide the other.
 */
package com.lorvotra.lovechat.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.base.RainBowDelagate;

import me.yokeyword.fragmentation.SupportFragment;

public class SchoolFragment extends RainBowDelagate implements View.OnClickListener {
    private TextView videoTitle;
    private TextView articleTitle;
    /**
     * Index 0 goes with tv_video_title and index 1 with tv_article_title. onClick() depends on
     * this order.
     */
    private SupportFragment[] tabs = new SupportFragment[2];

    @Override
    public Object getLayout() {
        return R.layout.fragment_school;
    }

    public static SchoolFragment newInstance() {
        Bundle args = new Bundle();
        SchoolFragment fragment = new SchoolFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View view) {
        // Calls the private initViews(View) overload, not this method again.
        initViews(view);
        // New tab instances are created only on first creation. After a restore, tabs is refilled
        // by class through findChildFragment(...) instead of adding new instances.
        if (savedInstanceState == null) {
            tabs[0] = SchoolRecommendFragment.newInstance();
            tabs[1] = CoursesFragment.newInstance();
            // Adds both tabs to the container, and index 0 is the one shown first.
            loadMultipleRootFragment(R.id.fl_tab_container, 0, tabs);
        } else {
            tabs[0] = findChildFragment(SchoolRecommendFragment.class);
            tabs[1] = findChildFragment(CoursesFragment.class);
        }
    }

    /**
     * The starting styles mark the video title as selected. This matches tab 0, which is shown
     * first.
     */
    private void initViews(View view) {
        videoTitle = view.findViewById(R.id.tv_video_title);
        articleTitle = view.findViewById(R.id.tv_article_title);
        videoTitle.setOnClickListener(this);
        articleTitle.setOnClickListener(this);
        // TextView.setTextSize(float) reads the value as sp.
        videoTitle.setTextSize(18);
        articleTitle.setTextSize(14);
        videoTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        articleTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_video_title:
                videoTitle.setTextSize(18);
                articleTitle.setTextSize(14);
                videoTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                articleTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                // Shows tabs[0] and hides the tab that was visible. The title styles above change
                // along with it.
                showHideFragment(tabs[0]);
                break;
            case R.id.tv_article_title:
                videoTitle.setTextSize(14);
                articleTitle.setTextSize(18);
                videoTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                articleTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Shows tabs[1] in place of tabs[0], after the two title styles have been swapped.
                showHideFragment(tabs[1]);
                break;
            default:
                break;
        }
    }

}
