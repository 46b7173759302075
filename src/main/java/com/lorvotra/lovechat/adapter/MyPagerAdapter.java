/*
 * Pages a fixed list of ready-made views in a ViewPager, adding a view to the pager when it asks
 * for that position and removing it when the page is destroyed.
 */
package com.lorvotra.lovechat.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

  public List<View> views;

  public MyPagerAdapter(List<View> views) {
    this.views = views;
  }

  /**
   * Removes the view at index i; because getItemPosition reports every object as gone, the notify
   * call makes the pager drop and rebuild all pages, so later pages shift down by one.
   */
  public void removePage(int i) {
    views.remove(i);
    notifyDataSetChanged();
  }

  @Override public void destroyItem(View container, int position, Object object) {
    ((ViewPager) container).removeView((View) object);
  }

  @Override public void finishUpdate(View arg0) {
  }

  @Override public int getCount() {
    return views.size();
  }

  @Override public int getItemPosition(Object object) {
    return PagerAdapter.POSITION_NONE;
  }

  @Override public Object instantiateItem(View container, int position) {
    // The tag holds the view's list index at the moment it was attached.
    views.get(position).setTag(position); // 设置Tag方便余下作用
    ((ViewPager) container).addView(views.get(position), 0);

    return views.get(position);
  }

  @Override public boolean isViewFromObject(View arg0, Object arg1) {
    return arg0 == arg1;
  }

  @Override public void restoreState(Parcelable arg0, ClassLoader arg1) {
  }

  /**
   * Returning null means the pager saves no state for this adapter.
   */
  @Override public Parcelable saveState() {
    return null;
  }

  @Override public void startUpdate(View arg0) {
  }
}
