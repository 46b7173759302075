/*
 * Shows one type of course as a two-column grid that loads page by page from the server.
 * newInstance stores the type id and the title. initViews builds the list and asks for page 1,
 * swipe-to-refresh asks for page 1 again, and load-more asks for the page after pageNum.
 * requestCourses is the only path to the server: a good reply sets pageNum to the page it was
 * asked for, replaces the rows on page 1 and appends them otherwise, and tells the adapter whether
 * more pages remain. Tapping a course opens its video detail, using the id and title stored as
 * tags on the item view.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.CoursesListAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.CousersListBean;
import com.lorvotra.lovechat.model.GenericsBaseBean;

import app.ui.GridSpacingDecoration;
import app.ui.LoadMoreStyle;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import parser.GsonParser;

import toast.ToastUtils;

import config.AppConfig;

public class CouserListFragment extends RainBowDelagate {
    private RecyclerView recyclerView;
    private CoursesListAdapter adapter;
    /**
     * The one list the adapter shows. It is given at construction and again to setNewData, and
     * requestCourses clears it or adds to it in place.
     */
    private List<CousersListBean> courses = new ArrayList<>();
    /**
     * Sent as typeId with every page request, so it must be read from the arguments before the
     * first requestCourses call.
     */
    private String coursesId;
    private String titleName;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The last page loaded. Load-more asks for the page after it, and it moves on only when a page
     * arrives, so a failed page is asked for again.
     */
    private int pageNum = 1;


    public static CouserListFragment newInstance(String coursesId, String titleName) {
        Bundle args = new Bundle();
        args.putString("coursesId", coursesId);
        args.putString("titleName", titleName);
        CouserListFragment fragment = new CouserListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Object getLayout() {
        return R.layout.fragment_recycler_view;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // Must run first, because the steps below use recyclerView and refreshLayout, which this
        // call finds in the layout.
        initViews(rootView);
        coursesId = getArguments().getString("coursesId");
        titleName = getArguments().getString("titleName");
        initTopBar(rootView, titleName);

        adapter = new CoursesListAdapter(courses);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new GridLayoutManager(_mActivity, 2);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, 30, false));
        // Starts the first load before the click, empty-view and load-more setup below. Its reply
        // clears courses and fills it, because it is page 1.
        requestCourses(1);
        // The adapter is bound to the same RecyclerView that setEmptyView and the load-more
        // listener are given below.
        adapter.bindToRecyclerView(recyclerView);
        // 设置空白数据
        adapter.setEmptyView(R.layout.layout_empty_view, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The course id is the item view's plain tag, and the title is under the
                // courseTitle key. A tag that was never set reads as null.
                String couserId = (String) view.getTag();
                String couserTitle = (String) view.getTag(R.id.courseTitle);
                // The factory takes the title first and then the id.
                _mActivity.start(VideoCourseDetailFragment.newInstance(couserTitle, couserId));
            }
        });
        adapter.setLoadMoreView(new LoadMoreStyle());
        initRefresh();
        initLoadMore();
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging: the page-1 reply clears the list so that it replaces
                // the old rows instead of being appended after them.
                requestCourses(1);
            }
        });
    }

    private void initLoadMore() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                Log.e("onLoadMoreRequested", "onLoadMoreRequested");
                // Example: after page 3 has arrived, pageNum is 3, so this asks for 4. If 4 fails,
                // pageNum stays 3 and the next scroll asks for 4 again.
                requestCourses(pageNum + 1);
            }
        }, recyclerView);
    }

    /**
     * The parameter shadows the field, so the callback sees the page number this request was made
     * for, not the later value of the field. A good reply stores it in the field.
     */
    private void requestCourses(final int pageNum) {
        HttpClient.builder().url("curriculum/type")
                .param("pageNum", pageNum)
                .param("pageSize", AppConfig.PAGE_SIZE)
                .param("typeId", coursesId)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        GenericsBaseBean<CousersListBean> bean = new GsonParser<CousersListBean>().parse(result, CousersListBean.class);
                        // The spinner stops on every reply, whether or not it carried usable data.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (bean != null && (bean.code == 200)) {
                            CouserListFragment.this.pageNum = pageNum;
                            if (pageNum == 1) {
                                courses.clear();
                            }
                            // A code-200 reply must carry a non-null data list, because both
                            // addAll and the size check below read it.
                            courses.addAll(bean.data);
                            if (pageNum == 1) {
                                // Page 1 goes through setNewData. Later pages have already been
                                // appended to the same list and only need a change notice.
                                adapter.setNewData(courses);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // Example: if PAGE_SIZE were 10, a reply of 7 rows means no page
                            // follows, so load-more is switched off. A full 10 keeps it on.
                            if (bean.data.size() < AppConfig.PAGE_SIZE) {
                                // 返回数量 小于单页数量
                                adapter.loadMoreEnd();
                            } else {
                                // A page-1 reply comes from the first load or a refresh, not from
                                // load-more, so there is no load-more to complete.
                                if (pageNum > 1) {
                                    adapter.loadMoreComplete();
                                }
                            }
                        } else {
                            // An unparsable reply gives a null bean and lands here with no toast.
                            // A non-200 reply shows its server message.
                            if (bean != null) {
                                ToastUtils.show(_mActivity, bean.message);
                            }
                            adapter.loadMoreFail();
                        }
                    }
                }).error(new ErrorCallback() {
                    @Override
                    public void onError(int code, String message) {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        ToastUtils.show(_mActivity, message);
                        // Network errors get the same treatment as a bad reply, but the toast text
                        // comes from the error callback.
                        adapter.loadMoreFail();
                    }
                }).build().get();
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.id_swipefresh);
    }
}
