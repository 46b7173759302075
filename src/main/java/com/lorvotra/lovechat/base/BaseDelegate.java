/*
 * Base fragment that turns getLayout into a root view and passes it to initViews before returning
 * it. An Integer is inflated as a layout resource, and a View is used as it is. Subclasses supply
 * only these two methods, and every delegate gets the default horizontal transition animator.
 */
package com.lorvotra.lovechat.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public abstract class BaseDelegate extends SupportFragment {

  /**
   * Returns either a layout resource id or a ready-made root view.
   */
  public abstract Object getLayout();

  public abstract void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView);

  @Override
  public FragmentAnimator onCreateFragmentAnimator() {
    return new DefaultHorizontalAnimator();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    final View rootView;
    // getLayout is called again for each type check and cast, so a subclass must return the same
    // value on every call.
    if (getLayout() instanceof Integer) {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      rootView = inflater.inflate((int) getLayout(), container, false);
    } else if (getLayout() instanceof View) {
      rootView = (View) getLayout();
    } else {
      // Any other return type, such as a String or null, fails here during view creation.
      throw new ClassCastException("setLayout() type must be int or View");
    }
    initViews(savedInstanceState, rootView);
    return rootView;
  }
}
