/*
 * Shows a paged list of FM items fetched from the "fm/list" endpoint, with pull-to-refresh,
 * load-more paging, and taps that open a player screen. initViews builds the views and adapter and
 * binds the listeners. onLazyInitView then asks for page 1. Refresh and load-more both go through
 * loadPage, whose callbacks update the shared item list, the page counter and the adapter's
 * load-more state. The adapter and recyclerView must exist before any request runs, because every
 * callback uses the adapter.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.prefs.SharedPrefs;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.FMListAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.CousersListBean;
import com.lorvotra.lovechat.video.MP3PlayFragment;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import parser.GsonParser;
import toast.ToastUtils;
import config.AppConfig;

public class FMListFragment extends RainBowDelagate {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * The adapter is built on this same list object, so it must be changed in place and never
     * reassigned.
     */
    public List<CousersListBean> cousersList = new ArrayList<>();
    public FMListAdapter adapter;
    /**
     * Holds the last page that loaded successfully. It starts at 1 before any reply, so the first
     * load-more asks for page 2.
     */
    public int pageNum=1;

    private void bindItemClick() {
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // The position indexes the adapter's current data, which is the list filled by
            // loadPage.
            CousersListBean bean = (CousersListBean) adapter.getData().get(position);
            if (bean != null) {
                // A showVip of 0 opens the player with no membership check.
                if (bean.showVip == 0) {
                    _mActivity.start(MP3PlayFragment.newInstance(bean.id));
                } else {
                    // The stored value defaults to -2 when it is absent. A value of 1 opens the
                    // player, -2 shows the not-logged-in toast, and any other value, such as 0,
                    // shows the member-only message.
                    int loginStatus = (int) SharedPrefs.get(_mActivity, AppConfig.KEY_VIP, -2);
                    switch (loginStatus) {
                        case 1:
                            _mActivity.start(MP3PlayFragment.newInstance(bean.id));
                            break;
                        case -2:
                            ToastUtils.show(_mActivity, "尚未登录，请登录后查看");
                            break;
                        default:
                            ToastUtils.show(_mActivity, R.string.is_member_can_watch);

                            break;
                    }
                }
            }
        });
    }

    /**
     * Arguments are an empty bundle, so the fragment reads nothing from them.
     */
    public static FMListFragment newInstance() {
        Bundle bundle = new Bundle();
        FMListFragment fragment = new FMListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindLoadMore() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page after the last one loaded. The counter moves on only when that page
                // arrives, so a failed page is asked for again.
                loadPage(pageNum + 1);
            }
        }, recyclerView);
    }

    private void bindRefresh() {
        refreshLayout.setOnRefreshListener(() -> {
            // Paging restarts at page 1. The old items stay until the page-1 reply replaces them.
            loadPage(1);
        });
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_recycler_view;
    }

    /**
     * The parameter shadows the field. The page-1 checks below read the page that was requested,
     * so a later change to the field does not affect how this reply is handled. A good reply
     * makes it the field's value, the last page loaded.
     */
    private void loadPage(int pageNum) {
        // Asks for one page of AppConfig.PAGE_SIZE items at the given page number.
        HttpClient.builder().url("fm/list")
                .param("pageNum",pageNum)
                .param("pageSize", AppConfig.PAGE_SIZE)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The parser's result is checked for null below, so a reply it cannot read
                        // counts as a failure.
                        CousersListBean cousersListBean = new GsonParser<CousersListBean>().parse(response,CousersListBean.class);
                        // The refresh spinner is stopped for every reply, including load-more
                        // replies.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Items are appended to the same list the adapter was built with. Page 1
                        // empties it first and hands it over through setNewData, and later pages
                        // only redraw it.
                        if (cousersListBean!=null&&cousersListBean.code == 200) {
                            // The counter moves only here, after a code-200 reply.
                            FMListFragment.this.pageNum = pageNum;
                            if (pageNum == 1) {
                                cousersList.clear();
                            }
                            cousersList.addAll(cousersListBean.data);
                            if (pageNum == 1) {
                                adapter.setNewData(cousersList);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // For example, with a PAGE_SIZE of 10, a reply of 7 items ends
                            // load-more for good. A full page 2 of 10 only completes the current
                            // load. A full page 1 calls neither.
                            if (cousersListBean.data.size() < AppConfig.PAGE_SIZE) {
                                adapter.loadMoreEnd();
                            } else if (pageNum > 1) {
                                adapter.loadMoreComplete();
                            }
                        } else {
                            // When the reply could not be parsed, no toast is shown, but the
                            // load-more still fails.
                            if (cousersListBean != null) {
                                ToastUtils.show(_mActivity, cousersListBean.message);
                            }
                            // This is also called when page 1 fails, not only when a later page
                            // does.
                            adapter.loadMoreFail();
                        }
                    }
                })
                .error(new ErrorCallback() {
                    @Override
                    public void onError(int status, String error) {
                        // refreshLayout is found in initViews, so it can be null only if the
                        // layout lacks that view.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        ToastUtils.show(_mActivity, error);
                        adapter.loadMoreFail();
                    }
                })
                .build().execute();
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.id_swipefresh);
        // Passing cousersList makes it the adapter's data, which the success callback fills.
        adapter = new FMListAdapter(cousersList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        initTopBar(rootView,"FM列表");
        // The listeners are bound last because they need the adapter, and load-more also needs the
        // recyclerView.
        bindItemClick();
        bindRefresh();
        bindLoadMore();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first page loads here, not in initViews.
        loadPage(1);
    }
}
