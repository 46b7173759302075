/*
 * Delegate base adding two helpers. One fetches the parent fragment as whatever delegate type the
 * caller expects. The other fills a shared top bar's title and makes its back area pop this
 * delegate.
 */
package com.lorvotra.lovechat.base;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvotra.lovechat.R;

public abstract class RainBowDelagate extends BaseDelegate {

  @SuppressWarnings("unchecked")
  public <T extends RainBowDelagate> T getParentDelegate() {
    // The cast is unchecked, so a parent of another type fails only where the caller uses the
    // result. A delegate with no parent gets null.
    return (T) getParentFragment();
  }

  public void initTopBar(@NonNull View root, String title) {
    TextView mTitle = (TextView) root.findViewById(R.id.tv_topbar_title);
    LinearLayout mBack = (LinearLayout) root.findViewById(R.id.lt_back);
    // Layouts without the title view skip the whole block, so calling this on them does nothing.
    if (mTitle != null) {
      mTitle.setText(title);
      mBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          pop();
        }
      });
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
