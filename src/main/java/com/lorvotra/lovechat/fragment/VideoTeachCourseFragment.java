/*
 * Fills the home course tab from the "index" reply, reading a cached copy first. initViews
 * attaches the adapter to courseItems before it calls loadCourses, because a cached reply is
 * applied at once and applyCoursesJson notifies that adapter. applyCoursesJson parses the reply,
 * saves it, stores linkWechat and lets buildCourseItems rebuild courseItems in place. Tile taps
 * read a link and a showVip value from the tapped view's tags and open the player. Like taps go
 * through likeCourse, which updates one tile and redraws its row, and pull-to-refresh drops the
 * cache so the next load uses the network.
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
import com.lorvotra.lovechat.adapter.VideoTeachCoursesAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.BannerBean;
import com.lorvotra.lovechat.model.DataStringBean;
import com.lorvotra.lovechat.model.HomeGridItemBean;
import com.lorvotra.lovechat.model.HomeItemBean;
import com.lorvotra.lovechat.model.HomeListItemBean;
import com.lorvotra.lovechat.model.HomePageBean;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import appinfo.AppUtil;
import parser.GsonParser;
import toast.ToastUtils;
import config.AppConfig;

/**
 * Home course tab. It builds rows from the "index" reply: an optional banner row (type 1), one
 * three-tile grid row (type 10) when there are at least three videos, then a single-tile row (type
 * 4) for each remaining video. A good reply is cached in SharedPrefs under KEY_HOME_CACHE.
 */
public class VideoTeachCourseFragment extends RainBowDelagate {
    public RecyclerView recyclerView;
    public VideoTeachCoursesAdapter adapter;
    /**
     * Rows of the list, each a banner, a three-tile grid or a single tile; buildCourseItems
     * refills it and click positions index it.
     */
    public List<HomeItemBean> courseItems = new ArrayList<HomeItemBean>();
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

        // The adapter must exist before loadCourses below, because with a cached reply
        // applyCoursesJson runs straight away and calls adapter.notifyDataSetChanged.
        adapter = new VideoTeachCoursesAdapter(getActivity(), courseItems);
        recyclerView.setAdapter(adapter);

        loadCourses();

