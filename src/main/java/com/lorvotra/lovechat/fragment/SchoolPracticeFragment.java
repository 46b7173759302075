/*
 * Shows a paged list of cases for one type id from the "case" endpoint, with swipe-to-refresh,
 * load-more, detail pages and likes. initViews() prepares the list and reads typeId.
 * onLazyInitView() then clears items, asks for page 1, builds the adapter and wires the listeners.
 * Each reply wraps the cases in PracticeItemBean rows, and the first row of an empty list gets the
 * large-image view type. page only moves forward when a load succeeds, so load-more repeats a
 * failed page. Opening a detail from the fourth row on, and every like, need a stored token.
 */
package com.lorvotra.lovechat.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import callback.ErrorCallback;
import callback.SuccessCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.PracticeListAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.DataStringBean;
import com.lorvotra.lovechat.model.PracticeItemBean;
import com.lorvotra.lovechat.model.PracticeListBean;

import config.AppConfig;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import parser.GsonParser;

import toast.ToastUtils;

import app.prefs.IntentUtils;
import app.prefs.SharedPrefs;

public class SchoolPracticeFragment extends RainBowDelagate {
    /**
     * Wrapper rows shown by the adapter. They are emptied only when a page-1 reply succeeds.
     */
    private List<PracticeItemBean> items = new ArrayList<>();
    private PracticeListAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The last page that loaded successfully. It changes only inside a successful reply.
     */
    private int page = 1;
    /**
     * Read from the "type" argument in initViews(). It is sent as the typeId filter.
     */
    private String typeId;

    @Override
    public Object getLayout() {
        // The same layout as QuestionClassifyListFragment, with a grey background set on
        // lt_recycle in initViews().
        return R.layout.fragment_school_practical;
    }

