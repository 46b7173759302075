/*
 * Shows a vertical featured-content list: loadExcellence requests index/excellence with the stored
 * token, buildItems flattens a code-200 response into the shared items list, and
 * SchoolRecommendAdapter renders that list. The adapter is built over the same items instance, so
 * buildItems clears and refills it in place and the success callback then calls
 * notifyDataSetChanged. Pull-to-refresh reruns the same request, and both the success and error
 * callbacks stop the spinner. Row clicks are dispatched by the clicked view's id, and the target
 * title, link or article id is read from that view's tags.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.prefs.IntentUtils;
import app.prefs.SharedPrefs;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.SchoolRecommendAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.BannerBean;
import com.lorvotra.lovechat.model.ExcellenceBean;
import com.lorvotra.lovechat.model.FMItemBean;
import com.lorvotra.lovechat.model.HomeListItemBean;
import com.lorvotra.lovechat.model.HomeTitleItemBean;
import com.lorvotra.lovechat.model.SchoolRecommendBean;
import com.lorvotra.lovechat.model.VideoItemBean;
import com.lorvotra.lovechat.video.MP3PlayFragment;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import parser.GsonParser;
import config.AppConfig;

/**
 * description：精选
 */
public class SchoolRecommendFragment extends RainBowDelagate {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public SchoolRecommendAdapter adapter;
    /**
     * buildItems clears and refills this same instance rather than assigning a new list, and the
     * adapter receives it by reference in initViews.
     */
    public List<SchoolRecommendBean> items = new ArrayList<>();
    public List<BannerBean> bannerBeans = new ArrayList<>();

