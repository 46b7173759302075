/*
 * Shows a paged list of items, each carrying a WeChat id, with pull-to-refresh and load-more;
 * tapping a row opens a dialog that shows the id and copies it. initViews builds the adapter over
 * the shared items list, requests page 1, then wires refresh, load-more and row taps. All three
 * list paths go through loadPage, which appends the server data to items and lowers the page
 * counter when a later page fails. No request made here sends a login token.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.prefs.IntentUtils;
import app.ui.CenteredDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.LoveValuableAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.LoveValuableBean;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import parser.GsonParser;
import toast.ToastUtils;
import config.AppConfig;

/**
 * 恋爱套路
 */
public class LoveValuableFragment extends RainBowDelagate {

    public RecyclerView recyclerView;
    public LoveValuableAdapter adapter;
    /**
     * Backing list handed to the adapter; loadPage appends whole server pages to it and refresh
     * clears it.
     */
    public List<LoveValuableBean.LoveValuableItem> items = new ArrayList<>();
    /**
     * Last page requested; load-more raises it before loading, and a failure on a later page
     * lowers it again.
     */
    public int page = 1;
    public SwipeRefreshLayout refreshLayout;

    /**
     * 分页
     */
    private void setupLoadMore() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The counter advances before the request, so loadPage receives the next page
                // number; a failed load-more takes it back.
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
                // Reset before reloading, so that loadPage starts again from page 1 with an empty
                // list.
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
     * No arguments are stored; the bundle is set empty, and initViews uses a fixed title.
     */
    public static LoveValuableFragment newInstance() {
        Bundle bundle = new Bundle();

        LoveValuableFragment fragment = new LoveValuableFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.id_swipefresh);
        initTopBar(rootView, "表白套路");

        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter must exist before setupRefresh and setupLoadMore run, because both register
        // listeners on it.
        adapter = new LoveValuableAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.layout_empty_view, recyclerView);

        loadPage(1);
        setupRefresh();
        setupLoadMore();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped position indexes items, the list that was handed to the adapter.
                String wechat = items.get(position).wechat;
                showWechatDialog(wechat);
            }
        });
    }

    private void loadPage(int page) {
        HttpClient.builder().url("cheats")
                .param("pageNum", page)
                .param("pageSize", AppConfig.PAGE_SIZE)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LoveValuableBean bean = new GsonParser<LoveValuableBean>()
                                .parse(result, LoveValuableBean.class);
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        // A null parse or a code other than 200 shows the server message when
                        // there is one, undoes the page step for pages above 1 and marks load-more
                        // failed.
                        if (bean == null || bean.code != 200) {
                            if (bean != null) {
                                ToastUtils.show(_mActivity, bean.message);
                            }
                            // Here page is the parameter, which shadows the field; the decrement
                            // goes to the field.
                            if (page > 1) {
                                LoveValuableFragment.this.page--;
                            }
                            adapter.loadMoreFail();
                            return;
                        }

                        // Rows are appended unchanged; page 1 passes the whole list to the
                        // adapter, and later pages only need a redraw.
                        items.addAll(bean.data);
                        if (page == 1) {
                            adapter.setNewData(items);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        // Fewer rows than PAGE_SIZE ends load-more; a full later page re-arms it,
                        // and a full page 1 leaves it as it is.
                        if (bean.data.size() < AppConfig.PAGE_SIZE) {
                            adapter.loadMoreEnd();
                        } else if (page > 1) { // 加载下一页
                            adapter.loadMoreComplete();
                        }


                    }
                }).error(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                // A transport error gets the same rollback and load-more failure as a bad reply.
                ToastUtils.show(_mActivity, msg);
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (page > 1) {
                    LoveValuableFragment.this.page--;
                }
                adapter.loadMoreFail();
            }
        }).build().execute();
    }

    private void showWechatDialog(final String wechat) {
        final CenteredDialog dialog = new CenteredDialog(_mActivity, R.layout.dialog_love_valuable, R.style.normal_theme_dialog);
        TextView tvWechat = dialog.findViewById(R.id.tv_wechat_num);
        TextView tvMessage = dialog.findViewById(R.id.tv_message);
        Button btCopy = dialog.findViewById(R.id.bt_copy);

        // Math.random times 9, cast to int, gives 0 to 8, and the pre-increment below turns that
        // into 1 to 9; e.g. 0.5 gives 4, which is shown as 5.
        int num = (int) (Math.random() * 9);
        // The count sits inside an HTML font tag, so Html.fromHtml renders it in the given color.
        StringBuffer buffer = new StringBuffer("还剩");
        buffer.append("<font color='#30A2FC'><large>");
        buffer.append(++num);
        buffer.append("</large></font>");
        buffer.append("份，送完即止");
        tvMessage.setText(Html.fromHtml(buffer.toString()));

        tvWechat.setText("领取微信：" + wechat);


        btCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy takes the bare id rather than the labelled text shown in the dialog,
                // then closes the dialog.
                IntentUtils.copyToClipboard(wechat);
                ToastUtils.show(_mActivity, "复制成功");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
