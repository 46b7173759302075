/*
 * Makes each added tab stretch to an equal share of the tab strip. After each addTab, setTab
 * reaches the tab's private view by reflection and gives it match-parent size with weight 1.
 */
package com.lorvotra.lovechat.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class MyTabLayout extends TabLayout {

    public MyTabLayout(Context context) {
        super(context);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Depends on Tab having a field named mView that holds a LinearLayout. If the field is absent
     * or inaccessible, the stack trace is printed and the tab keeps its default size.
     */
    private void setTab(Tab tab) {
        try {
            Field mView;
            mView = Tab.class.getDeclaredField("mView");
            mView.setAccessible(true);

            LinearLayout view = (LinearLayout) mView.get(tab);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutparams.weight = 1;
            view.setLayoutParams(layoutparams);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // Runs after super.addTab, which attaches the tab view with its own layout params, so the
        // params set here replace those.
        setTab(tab);
    }
}
