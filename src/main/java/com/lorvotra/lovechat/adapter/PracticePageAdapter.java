/*
 * Supplies course-category fragments to a ViewPager and names each tab from the category entry at
 * the same index.
 */
package com.lorvotra.lovechat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.lorvotra.lovechat.model.ClassifyBean;

import java.util.List;

/**
 * @Describe 修炼课页面Fragment适配器
 */
public class PracticePageAdapter extends FragmentStatePagerAdapter {
    public List<Fragment> fragments;
    public List<ClassifyBean> classifies;

    public PracticePageAdapter(FragmentManager fm, List<Fragment> fragments,
            List<ClassifyBean> classifies) {
        super(fm);
        this.fragments = fragments;
        this.classifies = classifies;
    }

    @Override
    public int getCount() {
        // The page count comes only from fragments, so classifies needs at least as many entries
        // or getPageTitle throws for the extra pages.
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String value = classifies.get(position).value;
        // Prefers value and falls back to title when value is null or empty.
        return TextUtils.isEmpty(value) ? classifies.get(position).title : value;
    }
}
