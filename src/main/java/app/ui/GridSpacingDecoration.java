/*
 * Gives each grid item offsets so that the gaps between columns and rows come out equal. The
 * column is position % spanCount, and the left and right insets are split across columns so that
 * adjacent insets always add up to spacing. includeEdge also puts spacing on the outer edges and
 * below every row.
 */
package app.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int spacing;
    public boolean includeEdge;

    /**
     * 为RecyclerView添加网格间隔线
     *
     * @param spanCount   一行的条目
     * @param spacing     线的大小
     * @param includeEdge 是否包括边界线
     */
    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    /**
     * @param outRect 偏移矩阵
     * @param view    recyclerView的itemView
     * @param parent  recyclerView
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 获取itemView的位置
        int position = parent.getChildAdapterPosition(view);
        // 位于第几列，从0开始
        int column = position % spanCount;

        if (includeEdge) {
            // With spanCount 3 and spacing 30, columns get left/right insets of 30/10, 20/20 and
            // 10/30. Each inner gap is then 10 + 20 = 30, and each outer edge is 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // item的top是第一行的才绘制，其他行top = 0
            if (position < spanCount) {
                outRect.top = spacing;
            }
            // 每个item都设置bottom
            outRect.bottom = spacing;
        } else {
            // With spanCount 3 and spacing 30, columns get left/right insets of 0/20, 10/10 and
            // 20/0. The inner gaps are still 30, and the outer edges are 0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Only rows after the first get a top inset, so spacing appears only between rows.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
