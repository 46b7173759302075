/*
 * Shows the user's courses as a two-column grid with pull-to-refresh and scroll loading, and opens
 * a course's video detail on tap. initViews binds the views, builds the adapter and attaches the
 * refresh and load-more listeners, but the first page is requested later, from onLazyInitView.
 * fetchPage sends the token with the page number. On a 200 reply it records that page as loaded,
 * resets the rows for page 1 and appends the new rows. The page field thus holds the last page
 * that arrived, and both listeners read it.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.prefs.SharedPrefs;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.CoursesListAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.CousersListBean;
import com.lorvotra.lovechat.model.GenericsBaseBean;

import app.ui.GridSpacingDecoration;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import parser.GsonParser;
import toast.ToastUtils;
import config.AppConfig;

public class MyCouserListFragment extends RainBowDelagate{
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public CoursesListAdapter adapter;
    /**
     * Shared with the adapter; replies clear and append to this same list.
     */
    public List<CousersListBean> items = new ArrayList<>();
    public static MyCouserListFragment newInstance() {
        Bundle args = new Bundle();
        MyCouserListFragment fragment = new MyCouserListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_recycler_view;
    }

    private void bindViews(View view){
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.id_swipefresh);
    }
    private void fetchPage(final int page){
        String token = (String) SharedPrefs.get(_mActivity,AppConfig.TOKEN,"");
        HttpClient.builder()
                .url("user/curriculum")
                .param("token",token)
                .param("pageNum",page)
                .param("pageSize",AppConfig.PAGE_SIZE)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String s) {

                     // Parses the reply as CousersListBean rows wrapped in a GenericsBaseBean,
                     // whose data holds the rows and whose code and message report the outcome.
                     GenericsBaseBean beans = new GsonParser<>().parse(s,CousersListBean.class);
                        if(refreshLayout!=null){
                            refreshLayout.setRefreshing(false);
                        }
                        // A null parse or any code other than 200 is treated as a failure.
                        if(beans!=null && beans.code==200){
                            // The counter moves only here, once a page has arrived.
                            MyCouserListFragment.this.page = page;
                            // Page 1 replaces the rows at this point rather than when the refresh
                            // starts, so the old rows stay visible until new ones exist.
                            if(page==1){
                                items.clear();
                            }
                            items.addAll(beans.data);
                            if(page==1){
                                adapter.setNewData(items);
                            }else {
                                adapter.notifyDataSetChanged();
                            }
                            // Fewer rows than the page size marks the end. With a size of 10, a
                            // reply of 4 rows stops further load-more requests. Page 1 skips
                            // loadMoreComplete since it did not come from a load-more request.
                            if (beans.data.size()<AppConfig.PAGE_SIZE){
                                adapter.loadMoreEnd();
                            }else{
                                if(page>1){
                                    adapter.loadMoreComplete();
                                }

                            }
                        }else{
                            if(beans!=null){
                                ToastUtils.show(_mActivity,beans.message);
                            }
                            // page is left unchanged, so the next load-more asks for the same page
                            // again.
                            adapter.loadMoreFail();
                        }

                    }

                })
                .error(new ErrorCallback() {
                    @Override
                    public void onError(int code, String message) {
                        if(refreshLayout!=null){
                            refreshLayout.setRefreshing(false);
                        }
                        ToastUtils.show(_mActivity,message);
                        // As with a rejected reply, the counter stays put and load-more retries
                        // the same page.
                        adapter.loadMoreFail();
                    }
                })
                .build()
                .get();

        }


    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View view) {
        bindViews(view);
        initTopBar(view,"我的课程");
        adapter = new CoursesListAdapter(items);
        recyclerView.setAdapter(adapter);
        // GridLayoutManager extends LinearLayoutManager, so it fits this variable; the 2 gives two
        // columns.
        LinearLayoutManager layoutManager = new GridLayoutManager(_mActivity,2);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2,30,false));
        adapter.setEmptyView(R.layout.layout_empty_view,recyclerView);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The course id and title come from tags on the clicked view, not from items, so
                // whatever fills the rows must set both tags.
                String courseId = (String) view.getTag();
                String courseTitle = (String) view.getTag(R.id.courseTitle);
                _mActivity
                        .start(VideoCourseDetailFragment.newInstance(courseTitle,courseId));
            }
        });
        setupRefresh();
        setupLoadMore();
    }
    /**
     * Last page that arrived; it starts at 1 and only a successful reply sets it.
     */
    public int page = 1;
    @Override
    public void  onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first page is loaded here rather than in initViews, and it relies on the adapter and
        // refresh view that initViews creates.
        fetchPage(1);
    }
    private void setupRefresh(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh returns to page 1. Its reply clears the rows so the reload does not
                // duplicate them, and until then the old rows stay.
                fetchPage(1);
            }
        });
    }
    private void setupLoadMore(){
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each load-more asks for the page after the last one loaded. The counter moves
                // on only when that page arrives, so a failed page is asked for again.
                fetchPage(page + 1);
            }
        },recyclerView);
    }
}
