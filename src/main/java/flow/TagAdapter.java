/*
 * Subclasses build the view for each position, and getCount() follows the size of the list passed
 * in, so that list must not be null.
 */
package flow;

import android.view.View;

import java.util.List;

/** Gives AutoFlowLayout one view per tag. */
public abstract class TagAdapter {
    private final List<?> tags;

    public TagAdapter(List<?> tags) {
        this.tags = tags;
    }

    public int getCount() {
        return tags.size();
    }

    public abstract View getView(int position);
}
