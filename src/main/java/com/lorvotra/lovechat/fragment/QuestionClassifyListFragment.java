/*
 * Shows a paged list of questions for one time id and one question type, loaded from
 * "youaskianswer/list" into a RecyclerView with swipe-to-refresh and load-more. initViews() finds
 * the list and refresh views and sets a vertical layout. onLazyInitView() reads both ids, asks for
 * page 1, builds the adapter over the shared questions list and wires refresh, load-more and row
 * clicks. The replies append to questions and move the page counter back when a later page fails.
 * Tapping a row opens that question's detail URL.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callback.ErrorCallback;
import callback.OnCompleteListener;
import callback.SuccessCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.QuestionClassifyListAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.GenericsBaseBean;
import com.lorvotra.lovechat.model.MyQuestionBean;

import config.AppConfig;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import parser.GsonParser;

import toast.ToastUtils;

import app.prefs.IntentUtils;

/**
 * Every reply handler works on the same questions list and page counter. Refresh resets both
 * before it asks for page 1 again.
 */
public class QuestionClassifyListFragment extends RainBowDelagate {
    private QuestionClassifyListAdapter adapter;
    /**
     * The adapter shows this same list. Replies append to it, and only a refresh empties it.
     */
    private List<MyQuestionBean> questions = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Sent as the "time" parameter. The "" default is replaced from the arguments in
     * onLazyInitView().
     */
    private String timeId = "";
    /**
     * Sent as the "type" parameter of each list request.
     */
    private String questionTypeId = "";
    /**
     * Holds the page that was last asked for, not the last page that loaded. It is raised before a
     * load-more and lowered again when that load fails.
     */
    private int page = 1;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public Object getLayout() {
        // SchoolPracticeFragment uses the same layout. initViews() looks up recycler_view and
        // video_refresh in it.
        return R.layout.fragment_school_practical;
    }

    /**
     * Both ids travel in the arguments bundle, which Android keeps across fragment re-creation.
     * The keys must match the ones read back in onLazyInitView().
     */
    public static QuestionClassifyListFragment newInstance(String timeId, String questionTypeId) {
        Bundle args = new Bundle();
        args.putString("questionTypeId", questionTypeId);
        args.putString("timeId", timeId);
        QuestionClassifyListFragment fragment = new QuestionClassifyListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // getArguments() is non-null only when the fragment comes from newInstance(), which sets
        // both keys.
        timeId = getArguments().getString("timeId");
        questionTypeId = getArguments().getString("questionTypeId");
        // The request goes out before the adapter is built here. Its handlers use the adapter
        // field.
        requestPage(1);
        adapter = new QuestionClassifyListAdapter(questions);
        recyclerView.setAdapter(adapter);
        // The empty view appears while the list has no rows, for example before the first reply or
        // after a page 1 with no data.
        adapter.setEmptyView(R.layout.layout_empty_view, recyclerView);

        setupRefresh();
        setupLoadMore();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The outer adapter field is read instead of the callback parameter. After a cast,
                // the row's bean supplies the id and the membersCanWatch flag.
                MyQuestionBean item = (MyQuestionBean) QuestionClassifyListFragment.this.adapter.getData().get(position);
                String id = item.id;
                String url = AppConfig.QUESTION_DETAIL_URL + id;
                int membersCanWatch=item.membersCanWatch;
                // Passes the question id, the detail URL, a fixed label, the constant 3 and the
                // row's membersCanWatch value.
                IntentUtils.openWebPageChecked(_mActivity,id,url, "问题详情", 3,membersCanWatch);
            }
        });
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View view) {
        // onLazyInitView() and requestPage() use these two fields. They must be set here first.
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.video_refresh);
        LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    private void requestPage(final int current) {
        HttpClient.builder().url("youaskianswer/list")
                .param("page", current)
                .param("pageSize", AppConfig.PAGE_SIZE)
                .param("type", questionTypeId)
                .param("time", timeId)
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The spinner stops on any successful HTTP reply, even when the body
                        // reports an error code.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        GenericsBaseBean bean = new GsonParser<MyQuestionBean>().parse(response, MyQuestionBean.class);
                        if (bean != null && bean.code == 200) {
                            // Rows are always appended. Page 1 starts from an empty list, either
                            // at the first load or after a refresh has cleared it.
                            questions.addAll(bean.data);
                            if (current == 1) {
                                adapter.setNewData(questions);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // A reply shorter than PAGE_SIZE means no pages remain, so load-more
                            // is switched off until setNewData on a refresh.
                            if (bean.data.size() < AppConfig.PAGE_SIZE) {
                                adapter.loadMoreEnd();
                            } else if (current > 1) {
                                adapter.loadMoreComplete();
                            }
                        } else {
                            if (bean != null) {
                                ToastUtils.show(_mActivity, bean.message);
                            }
                            if (current > 1) {
                                // Worked case: page is 2, a load-more raises it to 3, and this
                                // reply fails. It drops back to 2, so the next load-more asks for
                                // 3 again.
                                page--;
                            }
                            adapter.loadMoreFail();
                        }
                    }
                })
                .error(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show(_mActivity, msg);
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Rolls the counter back on a network or HTTP error in the same way as on
                        // a bad code. Page 1 is never rolled back.
                        if (current > 1) {
                            page--;
                        }
                        adapter.loadMoreFail();
                    }
                })
                .complete(new OnCompleteListener() {
                    @Override
                    public void onComplete() {

                    }
                })
                .build()
                .execute();
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared and redrawn before the request. The old rows disappear at
                // once, not when the reply arrives.
                page = 1;
                questions.clear();
                adapter.notifyDataSetChanged();
                requestPage(page);
            }
        });
    }

    /**
     * The counter advances before the request, so each load-more asks for the next page number; a
     * failed load-more takes it back.
     */
    private void setupLoadMore() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                requestPage(page);
            }
        }, recyclerView);
    }
}
