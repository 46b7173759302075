/*
 * Shows one video category as a paged vertical list with pull-to-refresh, load-more and likes.
 * newInstance stores the category id, and onLazyInitView reads it, asks for page 1, builds the
 * adapter on the shared videoList and wires clicks, refresh and load-more. Every list change
 * except a like goes through loadPage's success callback, which clears the list for page 1 and
 * appends for later pages. likeVideo edits one item in place and redraws its row. The stored token
 * goes with every page request, and a like needs a non-empty one.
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
import com.lorvotra.lovechat.adapter.VideoListAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.DataStringBean;
import com.lorvotra.lovechat.model.VideoBean;
import com.lorvotra.lovechat.model.VideoItemBean;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import parser.GsonParser;
import toast.ToastUtils;
import config.AppConfig;

public class VideoFragment extends RainBowDelagate {
    public String type;
    /**
     * Rows shown by the adapter, which is built on this list; click positions index it, and
     * loadPage clears and appends to it in place.
     */
    public List<VideoItemBean> videoList = new ArrayList<VideoItemBean>();
    public RecyclerView recyclerView;
    public VideoListAdapter adapter;
    /**
     * This is the 1-based number of the last loaded page. Load-more asks for the page after it, and
     * it moves on only when a page arrives, so a failed page is asked for again.
     */
    public int page = 1;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public Object getLayout() {
        return R.layout.fragment_school_practical;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.video_refresh);

        LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Puts the category id under "type", which onLazyInitView reads back; a fragment built without
     * these arguments has no id to read.
     */
    public static VideoFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // type must be set before loadPage so the first request carries the category id as typeId.
        type = getArguments().getString("type");
        loadPage(1);

        adapter = new VideoListAdapter(videoList);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.layout_empty_view, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes videoList, the list the adapter was built on, and the item's
                // link and showVip value go to playVideoChecked.
                VideoItemBean videoBean = videoList.get(position);
                IntentUtils.playVideoChecked(_mActivity, videoBean.videoLink, videoBean.showVip);
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A like is sent only for a tap on the like view of a video whose likeStatus is 0,
                // so an already liked video is not sent again.
                if (view.getId() == R.id.lt_like) {
                    VideoItemBean videoItemBean = videoList.get(position);
                    if (videoItemBean.likeStatus == 0) {
                        likeVideo(videoItemBean.id, position);
                    }
                }
            }
        });

        setupRefresh();
        setupLoadMore();
    }

    private void setupLoadMore() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one that loaded; failures leave page as it was.
                loadPage(page + 1);
            }
        }, recyclerView);
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old rows stay until the page-1 reply arrives, which empties the list
                // before it appends, so the reply replaces the old rows instead of adding to them.
                loadPage(1);
            }
        });
    }

    private void likeVideo(String id, int position) {
        final VideoItemBean item = videoList.get(position);
        // An absent token reads as the empty string, which opens the login screen instead of
        // sending a request.
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.KEY_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            _mActivity.start(LoginFragment.newInstance());
        } else {
            HttpClient.builder()
                    .url("video/like")
                    .context(_mActivity)
                    .param("token", token)
                    .param("id", id)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String response) {
                            DataStringBean dataStringBean = new GsonParser<DataStringBean>().parse(response, DataStringBean.class);
                            // A reply that fails to parse shows nothing, and a parsed reply with a
                            // code other than 200 shows its message; either way the item stays as
                            // it was.
                            if (dataStringBean == null || dataStringBean.code != 200) {
                                if (dataStringBean != null)
                                    ToastUtils.show(_mActivity, dataStringBean.message);
                            } else {
                                // The video is updated locally instead of being reloaded: it is
                                // marked as liked, the count goes up by one (for example 12
                                // becomes 13), and only its row is redrawn, while the list still
                                // holds it: a refresh in between replaces the rows.
                                item.likeStatus = 1; //点赞成功
                                item.like = (item.like + 1);
                                int at = videoList.indexOf(item);
                                if (at >= 0)
                                    adapter.notifyItemChanged(at);
                            }
                        }
                    })
                    .build()
                    .execute();
        }

    }

    /**
     * Requests one page of this category. pageNum 1 replaces the list and any higher number
     * appends to it. The reply size then settles the load-more footer: if PAGE_SIZE were 10, a
     * page of 7 rows ends load-more, and a full page of 10 on page 3 marks that load complete.
     */
    private void loadPage(final int pageNum) {
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.KEY_TOKEN, "");
        HttpClient.builder()
                .url("video")
                .param("pageNum", pageNum)
                .param("pageSize", AppConfig.PAGE_SIZE)
                .param("typeId", type)
                .param("token", token)
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The spinner stops on every reply, good or bad.
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                        VideoBean videoBean = new GsonParser<VideoBean>().parse(response, VideoBean.class);
                        if (videoBean != null && videoBean.code == 200) {
                            page = pageNum;
                            if (pageNum == 1)
                                videoList.clear();
                            videoList.addAll(videoBean.data);
                            // Page 1 hands the list to the adapter again with setNewData, while
                            // later pages only ask for a full redraw.
                            if (pageNum == 1)
                                adapter.setNewData(videoList);
                            else adapter.notifyDataSetChanged();

                            if (videoBean.data.size() < AppConfig.PAGE_SIZE) {
                                adapter.loadMoreEnd();
                            } else {
                                // A full page 1 needs no loadMoreComplete, since no load-more was
                                // in progress.
                                if (pageNum > 1)
                                    adapter.loadMoreComplete();
                            }
                        } else {
                            if (videoBean != null)
                                ToastUtils.show(_mActivity, videoBean.message);
                            // A bad code and an unparsed reply both mark the load-more as failed,
                            // so the same page can be asked for again.
                            adapter.loadMoreFail();
                        }
                    }
                })
                .error(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        // A transport error stops the spinner, shows the message and fails the
                        // load-more, and leaves the list and page as they were.
                        if (refreshLayout != null)
                            refreshLayout.setRefreshing(false);
                        ToastUtils.show(_mActivity, msg);
                        adapter.loadMoreFail();
                    }
                })
                .build()
                .execute();
    }

}
