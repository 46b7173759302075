package app.ui;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.lorvotra.lovechat.R;

/**
 * The lists' load-more footer: loading, failed (tap to retry) and no-more states.
 */
public class LoadMoreStyle extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.load_more_style_loading;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.load_more_style_fail;
    }

    @Override
    public int getLoadEndViewId() {
        return R.id.load_more_style_end;
    }
}
