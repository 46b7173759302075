/*
 * Shows a paged, pull-to-refresh list of either the user's saved items or their viewing history,
 * chosen by the type argument, and opens an item's article page on tap. newInstance stores the
 * type in the arguments. initViews reads it to pick the title and request path, builds the list,
 * requests page 1 and then attaches the refresh and load-more listeners. fetchPage sends the
 * stored token with the page number, appends each successful reply to the shared items list and
 * tells the adapter whether more pages remain. The page field is shared by the listeners and the
 * replies, and a failed reply moves it back.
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

import app.prefs.SharedPrefs;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.PreferEverydayAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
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

//我的收藏 或者 观看记录
public class MyCollectionFragment extends RainBowDelagate {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public PreferEverydayAdapter adapter;
    /**
     * Backs the adapter: the adapter is given this same list and each reply appends to it, so a
     * change shows only after a notify or setNewData call.
     */
    public List<HomeListItemBean> items = new ArrayList<>();
    /**
     * 1 selects saved items and 2 selects viewing history; it is read from the arguments in
     * initViews.
     */
    public int type;
    /**
     * Relative request path chosen from type; only types 1 and 2 assign it.
     */
    public String url;
   public static MyCollectionFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type",type);
        MyCollectionFragment fragment = new MyCollectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_recycler_view;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View view) {
        // This is the default title, and the type branches below set it again.
        initTopBar(view, "我的收藏");
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.id_swipefresh);
        // Expects the arguments that newInstance puts in; without them getArguments returns null
        // here.
        type = getArguments().getInt("type");
        if(type==1) {
            initTopBar(view, "我的收藏");
            url = "user/collect";
        }else if(type==2) {
            initTopBar(view, "观看记录");
            url="user/watch";
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PreferEverydayAdapter(items);
        // The empty view appears whenever the list has no rows.
        adapter.setEmptyView(R.layout.layout_empty_view,recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String id = items.get(position).id;
                // Rows without an id open nothing.
                if(TextUtils.isEmpty(id))return;
                _mActivity
                        .start(WebViewFragment.newInstance(id,
                                AppConfig.ARTICLE_URL+id,
                                "内容详情", 2));
            }
        });
        // Page 1 is requested before the listeners are attached, and its reply comes back through
        // the callbacks.
        fetchPage(1);
        setupRefresh();
        setupLoadMore();
    }
    private void fetchPage(final int page){
        // The token defaults to an empty string when none is stored.
        String token = (String) SharedPrefs.get(_mActivity,AppConfig.TOKEN,"");
         HttpClient.builder()
                .url(url)
                .param("pageNum",page)
                .param("pageSize", AppConfig.PAGE_SIZE)
                .param("token",token)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        final PerferEverydayBean perferEverydayBean = new GsonParser<PerferEverydayBean>()
                                .parse(response,PerferEverydayBean.class);
                        // Only code 200 counts as success; a null parse or any other code goes to
                        // the failure branch.
                        if(perferEverydayBean!=null && perferEverydayBean.code==200){
                            items.addAll(perferEverydayBean.data);
                            // Page 1 hands the list over with setNewData, while later pages only
                            // notify, because their rows were already appended to the same list.
                            if (page == 1){
                                adapter.setNewData(items);
                            }else {
                                adapter.notifyDataSetChanged();
                            }
                            // A short page means nothing is left. With a page size of 10, a reply
                            // of 7 rows ends load-more, while a reply of 10 keeps it on. Page 1
                            // skips loadMoreComplete because it came from initViews or a refresh,
                            // not from a load-more request.
                            if(perferEverydayBean.data.size()<AppConfig.PAGE_SIZE){
                                adapter.loadMoreEnd();
                            }else{
                                if(page>1)
                                adapter.loadMoreComplete();
                            }
                        }else {
                            if (perferEverydayBean != null) ToastUtils.show(_mActivity,perferEverydayBean.message);
                            adapter.loadMoreFail();
                            // Rolls the counter back so the next load-more asks for the same page
                            // again. For example, a failure on page 3 sets it to 2, and the next
                            // scroll increments it back to 3.
                            MyCollectionFragment.this.page = page - 1;
                        }
                    }
                }).error(new ErrorCallback() {
                    @Override
                    public void onError(int errorCode, String message) {
                        ToastUtils.show(_mActivity,message);
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        adapter.loadMoreFail();
                        // Same rollback as for a rejected reply.
                        MyCollectionFragment.this.page = page - 1;
                    }
                }).build().get();


    }
    private void setupRefresh(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the counter and empties the rows before asking, so the reply's append
                // starts from an empty list.
                page = 1;
                items.clear();
                fetchPage(page);
            }
        });
    }
    /**
     * Last page requested. Load-more increments it before asking, and a failure moves it back.
     */
    public int page = 1;
    private void setupLoadMore(){
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                fetchPage(page);
            }
        },recyclerView);
    }
}
