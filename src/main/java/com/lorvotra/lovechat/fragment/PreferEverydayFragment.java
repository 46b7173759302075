/*
 * Shows a paged, pull-to-refresh list of cases for one typeId, loaded from the case endpoint with
 * the saved token. pageNum is shared state: refresh resets it to 1 and clears items, load-more
 * increments it before requesting, and a failed page above 1 decrements it so the next attempt
 * asks for the same page. Tapping a row opens the case page when a token exists. A child-view tap
 * sends a like and, on success, bumps that row's count locally.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import app.prefs.IntentUtils;
import app.prefs.SharedPrefs;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.PreferEverydayAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.DataStringBean;
import com.lorvotra.lovechat.model.HomeListItemBean;
import com.lorvotra.lovechat.model.PerferEverydayBean;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import parser.GsonParser;
import toast.ToastUtils;
import config.AppConfig;

/**
 * Use the {@link PreferEverydayFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PreferEverydayFragment extends RainBowDelagate {

    public String typeId;
    public RecyclerView recyclerView;
    public PreferEverydayAdapter adapter;
    public SwipeRefreshLayout refreshLayout;

    public List<HomeListItemBean> items = new ArrayList<>();
    /**
     * Last page requested. It starts at 1 and is changed only by refresh, load-more and the
     * failure rollback in requestItems.
     */
    public int pageNum = 1;

    @Override
    public Object getLayout() {
        return R.layout.fragment_recycler_view;
    }

    /**
     * title goes to the top bar; type becomes typeId, which is sent with every list request.
     */
    public static PreferEverydayFragment newInstance(String title, String type) {
        PreferEverydayFragment fragment = new PreferEverydayFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View content) {
        recyclerView = content.findViewById(R.id.recycler_view);
        refreshLayout = content.findViewById(R.id.id_swipefresh);
        initTopBar(content, getArguments().getString("title"));
        typeId = getArguments().getString("type");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new PreferEverydayAdapter(items);
        recyclerView.setAdapter(adapter);
        // The empty view is attached before the first request, so it is in place while items has
        // no entries.
        adapter.setEmptyView(R.layout.layout_empty_view, recyclerView);

        requestItems(1);
        setupRefresh();
        setupLoadMore();

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Without a token, only a login prompt is shown. With one, the row id builds the
                // URL as SHARE_URL_PREFIX + id, and the row's showVip value is passed along with
                // it.
                String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
                if(!TextUtils.isEmpty(token)){
                    String caseId = PreferEverydayFragment.this.adapter.getData().get(position).id;

                    String url = AppConfig.SHARE_URL_PREFIX + caseId;
                    int showVip = PreferEverydayFragment.this.adapter.getData().get(position).showVip;

                    IntentUtils.openWebPageChecked(_mActivity, caseId, url, "", 2, showVip);
                } else {
                    ToastUtils.show(_mActivity, R.string.is_login);
                }

            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The case id and the position both come from the adapter data at the time of the
                // tap.
                requestLike(PreferEverydayFragment.this.adapter.getData().get(position).id, position);
            }
        });
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 and clearing items before the request means the success
                // callback rebuilds the list starting from the first page.
                pageNum = 1;
                items.clear();
                adapter.notifyDataSetChanged();
                requestItems(pageNum);
            }
        });
    }

    private void setupLoadMore() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The counter moves forward before the request, and requestItems undoes it if that
                // page fails.
                pageNum++;
                requestItems(pageNum);
            }
        }, recyclerView);
    }

    /**
     * 获取培优每日列表
     */
    private void requestItems(final int pageNum) {
        // The final pageNum parameter shadows the field, so the callbacks test the page that was
        // requested, while the rollback writes through PreferEverydayFragment.this.pageNum.
        String token = (String) SharedPrefs.get(getActivity(), AppConfig.TOKEN_KEY, "");
        HttpClient.builder().url("case")
                .param("pageNum", pageNum)
                .param("pageSize", AppConfig.PAGE_SIZE)
                .param("typeId", typeId)
                .param("token", token)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // 获取列表成功
                        PerferEverydayBean response = new GsonParser<PerferEverydayBean>().parse(result, PerferEverydayBean.class);
                        // The refresh spinner is stopped for every parsed response, whether it
                        // succeeded or not.
                        if(refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        if(response != null && response.code == 200){
                            items.addAll(response.data);
                            // Page 1 hands the whole list to the adapter with setNewData. Later
                            // pages have already been appended to items, so a full redraw is
                            // enough.
                            if(pageNum == 1){
                                adapter.setNewData(items);
                                refreshLayout.setRefreshing(false);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            // A page shorter than PAGE_SIZE ends load-more. For example, with
                            // PAGE_SIZE 10, a second page of 4 rows calls loadMoreEnd, while a
                            // full second page calls loadMoreComplete so a third can be requested.
                            if(response.data.size() < AppConfig.PAGE_SIZE){
                                adapter.loadMoreEnd();
                            } else {
                                if(pageNum > 1) {
                                    adapter.loadMoreComplete();
                                }
                            }
                        } else {
                            // On a non-200 code, the message is shown if present, the counter
                            // rolls back for pages above 1, and load-more is marked failed.
                            if(response != null) {
                                ToastUtils.show(_mActivity, response.message);
                            }
                            if(pageNum > 1) {
                                PreferEverydayFragment.this.pageNum--;
                            }
                            adapter.loadMoreFail();
                        }
                    }
                })
                .error(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        // Network errors take the same rollback path. For example, a failed load
                        // of page 3 sets pageNum back to 2, so the next load-more asks for page 3
                        // again.
                        ToastUtils.show(_mActivity, msg);
                        if(refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        if(pageNum > 1) {
                            PreferEverydayFragment.this.pageNum--;
                        }
                        adapter.loadMoreFail();
                    }
                })
                .build()
                .execute();
    }

    /*点赞*/
    private void requestLike(String signId, final int position) {
        // A like needs a token; without one, only a toast is shown.
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
        if (!TextUtils.isEmpty(token)) {
            HttpClient.builder().url("case/like")
                    .context(_mActivity)
                    .param("token", token)
                    .param("", signId)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // 点赞完成
                            DataStringBean response = new GsonParser<DataStringBean>().parse(result, DataStringBean.class);
                            if(response != null && response.code == 200){
                                // On success, the row at position is marked liked and its like
                                // count goes up by one locally without a reload, and only that row
                                // is redrawn.
                                items.get(position).likeStatus = 1;
                                items.get(position).like += 1;
                                adapter.notifyItemChanged(position);
                            } else if(response != null) {
                                ToastUtils.show(_mActivity, response.message);
                            }
                        }
                    })
                    .build()
                    .execute();
        } else {
            ToastUtils.show(_mActivity, "");
        }
    }

}
