/*
 * Shows a three-column grid of images that loads page by page from one of two server lists, chosen
 * by pageType. In initViews and refresh, pageType 1 uses the surface list and any other value uses
 * the wallpaper list, while load-more fetches only for 1 or 2. The shared pageNum counter is
 * raised by load-more before it fetches, reset to 1 by refresh, and lowered again by pageFailed
 * when a later page fails. Both fetch methods append to the shared items list and report the end
 * of the list, or a completed or failed load, to the adapter in the same way. Surface items open a
 * content screen on tap, and wallpaper items offer saving on long press.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.ExhibitionAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.ExhibitionBean;
import com.lorvotra.lovechat.model.GenericsBaseBean;

import app.prefs.IntentUtils;

import app.ui.GridSpacingDecoration;
import app.ui.InputDialog;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import parser.GsonParser;

import toast.ToastUtils;

import config.AppConfig;

public class ExhibitionFragment extends RainBowDelagate {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ExhibitionAdapter adapter;
    /**
     * The page most recently asked for, not the last one received: load-more raises it first and
     * pageFailed takes it back.
     */
    private int pageNum = 1;
    private List<String> tags = new ArrayList<>();
    /**
     * The list the adapter shows. Fetches append to it, refresh empties it, and the tap handler
     * indexes it by adapter position.
     */
    private List<ExhibitionBean> items = new ArrayList<>();
    private int pageType;


    public static ExhibitionFragment newInstance(int pageType) {
        Bundle args = new Bundle();
        args.putInt("pageType", pageType);
        ExhibitionFragment fragment = new ExhibitionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_recycler_view;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        pageType = getArguments().getInt("pageType");
        refreshLayout = rootView.findViewById(R.id.id_swipefresh);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new GridLayoutManager(_mActivity, 3);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, 16, false));

        adapter = new ExhibitionAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.layout_empty_view, recyclerView);
        // Example: newInstance(1) sends its first request to display/surface/list, while
        // newInstance(2), or any other value, goes to couplesPic/getWallpaper.
        if (pageType == 1) {
            // show 展示面
            initTopBar(rootView, "展示面");
            fetchSurfacePage(pageNum);
        } else {
            // show 表情包
            initTopBar(rootView, "表情包");
            fetchWallpaperPage(pageNum);
        }
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (pageType == 1) {
                    // The adapter position is used directly as the index into items.
                    ExhibitionContentFragment fragment = ExhibitionContentFragment.newInstance(items.get(position));
                    start(fragment);
                }
            }
        });

        adapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (pageType == 2) {
                    // The long-pressed child's tag is taken as the image address. A missing tag
                    // gives null, which showSaveDialog's empty check skips.
                    String tag = (String) view.getTag();
                    showSaveDialog(tag);
                }
                return false;
            }
        });

        initLoadMore();
        initRefresh();

    }

    private void initLoadMore() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The counter is advanced before the request. Each fetch method receives the new
                // page number as a value, and a failed load-more takes it back.
                pageNum++;
                // A pageType other than 1 or 2 raises pageNum here but fetches nothing.
                if (pageType == 1) {
                    fetchSurfacePage(pageNum);
                } else if (pageType == 2) {
                    fetchWallpaperPage(pageNum);
                }
            }
        }, recyclerView);
    }

    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (pageType == 1) {
                    // Example: after three pages, pageNum is 3. Refresh sets it to 1 and empties
                    // and redraws the list before asking for page 1, so the reply fills a fresh
                    // list.
                    pageNum = 1;
                    items.clear();
                    adapter.notifyDataSetChanged();
                    fetchSurfacePage(pageNum);
                } else {
                    pageNum = 1;
                    items.clear();
                    adapter.notifyDataSetChanged();
                    fetchWallpaperPage(pageNum);
                }

            }
        });
    }

    /**
     * The parameter shadows the field, so the callbacks test and report the page this call asked
     * for. This request names it "page", while the wallpaper request uses "pageNum".
     */
    private void fetchSurfacePage(final int pageNum) {
        HttpClient.builder().url("display/surface/list")
                .param("page", pageNum)
                .param("pageSize", AppConfig.PAGE_SIZE)
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        GenericsBaseBean<ExhibitionBean> bean = new GsonParser<ExhibitionBean>().parse(result, ExhibitionBean.class);
                        // This stops the spinner on any reply. The failure branch reaches
                        // pageFailed, which stops it as well.
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (bean != null && (bean.code == 200)) {
                            // Rows are appended without clearing, so page 1 relies on items being
                            // empty, either from the start or after a refresh cleared it.
                            items.addAll(bean.data);
                            if (pageNum == 1) {
                                adapter.setNewData(items);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // Example: if PAGE_SIZE were 10, a reply of 4 images ends loading,
                            // while a full 10 on page 2 or later marks that load complete.
                            if (bean.data.size() < AppConfig.PAGE_SIZE) {
                                // 返回数量 小于单页数量
                                adapter.loadMoreEnd();
                            } else {
                                if (pageNum > 1) {
                                    adapter.loadMoreComplete();
                                }
                            }
                        } else {
                            if (bean != null) {
                                ToastUtils.show(_mActivity, bean.message);
                            }
                            // The page this call asked for is passed on. Example: a failed page 4
                            // moves the counter from 4 back to 3, so the next load-more asks for 4
                            // again.
                            pageFailed(pageNum);
                        }

                    }
                }).error(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show(_mActivity, msg);
                        // Network errors take the same path as a non-200 reply.
                        pageFailed(pageNum);
                    }
                }).build().execute();
    }

    private void fetchWallpaperPage(final int pageNum) {
        HttpClient.builder().url("couplesPic/getWallpaper")
                .param("pageNum", pageNum)
                .param("pageSize", AppConfig.PAGE_SIZE)
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        GenericsBaseBean<ExhibitionBean> bean = new GsonParser<ExhibitionBean>().parse(result, ExhibitionBean.class);
                        if (bean != null && (bean.code == 200)) {
                            items.addAll(bean.data);
                            if (pageNum == 1) {
                                adapter.setNewData(items);
                                // For wallpapers the refresh spinner is stopped when the first
                                // page loads or a load fails.
                                refreshLayout.setRefreshing(false);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            if (bean.data.size() < AppConfig.PAGE_SIZE) {
                                // 返回数量 小于单页数量
                                adapter.loadMoreEnd();
                            } else {
                                if (pageNum > 1) {
                                    adapter.loadMoreComplete();
                                }
                            }
                        } else {
                            if (bean != null) {
                                ToastUtils.show(_mActivity, bean.message);
                            }
                            pageFailed(pageNum);
                        }

                    }
                }).error(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.show(_mActivity, msg);
                        pageFailed(pageNum);
                    }
                }).build().execute();
    }

    /** A page that did not come: the spinner stops, and a failed load-more gives its page back and offers a retry. */
    private void pageFailed(int failedPage) {
        // Stopping the spinner here also covers a failed refresh or a failed first load.
        refreshLayout.setRefreshing(false);
        // A failed page 1 is not taken back, so the counter stays at 1 and never drops to 0.
        if (failedPage > 1) {
            pageNum--;
        }
        adapter.loadMoreFail();
    }

    private void showSaveDialog(final String url) {
        new InputDialog(_mActivity, "是否保存图片", new InputDialog.ConfirmListener() {
            @Override
            public void onConfirm(String input) {
                // An empty or null address saves nothing, and the dialog's typed input is not
                // used.
                if (!TextUtils.isEmpty(url)) {
                    IntentUtils.saveImageWithPermission(_mActivity, url);
                }
            }

            @Override
            public void onCancel() {
            }
        }, "");

    }


}
