/*
 * Activity that hosts every delegate in one FrameLayout created in code. On a fresh start it loads
 * the fragment from createDelegate as the root. After a restore, the fragment manager reattaches
 * the saved fragments to that same container by its id.
 */
package com.lorvotra.lovechat.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.lorvotra.lovechat.R;

import me.yokeyword.fragmentation.SupportActivity;

public abstract class ProxyActivity extends SupportActivity {

  public abstract RainBowDelagate createDelegate();

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initContainer(savedInstanceState);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private void initContainer(Bundle savedInstanceState) {
    final FrameLayout container = new FrameLayout(this);
    // The fixed id is what loadRootFragment targets and what restored fragments look up, so it
    // must be set before the fragments attach.
    container.setId(R.id.id_delegate_container);
    setContentView(container);

    // Only load the root delegate on a fresh start; after restore it is already attached.
    if (savedInstanceState == null) {
      loadRootFragment(R.id.id_delegate_container, createDelegate());
    }
  }
}