    public static SchoolPracticeFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        SchoolPracticeFragment fragment = new SchoolPracticeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // With items just cleared, setupEmptyState() always sends the page-1 request here.
        items.clear();
        setupEmptyState();
        adapter = new PracticeListAdapter(items);
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.layout_empty_view, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // From the fourth item on, opening the detail requires a login
                if (position >= 3) {
                    // Login is judged by a non-empty value under TOKEN_KEY.
                    String token = (String) SharedPrefs.get(_mActivity,
                            AppConfig.TOKEN_KEY, "");
                    // Only rows at position 3 or later reach this check. An empty or missing token
                    // shows the login toast instead.
                    if (!TextUtils.isEmpty(token)) {
                        PracticeItemBean item = items.get(position);
                        String id = item.practiceListItemBean.id;
                        String url = AppConfig.CASE_DETAIL_URL + id;
                        // The case's showVip value is passed as the membersCanWatch argument.
                        int membersCanWatch = item.practiceListItemBean.showVip;
                        IntentUtils.openWebPageChecked(
                                _mActivity,
                                id, url, "内容详情", 2, membersCanWatch);
                    } else {
                        ToastUtils.show(_mActivity, R.string.is_login);
                    }
                } else {
                    // Rows 0, 1 and 2 open their detail without any login check.
                    PracticeItemBean item = items.get(position);
                    String id = item.practiceListItemBean.id;
                    String url = AppConfig.CASE_DETAIL_URL + id;
                    int membersCanWatch = item.practiceListItemBean.showVip;
                    IntentUtils.openWebPageChecked(
                            _mActivity,
                            id, url, "内容详情", 2, membersCanWatch);

                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the lt_like child view reacts. Any other child click is ignored.
                if (view.getId() == R.id.lt_like) {
                    PracticeItemBean item = (PracticeItemBean) adapter.getData().get(position);
                    likeItem(item.practiceListItemBean.id, position);
                }
            }
        });
        setupRefresh();
        setupLoadMore();
    }

    /**
     * items is created with the field and never reassigned, so only the size check decides whether
     * a request is sent.
     */
    private void setupEmptyState() {
        if (items != null && items.size() == 0) {
            requestPage(1);
        }
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.video_refresh);
        LinearLayout ltContainer = view.findViewById(R.id.lt_recycle);
        // Only the grey background is set here. The rest of the list setup matches the question
        // list.
        ltContainer.setBackgroundColor(Color.parseColor("#EFEFEF"));
        LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // onLazyInitView() relies on the views and typeId set here, and requestPage sends typeId as the filter.
        typeId = getArguments().getString("type");
    }

    /**
     * pageNum is 1-based. Page 1 empties items and hands them to the adapter with setNewData, and
     * later pages are appended and only redrawn. A good reply makes current the last page loaded.
     */
    private void requestPage(final int current) {
        HttpClient.builder().url("case")
                .param("pageNum", current)
                .param("pageSize", AppConfig.PAGE_SIZE)
                .param("typeId", typeId)
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        PracticeListBean bean = new GsonParser<>().parse(response, PracticeListBean.class);
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                        if (bean != null && bean.code == 200) {
                            // Worked case: page is 2 and load-more asks for 3. If it fails, page
                            // stays 2 and the next load-more asks for 3 again. If it succeeds,
                            // page becomes 3.
                            page = current;
                            if (current == 1) {
                                items.clear();
                            }
                            addItems(bean);
                            if (current == 1) {
                                adapter.setNewData(items);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // A short page turns load-more off. A full page 1 does not call
                            // loadMoreComplete.
                            if (bean.data.size() < AppConfig.PAGE_SIZE) {
                                adapter.loadMoreEnd();
                            } else if (current > 1) {
                                adapter.loadMoreComplete();
                            }
                        } else {
                            // A reply that does not parse shows no toast, but load-more is still
                            // marked failed.
                            if (bean != null)
                                ToastUtils.show(_mActivity, bean.message);
                            adapter.loadMoreFail();
                        }
                    }
                })
                .error(new ErrorCallback() {
                    @Override
                    public void onError(int code, String message) {
                        // A network or HTTP error leaves page and items as they were. It only
                        // stops the spinner, shows the message and marks load-more failed.
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                        ToastUtils.show(_mActivity, message);
                        adapter.loadMoreFail();
                    }
                })
                .build()
                .execute();
    }

    private void addItems(PracticeListBean bean) {
        if (bean.data.size() > 0) {
            for (int i = 0; i < bean.data.size(); i++) {
                PracticeItemBean item = new PracticeItemBean();
                // The large type goes only to the first row of an empty list. On page 1, row 0 is
                // large and the rest are small. On page 2, items is not empty, so every new row is
                // small.
                if (i == 0 && items.size() == 0) {
                    item.ViewType = PracticeItemBean.LARGE_IMG_ITEM;
                } else {
                    item.ViewType = PracticeItemBean.SMALL_IMG_ITEM;
                }
                // The wrapper holds the parsed case itself. Later edits, such as a like, change
                // the row in place.
                item.practiceListItemBean = bean.data.get(i);
                items.add(item);
            }
        }
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The rows stay until the page-1 reply arrives. It empties items first, which
                // also lets the first row of the new page 1 receive ViewType 1 again.
                requestPage(1);
            }
        });
    }

    private void setupLoadMore() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page after the last one loaded, so a failed page is asked for again.
                requestPage(page + 1);
            }
        }, recyclerView);
    }

    /**
     * Needs a stored token. Without one, a toast is shown and no request is sent. position is the
     * row index at click time. The reply marks that row's case, and redraws its row only while the
     * list still holds it: a refresh in between replaces the rows.
     */
    private void likeItem(final String itemId, final int position) {
        // The row object is captured now, so the reply updates that case even if the rows have
        // shifted since the click.
        final PracticeItemBean item = items.get(position);
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
        if (!TextUtils.isEmpty(token)) {
            HttpClient.builder().url("case/like")
                    .context(_mActivity)
                    .param("token", token)
                    .param("id", itemId)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String response) {
                            DataStringBean bean = new GsonParser<>().parse(response, DataStringBean.class);
                            if (bean != null && bean.code == 200) {
                                // The like is applied on the device without a reload. For example,
                                // a count of 5 becomes 6 and likeStatus becomes 1.
                                item.practiceListItemBean.likeStatus = 1;
                                item.practiceListItemBean.like += 1;
                                int at = items.indexOf(item);
                                if (at >= 0)
                                    adapter.notifyItemChanged(at);
                            } else if (bean != null) {
                                ToastUtils.show(_mActivity, bean.message);
                            }
                        }
                    })
                    .build()
                    .execute();
        } else {
            ToastUtils.show(_mActivity, "未登录，请前往登录");
        }
    }
}