        // A large tile carries its link as the view's plain tag and its showVip value under the
        // R.id.showVip key, and the int cast needs that key to be set on the tapped view.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.rlt_grid_large:
                        String linkItem = (String) view.getTag();
                        int showVip = (int) view.getTag(R.id.showVip);
                        IntentUtils.playVideoChecked(_mActivity, linkItem, showVip);
                        break;
                }
            }
        });
        setupChildClicks();
        setupRefresh();
    }

    public static VideoTeachCourseFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        VideoTeachCourseFragment fragment = new VideoTeachCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without removing the cache, loadCourses would reapply the saved reply, and the
                // spinner, which only the network callbacks stop, would keep turning.
                SharedPrefs.remove(getActivity(), AppConfig.KEY_HOME_CACHE);
                loadCourses();
            }
        });
    }

    private void setupChildClicks() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // Each grid tile carries its own link and showVip value as view tags, so each
                    // case plays the video of the tile that was tapped.
                    case R.id.rlt_left:
                        String linkItem = (String) view.getTag();
                        int showVip = (int) view.getTag(R.id.showVip);
                        IntentUtils.playVideoChecked(_mActivity, linkItem, showVip);
                        break;
                    case R.id.rlt_right_top:
                        String linkItemRT = (String) view.getTag();
                        int showVip1 = (int) view.getTag(R.id.showVip);
                        IntentUtils.playVideoChecked(_mActivity, linkItemRT, showVip1);
                        break;
                    case R.id.rlt_right_bottom:
                        String linkItemRB = (String) view.getTag();
                        int showVip2 = (int) view.getTag(R.id.showVip);
                        IntentUtils.playVideoChecked(_mActivity, linkItemRB, showVip2);
                        break;

                    // rlt_like and rlt_left_goods both like the first tile of the row at position;
                    // on a single-tile row that is its only video.
                    case R.id.rlt_like:
                        HomeListItemBean itemBean = VideoTeachCourseFragment.this.adapter.getData().get(position).gridItemBean.gridItemBeans.get(0);
                        if (itemBean != null)
                            likeCourse(itemBean.id, position, 0);
                        break;
                    case R.id.rlt_left_goods:
                        HomeListItemBean lBigItemBean = VideoTeachCourseFragment.this.adapter.getData().get(position).gridItemBean.gridItemBeans.get(0);
                        if (lBigItemBean != null)
                            likeCourse(lBigItemBean.id, position, 0);
                        break;
                    // Grid rows from buildCourseItems always hold three tiles, so indexes 1 and 2
                    // exist there, and the same number goes to likeCourse as indexPos.
                    case R.id.rlt_right_top_goods:
                        HomeListItemBean rTopItemBean = VideoTeachCourseFragment.this.adapter.getData().get(position).gridItemBean.gridItemBeans.get(1);
                        if (rTopItemBean != null)
                            likeCourse(rTopItemBean.id, position, 1);
                        break;
                    case R.id.rlt_right_bottom_goods:
                        HomeListItemBean rBotItemBean = VideoTeachCourseFragment.this.adapter.getData().get(position).gridItemBean.gridItemBeans.get(2);
                        if (rBotItemBean != null)
                            likeCourse(rBotItemBean.id, position, 2);
                        break;
                    // Opens an in-app web page at the base URL plus a fixed help path, with a
                    // fixed title.
                    case R.id.img_placeholder:
                        String url = AppConfig.BASE_URL + "api/help/introduce";
                        _mActivity.start(WebViewFragment.newInstance("", url, "长图介绍", 1));
                        break;
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.rlt_grid_large:
                        String linkItem = (String) view.getTag();
                        int showVip = (int) view.getTag(R.id.showVip);
                        IntentUtils.playVideoChecked(_mActivity, linkItem, showVip);
                        break;
                }
            }
        });
    }

    public void loadCourses() {
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.KEY_TOKEN, "");
        // This is cache-first: a non-empty cached reply is applied without a request. Only an
        // empty cache triggers the network call, and applyCoursesJson stores that reply only if
        // it parses with code 200.
        String existHomeJson = (String) SharedPrefs.get(getActivity(), AppConfig.KEY_HOME_CACHE, "");
        if (TextUtils.isEmpty(existHomeJson)) {
            HttpClient.builder()
                    .url("index")
                    .param("version", AppUtil.getVersionName(_mActivity))
                    .param("token", token)
                    .param("equipmentType", 2)
                    .context(_mActivity)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String response) {
                            // Both network callbacks stop the spinner, and on error courseItems
                            // keep what they showed before.
                            refreshLayout.setRefreshing(false);
                            applyCoursesJson(response);
                        }
                    })
                    .error(new ErrorCallback() {
                        @Override
                        public void onError(int code, String msg) {
                            refreshLayout.setRefreshing(false);
                        }
                    })
                    .build()
                    .execute();
        } else {
            applyCoursesJson(existHomeJson);
        }

    }

    /**
     * Applies a reply, whether cached or fresh. Only a parsed reply with code 200 is saved, so the
     * cache holds only good replies. A parsed reply with another code shows its message, and an
     * unparsed one is ignored. When data is null the rows stay as they were but are still redrawn.
     */
    private void applyCoursesJson(String json) {
        HomePageBean homePageBean = new GsonParser<HomePageBean>().parse(json, HomePageBean.class);
        if (homePageBean != null && homePageBean.code == 200) {
            // On the cache path this writes back the same text it just read.
            SharedPrefs.put(getActivity(), AppConfig.KEY_HOME_CACHE, json);
            if (homePageBean.data != null) {
                // The link is saved only when present, so a reply without it keeps any value
                // stored earlier.
                if (homePageBean.data.linkInfo != null && homePageBean.data.linkInfo.linkWechat != null) {
                    SharedPrefs.put(_mActivity, AppConfig.KEY_LINK_WECHAT, homePageBean.data.linkInfo.linkWechat);
                }
                buildCourseItems(homePageBean);
            }
            adapter.notifyDataSetChanged();
        } else if (homePageBean != null) {
            ToastUtils.show(_mActivity, homePageBean.message);
        }
    }

    /**
     * Unlike likeVideo in the single-category list, an empty token here only shows a toast and
     * sends no request.
     */
    private void likeCourse(String id, int position, final int indexPos) {
        // The row is captured before the request so the reply updates that object even if a
        // rebuild moves or drops it.
        final HomeItemBean row = courseItems.get(position);
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.KEY_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            ToastUtils.show(_mActivity, "未登录，请前往登录");
            return;
        }
        HttpClient.builder()
                .url("video/like")
                .context(_mActivity)
                .param("token", token)
                .param("id", id)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        DataStringBean dataStringBean = new GsonParser<DataStringBean>().parse(response, DataStringBean.class);
                        if (dataStringBean == null || dataStringBean.code != 200) {
                            if (dataStringBean != null)
                                ToastUtils.show(_mActivity, dataStringBean.message);
                        } else {
                            // indexPos selects the tile within the row that was at position; its
                            // like count rises by one and the whole row is redrawn while the list
                            // still holds it.
                            row.gridItemBean.gridItemBeans.get(indexPos).likeStatus = 1; //点赞成功
                            row.gridItemBean.gridItemBeans.get(indexPos).like = row.gridItemBean.gridItemBeans.get(indexPos).like + 1;
                            int at = courseItems.indexOf(row);
                            if (at >= 0)
                                adapter.notifyItemChanged(at);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * For example, 5 videos give one type-10 row with videos 0 to 2, then two type-4 rows; 2 videos
     * give two type-4 rows. A banner row comes first whenever banners is non-null.
     */
    private void buildCourseItems(HomePageBean homePageBean) {
        // Clearing first makes each call replace the rows, and a null bean leaves the list empty.
        // data is read without a check below, so callers must pass non-null data, as
        // applyCoursesJson does.
        courseItems.clear();
        if (homePageBean == null) return;


        // The reply's banners only decide whether the row appears; the row itself holds one
        // placeholder BannerBean.
        if (homePageBean.data.banners != null) {
            HomeItemBean itemBean = new HomeItemBean(HomeItemBean.BANNER);//VIEW TYPE 1恒定
            itemBean.ViewType = HomeItemBean.BANNER;
            List<BannerBean> bannerBeans = new ArrayList<BannerBean>();
            BannerBean bannerBean = new BannerBean();
            bannerBean.url = "111111111";
            bannerBeans.add(bannerBean);
            itemBean.bannerList = bannerBeans;
            //上面是广告轮播图，先赋予一个静态数据而已
            courseItems.add(itemBean);
        }

        List<HomeListItemBean> courses = homePageBean.data.videos;
        // With a null or empty video list, only the banner row, if any, remains.
        if (courses != null && courses.size() > 0) {

            //首先来锁定最多3条item设置为6类型
            int gridCount = 0;
            // Three or more videos are needed for the grid, and gridCount makes the loop below skip
            // the three it used.
            if (courses.size() > 2) {
                List<HomeListItemBean> itemBeans = new ArrayList<HomeListItemBean>();
                // Indexes 0 to 2 exist here because the list has more than two entries.
                for (int i = 0; i < 3; ++i) {
                    //先锁定三个来设置为6类型
                    itemBeans.add(courses.get(i));
                }
                HomeItemBean itemBean = new HomeItemBean(HomeItemBean.GRID_THREE_ITEM);//VIEW TYPE 10恒定
                HomeGridItemBean gridItemBean = new HomeGridItemBean();
                gridItemBean.gridItemBeans = itemBeans;
                itemBean.gridItemBean = gridItemBean;
                courseItems.add(itemBean);
                gridCount = 3;
            }

            //剩下的课程排列为4item
            for (int i = gridCount; i < courses.size(); ++i) {
                // Each remaining video gets a row of its own with a one-entry tile list, which is
                // why like taps on these rows use index 0.
                HomeItemBean itemBean = new HomeItemBean(HomeItemBean.GRID_LARGE_ITEM);//VIEW TYPE 4恒定
                itemBean.ViewType = HomeItemBean.GRID_LARGE_ITEM;
                HomeGridItemBean gridItemBean = new HomeGridItemBean();
                gridItemBean.gridItemBeans.add(courses.get(i));
                itemBean.gridItemBean = gridItemBean;
                courseItems.add(itemBean);
            }

        }
    }


}
