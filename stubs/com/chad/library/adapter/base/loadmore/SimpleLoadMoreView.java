// Stand-in for BaseRecyclerViewAdapterHelper's default load-more footer (layout brvah_load_more).
package com.chad.library.adapter.base.loadmore;

import com.lorvotra.lovechat.R;

public final class SimpleLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        // Inflates the app's own layout, not the library's footer.
        return R.layout.brvah_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.brvah_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.brvah_load_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.brvah_load_end;
    }
}
