/*
 * Shows the comments of a course, seeded from the list passed through the arguments. addComment
 * appends to that same list and refreshes the adapter. initViews prepares the RecyclerView, and
 * onLazyInitView creates the adapter and an empty-state view. addComment therefore needs lazy
 * initialisation to have run, or adapter is still null.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.CourseCommentAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.CouserCommentItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CouserCommentFragment extends RainBowDelagate {

    public RecyclerView recyclerView;
    public CourseCommentAdapter adapter;
    public String courseId;

    public List<CouserCommentItem> comments = new ArrayList<>();

    @Override
    public Object getLayout() {
        return R.layout.fragment_course_comment;
    }

    public static CouserCommentFragment newInstance(String courseId,List<CouserCommentItem> comments) {

        Bundle args = new Bundle();
        // The cast requires the caller's list to be Serializable, or putting it throws a
        // ClassCastException.
        args.putSerializable("Comment", (Serializable) comments);
        args.putString("courseId",courseId);
        CouserCommentFragment fragment = new CouserCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The field is replaced by the argument list, and the adapter gets the same object, so
        // later additions through addComment are seen by the adapter.
        comments = (List<CouserCommentItem>) getArguments().getSerializable("Comment");
        courseId = getArguments().getString("courseId");
        adapter = new CourseCommentAdapter(comments);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {

                // A tap only logs the tapped view's tag.
                Log.e("111-->", "" + (String) view.getTag());
            }
        });
        // The layout_empty_view layout is shown in place of the rows while the list is empty,
        // using recyclerView as the parent.
        adapter.setEmptyView(R.layout.layout_empty_view, recyclerView);
    }

    private void initRecyclerView(View rootView) {
        recyclerView = rootView
                .findViewById(R.id.recycler_view);
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initRecyclerView(rootView);
        LinearLayoutManager layoutManager = new
                LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(
                LinearLayoutManager.VERTICAL
        );
        recyclerView.setLayoutManager(layoutManager);
    }

    public void addComment(CouserCommentItem item){
        // Appends to the list shared with the adapter, then redraws so the new comment appears at
        // the end.
        comments.add(item);
        adapter.notifyDataSetChanged();
    }
}
