/*
 * Shows one category of articles, chosen by the type argument, as a paged list with
 * pull-to-refresh, load-more, tap-to-open and a like button. newInstance stores the title and type
 * in the arguments. initViews reads them back, builds the adapter over the shared items list,
 * requests page 1 and wires the listeners. Refresh, load-more and the first load all go through
 * loadPage, which appends to items and moves the page counter back when a later page fails.
 * Opening a detail and liking both need a stored login token, and likeItem updates the tapped row
 * in place once the server accepts the like.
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
import com.lorvotra.lovechat.adapter.LoveTechnicAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.BaseBean;
import com.lorvotra.lovechat.model.DataStringBean;
import com.lorvotra.lovechat.model.LoveTechnicItemItemBean;
import com.lorvotra.lovechat.model.PerferEverydayBean;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import parser.GsonParser;
import toast.ToastUtils;
import config.AppConfig;

public class LoveTechnicFragment extends RainBowDelagate {

    public RecyclerView recyclerView;
    public LoveTechnicAdapter adapter;
    /**
     * Backing list handed to the adapter; loadPage appends to it, refresh clears it, and likeItem
     * edits its rows by adapter position.
     */
    public List<LoveTechnicItemItemBean> items = new ArrayList<LoveTechnicItemItemBean>();
    /**
     * Last page requested, starting at 1; load-more raises it before loading, and a failure on a
     * page above 1 lowers it again.
     */
    public int page = 1;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Category id read from the arguments in initViews and sent as typeId on every page request.
     */
    public String type;

    /**
     * 分页
     */
    private void setupLoadMore() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The counter advances before the request, so loadPage receives the next page
                // number, e.g. 1 becomes 2; a failed load-more takes it back.
                page++;
                loadPage(page);
            }
        }, recyclerView);
    }

    /**
     * 下拉刷新
     */
    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 and emptying the list before reloading means the first row
                // added afterwards becomes the large-image row again.
                page = 1;
                items.clear();
                adapter.notifyDataSetChanged();
                loadPage(page);
            }
        });
    }


    @Override
    public Object getLayout() {
        return R.layout.fragment_recycler_view;
    }

    /**
     * Title and type go into the arguments so that initViews can read them back with getArguments.
     */
    public static LoveTechnicFragment newInstance(String title, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("title", title);

        LoveTechnicFragment fragment = new LoveTechnicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.id_swipefresh);
        String title = getArguments().getString("title");
        initTopBar(rootView, title);

        type = getArguments().getString("type");

        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter must exist before setupRefresh and setupLoadMore run, because both register
        // listeners on it.
        adapter = new LoveTechnicAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.layout_empty_view, recyclerView);

        loadPage(1);
        setupRefresh();
        setupLoadMore();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opening a detail needs a non-empty token; with none stored, only the login toast
                // is shown.
                String token = (String) SharedPrefs.get(_mActivity, AppConfig.KEY_TOKEN, "");
                if (!TextUtils.isEmpty(token)) {
                    String id = LoveTechnicFragment.this.adapter.getData().get(position).homeListItemBean.id;
                    // The detail address is the configured prefix followed by the row id, and
                    // showVip from the same row is passed along to openWebPageChecked.
                    String url = AppConfig.DETAIL_URL_PREFIX + id;
                    int showVip = ((LoveTechnicItemItemBean) LoveTechnicFragment.this.adapter.getData().get(position)).homeListItemBean.showVip;

                    IntentUtils.openWebPageChecked(_mActivity, id, url, "内容详情",
                            2,
                            showVip);
                } else {
                    ToastUtils.show(_mActivity, R.string.is_login);
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Like buttons are child views of each row; the position is passed on so that
                // likeItem can update that row when the server answers.
                String id = LoveTechnicFragment.this.adapter.getData().get(position).homeListItemBean.id;
                likeItem(id, position);
            }
        });
    }

    private void loadPage(int page) {
        // A missing token defaults to an empty string and is sent as it is.
        String token = (String) SharedPrefs.get(getActivity(), AppConfig.KEY_TOKEN, "");
        HttpClient.builder().url("case")
                .param("pageNum", page)
                .param("pageSize", AppConfig.PAGE_SIZE)
                .param("typeId", type)
                .param("token", token)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        PerferEverydayBean bean = new GsonParser<PerferEverydayBean>()
                                .parse(result, PerferEverydayBean.class);
                        // The spinner is stopped on every reply, good or bad, before the result is
                        // checked.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (bean == null || bean.code != 200) {
                            if (bean != null) {
                                ToastUtils.show(_mActivity, bean.message);
                            }
                            // The parameter page shadows the field, so the check uses the page
                            // this call asked for while the decrement goes to the field. A failed
                            // page 3 sets the counter back to 2, and the next load-more asks for 3
                            // again.
                            if (page > 1) {
                                LoveTechnicFragment.this.page--;
                            }
                            adapter.loadMoreFail();
                            return;
                        }

                        // Each server row is wrapped with a view type, and only the first row
                        // added to an empty list is large. Example: a refresh returning 10 rows
                        // makes row 0 large and rows 1 to 9 small; page 2 rows are all small
                        // because items is no longer empty.
                        for (int i = 0; i < bean.data.size(); i++) {
                            LoveTechnicItemItemBean item = new LoveTechnicItemItemBean();
                            if (i == 0 && items.size() == 0) {
                                item.ViewType = LoveTechnicItemItemBean.LARGE_IMG_ITEM;
                            } else {
                                item.ViewType = LoveTechnicItemItemBean.SMALL_IMG_ITEM;
                            }
                            item.homeListItemBean = bean.data.get(i);
                            items.add(item);
                        }
                        // Page 1 hands the whole list to the adapter; rows from later pages are
                        // already in items, so a full redraw is enough.
                        if (page == 1) {
                            adapter.setNewData(items);
                            refreshLayout.setRefreshing(false);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        // A short page means there is no more data, e.g. 7 rows with PAGE_SIZE 10
                        // ends load-more. A full page above 1 re-arms load-more, and a full page 1
                        // leaves it as it was.
                        if (bean.data.size() < AppConfig.PAGE_SIZE) {
                            adapter.loadMoreEnd();
                        } else if (page > 1) { // 加载下一页
                            adapter.loadMoreComplete();
                        }


                    }
                }).error(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.show(_mActivity, msg);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // A transport error gets the same rollback and load-more failure as a bad reply.
                if (page > 1) {
                    LoveTechnicFragment.this.page--;
                }
                adapter.loadMoreFail();
            }
        }).build().execute();
    }

    private void likeItem(String id, int position) {
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.KEY_TOKEN, "");
        // Liking needs a token; without one, a toast is shown and no request is made.
        if (TextUtils.isEmpty(token)) {
            ToastUtils.show(_mActivity, "未登录，请前往登录");
            return;
        }
        HttpClient.builder().url("case/like")
                .context(_mActivity)
                .param("token", token)
                .param("id", id)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        BaseBean bean = new GsonParser<DataStringBean>()
                                .parse(result, DataStringBean.class);
                        if (bean == null || bean.code != 200) {
                            if (bean != null) {
                                ToastUtils.show(_mActivity, bean.message);
                            }
                            return;
                        }

                        // On success the row is marked liked and its count is raised by one
                        // locally, then only that row is redrawn, without reloading the page.
                        items.get(position).homeListItemBean.likeStatus = 1;
                        items.get(position).homeListItemBean.like++;
                        adapter.notifyItemChanged(position);

                    }
                }).build().execute();
    }

}