    private void loadExcellence() {
        // If no token is stored the lookup falls back to an empty string, and the request is still
        // sent with that value as the token parameter.
        String token = (String) SharedPrefs.get(getActivity(), AppConfig.TOKEN, "");
        HttpClient.builder()
                .url("index/excellence")
                .param("token", token)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The spinner is stopped before parsing, so a response that fails to parse
                        // or carries a non-200 code still ends the refresh.
                        refreshLayout.setRefreshing(false);
                        GsonParser<ExcellenceBean> parser = new GsonParser<>();
                        ExcellenceBean bean = parser.parse(response, ExcellenceBean.class);
                        // A null parse result or any code other than 200 leaves the rows from the
                        // previous load on screen.
                        if (bean == null || bean.code != 200) {
                            return;
                        }
                        buildItems(bean);
                        adapter.notifyDataSetChanged();
                    }
                })
                .error(new ErrorCallback() {
                    @Override
                    public void onError(int code, String message) {
                        // On error only the spinner is stopped, and the current rows stay as they
                        // were.
                        refreshLayout.setRefreshing(false);
                    }
                })
                .build()
                .execute();
    }

    public static SchoolRecommendFragment newInstance() {
        Bundle args = new Bundle();
        SchoolRecommendFragment fragment = new SchoolRecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_school_practical;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.video_refresh);
        LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The request is asynchronous; its success callback calls notifyDataSetChanged on the
        // adapter assigned just below.
        loadExcellence();
        adapter = new SchoolRecommendAdapter(this, items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The branch is chosen by the clicked view's id, and ids other than these three
                // are ignored.
                switch (view.getId()) {
                    case R.id.rlt_title:
                        // The tag is compared against the section names that buildItems writes
                        // into the title rows, and a tag with any other text falls through without
                        // navigating.
                        String title = (String) view.getTag();
                        if (title.equals("精选FM")) {
                            _mActivity.start(FMListFragment.newInstance());
                        } else if (title.equals("精选视频")) {
                            _mActivity.start(WonderfulVideoFragment.newInstance());
                        } else if (title.equals("精选书屋")) {
                        }
                        break;
                    case R.id.lt_voice_item:
                        // For a voice row the tag holds the audio link that is handed to
                        // MP3PlayFragment.
                        String link = (String) view.getTag();
                        _mActivity.start(MP3PlayFragment.newInstance(link));
                        break;
                    case R.id.rlt_list_item:
                        String id = (String) view.getTag();
                        // The article id is appended directly to CONTENT_URL, so an id of 42 opens
                        // CONTENT_URL + "42".
                        String article_url = AppConfig.CONTENT_URL + id;
                        // The showVip tag is cast to int, so the view must carry an Integer under
                        // that key or the cast fails.
                        int txtVip = (int) view.getTag(R.id.showVip);
                        IntentUtils.openWebPageChecked(_mActivity,id, article_url, "内容详情", 2,txtVip);
                        break;
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the whole request, and buildItems replaces the rows only if
                // the new response succeeds.
                loadExcellence();

            }
        });


    }

    /**
     * Flattens the response into one row list in display order: banner (type 1), FM title (2) and
     * one row per FM (6), a left divider (3), video title (2) with a single row holding all videos (5),
     * a right divider (4), then the article title (2) with one row per article (7).
     */
    private void buildItems(ExcellenceBean bean) {
        // Clearing first means a refresh replaces the rows instead of appending a second copy.
        items.clear();
        // This method is reached only after the code-200 check, and data is read here without a
        // null test.
        ExcellenceBean.ExcellenceListBean dataBean = bean.data;
        // A null banners field drops the banner row, while an empty but non-null list still adds
        // one.
        if (dataBean.banners != null) {
            SchoolRecommendBean bannerItemBean = new SchoolRecommendBean(SchoolRecommendBean.BANNER);
            bannerItemBean.ViewType = SchoolRecommendBean.BANNER;
            bannerItemBean.bannerList = dataBean.banners;
            items.add(bannerItemBean);
        }
        List<FMItemBean> fmlist = dataBean.fms;
        // The FM title and FM rows are added only when the list is non-empty.
        if (fmlist != null && fmlist.size() > 0) {
            SchoolRecommendBean titleItemBean1 = new SchoolRecommendBean(SchoolRecommendBean.TITLE_ITEM);
            titleItemBean1.ViewType = SchoolRecommendBean.TITLE_ITEM;
            HomeTitleItemBean homeTitleItem1 = new HomeTitleItemBean();
            homeTitleItem1.titleName = "精选FM";
            titleItemBean1.titleItemBean = homeTitleItem1;
            items.add(titleItemBean1);
            for (int i = 0; i < dataBean.fms.size(); i++) {
                SchoolRecommendBean fmItemBean = new SchoolRecommendBean(SchoolRecommendBean.VOICE_LIST_ITEM);
                fmItemBean.fmItemBean = dataBean.fms.get(i);
                items.add(fmItemBean);

            }
        }

        // Both dividers are added whatever the response holds. For example, null banners, 2 FMs,
        // no videos and 3 articles give FM title, 2 FM rows, left divider, right divider, article
        // title and 3 article rows, which is 9 rows.
        SchoolRecommendBean leftDivideItemBean = new SchoolRecommendBean(SchoolRecommendBean.DIVIDE_ITEM_LEFT);
        leftDivideItemBean.ViewType = SchoolRecommendBean.DIVIDE_ITEM_LEFT;
        items.add(leftDivideItemBean);

        List<VideoItemBean> videoList = dataBean.videos;

        if (videoList != null && videoList.size() > 0) {
            SchoolRecommendBean titleItemBean2 = new SchoolRecommendBean(SchoolRecommendBean.TITLE_ITEM);

            titleItemBean2.ViewType = SchoolRecommendBean.TITLE_ITEM;
            HomeTitleItemBean homeTitleItem2 = new HomeTitleItemBean();
            homeTitleItem2.titleName = "精选视频";
            titleItemBean2.titleItemBean = homeTitleItem2;
            items.add(titleItemBean2);

            // All videos share this one row, which carries the whole video list rather than one
            // entry.
            SchoolRecommendBean videoItemBean = new SchoolRecommendBean(SchoolRecommendBean.HORIZONTAL_ITEM);
            videoItemBean.ViewType = SchoolRecommendBean.HORIZONTAL_ITEM;
            videoItemBean.videos = dataBean.videos;
            items.add(videoItemBean);

        }

        SchoolRecommendBean rightDivideItemBean = new SchoolRecommendBean(SchoolRecommendBean.DIVIDE_ITEM_RIGHT);
        rightDivideItemBean.ViewType = SchoolRecommendBean.DIVIDE_ITEM_RIGHT;
        items.add(rightDivideItemBean);

        List<HomeListItemBean> articleList = dataBean.articles;
        // The article section follows the right divider and gets one row per article after its
        // title.
        if (articleList != null && articleList.size() > 0) {
            SchoolRecommendBean titleItemBean3 = new SchoolRecommendBean(SchoolRecommendBean.TITLE_ITEM);
            titleItemBean3.ViewType = SchoolRecommendBean.TITLE_ITEM;
            HomeTitleItemBean homeTitleItem3 = new HomeTitleItemBean();
            homeTitleItem3.titleName = "精选书屋";
            titleItemBean3.titleItemBean = homeTitleItem3;
            items.add(titleItemBean3);

            for (int j = 0; j < dataBean.articles.size(); j++) {

                SchoolRecommendBean listItemBean = new SchoolRecommendBean(SchoolRecommendBean.ARTICLE_LIST_ITEM);
                listItemBean.listItemBean = dataBean.articles.get(j);
                items.add(listItemBean);
            }
        }
    }
}
