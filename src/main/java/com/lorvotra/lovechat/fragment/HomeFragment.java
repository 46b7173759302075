/*
 * Builds the home screen as one vertical RecyclerView whose rows are HomeItemBean entries
 * assembled from the index/info response. initViews binds the views and requests the home data. It
 * then attaches the adapter and click handlers, and uses stored flags to decide whether to show a
 * floating launcher icon and a video prompt. A successful response passes through loadHomeData
 * into applyHomePage, which rebuilds items, and the adapter is then told to redraw;
 * pull-to-refresh repeats the same request. Taps either open another fragment or web page, or send
 * a like request whose success bumps the tapped row's counters in items and rebinds only that
 * position.
 */
package com.lorvotra.lovechat.fragment;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prefs.IntentUtils;
import app.prefs.SharedPrefs;

import config.AppConfig;
import appcontext.AppContextHolder;
import http.HttpClient;
import callback.ErrorCallback;
import callback.SuccessCallback;
import parser.GsonParser;
import toast.ToastUtils;
import app.ui.AppUpdater;
import app.ui.VideoDialog;
import appinfo.AppUtil;
import app.window.FloatWindowManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.MainActivity;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.HomeAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.AlongTimeBean;
import com.lorvotra.lovechat.model.AskInAnswerBean;
import com.lorvotra.lovechat.model.BannerBean;
import com.lorvotra.lovechat.model.DataStringBean;
import com.lorvotra.lovechat.model.HomeGridItemBean;
import com.lorvotra.lovechat.model.HomeItemBean;
import com.lorvotra.lovechat.model.HomeListItemBean;
import com.lorvotra.lovechat.model.HomePageBean;
import com.lorvotra.lovechat.model.HomeTitleItemBean;
import com.lorvotra.lovechat.model.LoveType;
import com.lorvotra.lovechat.video.PLVideoViewActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends RainBowDelagate {

    public RecyclerView recyclerView;
    public TextView searchView;
    public SwipeRefreshLayout refreshLayout;
    public TextView suspendSwitch;
    public RelativeLayout searchContain;
    /**
     * Rows in display order. applyHomePage clears and refills this list on each successful load,
     * and the like callbacks index into it by adapter position.
     */
    public List<HomeItemBean> items=new ArrayList<>();
    public HomeAdapter adapter;
    /**
     * Attaches an empty arguments bundle; the fragment takes no parameters.
     */
    public static HomeFragment newInstance(){
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public Object getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        recyclerView =  rootView.findViewById(R.id.home_recyclerView);
        searchView = rootView.findViewById(R.id.tv_search);
        refreshLayout = rootView.findViewById(R.id.home_refresh);
        suspendSwitch = rootView.findViewById(R.id.tv_suspend_switch);
        searchContain = rootView.findViewById(R.id.search_contain);

        // Requested before the adapter exists. The success and error callbacks use adapter and
        // refreshLayout, so they must not run before the assignments below have happened.
        loadHomeData();

        final LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter receives this fragment and the items list; the list is filled later by
        // applyHomePage.
        adapter = new HomeAdapter(this, items);
        recyclerView.setAdapter(adapter);
        // Must follow the adapter assignment, because it registers handlers on adapter.
        setupListeners();
        // Pull-to-refresh reissues the same request; both of its callbacks stop the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeData();
            }
        });
        // Defaults to false, so the floating window appears only after the flag has been stored as
        // true; the stored value is unboxed, so it must be a Boolean.
        Boolean isSuspend = (Boolean) SharedPrefs.get(getActivity(), AppConfig.FLOAT_WINDOW_KEY, false);
        if (isSuspend) {
            initFloatWindow();

        }
        // Defaults to true, so the video prompt is considered only when the played flag has
        // explicitly been stored as false.
        Boolean isPlayed = (Boolean) SharedPrefs.get(getActivity(), AppConfig.VIDEO_PLAYED_KEY, true);
        if (!isPlayed) {
           // The prompt flag defaults to true and is set to false in onPlay, so once the user
           // plays the video here the dialog is not offered again.
           Boolean isPromptVideo = (Boolean) SharedPrefs.get(getActivity(), AppConfig.VIDEO_PROMPT_KEY, true);
           if (isPromptVideo) {
               new VideoDialog(getActivity(), new VideoDialog.PlayListener() {
                   @Override
                   public void onPlay() {
                       PLVideoViewActivity.start(getActivity(), AppConfig.VIDEO_URL, true);
                       SharedPrefs.put(getActivity(), AppConfig.VIDEO_PROMPT_KEY, false);

                   }
               });
           }

        }

    }


    /**
     * Creates a draggable window showing the launcher icon, pinned to the left edge with a 500 ms
     * accelerating animation. Creation is skipped when FloatWindowManager.getFloatView already
     * returns a view, which keeps repeated initViews calls from building a second icon.
     */
    private void initFloatWindow() {
        Log.e("FloatWindowInit", "FloatWindowInit");
        if (FloatWindowManager.getFloatView() == null) {
            // Built with AppContextHolder's context instead of _mActivity.
            ImageView imageView = new ImageView(AppContextHolder.getContext());
            imageView.setImageResource(R.mipmap.ic_launcher);
            FloatWindowManager.builder(AppContextHolder.getContext())
                    .setDraggable(true)
                    .setView(imageView)
                    .setGravity(Gravity.LEFT)
                    .setAnimation(500L, new AccelerateInterpolator())
                    .show();
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FLAG_ACTIVITY_SINGLE_TOP reuses MainActivity when it is already at the top
                    // of the task instead of stacking another instance.
                    Intent notificationIntent = new Intent(v.getContext(), MainActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Request code 0 and no PendingIntent flags; pi.send() fires the intent.
                    PendingIntent pi = PendingIntent.getActivity(v.getContext(), 0, notificationIntent, 0);
                    try {
                        pi.send();
                    } catch (PendingIntent.CanceledException e) {
                        // 上面的方法如果没有作用，可以采用下面的方式，这种就不要我们去判断app的状态
                        startActivity(notificationIntent);
                    }
                }
            });
        }

    }


    /**
     * Child clicks (buttons inside a row) and whole-row clicks are handled by separate listeners,
     * each switching on the clicked view's id. Many branches take their payload from the clicked
     * view's tags rather than from the row data.
     */
    private void setupListeners() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.rlt_expression:
                        _mActivity.start(ExhibitionFragment.newInstance(2));
                        break;
                    case R.id.rlt_show:
                        _mActivity.start(ExhibitionFragment.newInstance(1));
                        break;
                    case R.id.rlt_like:
                        // applyHomePage puts a single video into each video row, so index 0 is the
                        // tapped video and 0 is also passed as gridItemPosition for the counter
                        // update in likeVideo.
                        HomeListItemBean gridItemBean = HomeFragment.this.adapter.getData().get(position)
                                .gridItemBean.gridItemBeans.get(0);
                        if (gridItemBean != null) {
                            String id = gridItemBean.id;
                            likeVideo(id, position,0);
                        }
                        break;
                    // Takes the same path as rlt_like, liking the first entry of the row.
                    case R.id.rlt_left_goods:
                        HomeListItemBean leftGoodsItemBean = HomeFragment.this.adapter.getData().get(position)
                                .gridItemBean.gridItemBeans.get(0);
                        if (leftGoodsItemBean != null) {
                            String id = leftGoodsItemBean.id;
                            likeVideo(id, position,0);
                        }
                        break;
                    case R.id.rlt_right:
                        // The tag holds a LoveType; an empty id means there is no target screen,
                        // so the tap is ignored.
                        LoveType rightLoveType = (LoveType) view.getTag();
                        if (!TextUtils.isEmpty(rightLoveType.id)) {
                            _mActivity.start(LoveTechnicFragment.newInstance(rightLoveType.value, rightLoveType.id));
                        }
                        break;
                    case R.id.rlt_left:
                        LoveType leftLoveType = (LoveType) view.getTag();
                        if (!TextUtils.isEmpty(leftLoveType.id)) {
                            _mActivity.start(LoveTechnicFragment.newInstance(leftLoveType.value, leftLoveType.id));
                        }
                        break;
                    case R.id.rlt_couple_heads:
                        _mActivity.start(CoupleAvatarFragment.newInstance());
                        break;
                    case R.id.rlt_confession:
                        // Confession page URL is BASE_URL plus a fixed path; sharing is switched
                        // on for that WebViewFragment after it is started.
                        String confessionUrl = AppConfig.BASE_URL + "api/confession/detailPage";
                        WebViewFragment confessionFragment = WebViewFragment.newInstance("", confessionUrl, "表白工具", 1);
                        _mActivity.start(confessionFragment);
                        confessionFragment.setShareVisible(true);
                        break;
                    // The five phrase buttons open the same list screen and differ only in the
                    // category name passed as the first argument.
                    case R.id.verbaltrick_one:
                        _mActivity.start(VerbalTrickListFragment.newInstance
                                ("开场白",null , ""));
                        break;
                    case R.id.verbaltrick_two:
                        _mActivity.start(VerbalTrickListFragment.newInstance
                                ("化解抵抗",null , ""));
                        break;
                    case R.id.verbaltrick_three:
                        _mActivity.start(VerbalTrickListFragment.newInstance
                                ("确立关系",null , ""));
                        break;
                    case R.id.verbaltrick_four:
                        _mActivity.start(VerbalTrickListFragment.newInstance
                                ("牵手接吻",null , ""));
                        break;
                    case R.id.verbaltrick_five:
                        _mActivity.start(VerbalTrickListFragment.newInstance
                                ("恋爱邀约",null , ""));
                        break;
                    case R.id.rlt_help:
                        String url = AppConfig.BASE_URL + "api/help/detail";
                        WebViewFragment webViewFragment = WebViewFragment.newInstance("", url, "使用帮助", 1);
                        _mActivity.start(webViewFragment);
                        break;
                    case R.id.lt_courtship:
                        // The five lt_ category cases are identical apart from the view id. Each
                        // casts the view's tag to AlongTimeBean and opens its question list by
                        // that bean's id and title.
                        AlongTimeBean courtItemBean = (AlongTimeBean) view.getTag();
                        _mActivity.start(QuestionListFragment.newInstance(courtItemBean.id,courtItemBean.title));
                        break;
                    case R.id.lt_single:
                        AlongTimeBean singItemBean = (AlongTimeBean) view.getTag();
                        _mActivity.start(QuestionListFragment.newInstance(singItemBean.id, singItemBean.title));
                        break;
                    case R.id.lt_love:
                        AlongTimeBean loveTtemBean = (AlongTimeBean) view.getTag();
                        _mActivity.start(QuestionListFragment.newInstance(loveTtemBean.id, loveTtemBean.title));
                        break;
                    case R.id.lt_lose_love:
                        AlongTimeBean loseTtemBean = (AlongTimeBean) view.getTag();
                        _mActivity.start(QuestionListFragment.newInstance(loseTtemBean.id, loseTtemBean.title));
                        break;
                    case R.id.lt_after_marriage:
                        AlongTimeBean afterTtemBean = (AlongTimeBean) view.getTag();
                        _mActivity.start(QuestionListFragment.newInstance(afterTtemBean.id, afterTtemBean.title));
                        break;
                    case  R.id.lt_verbalzz_trick:
                        _mActivity.start(VerbalTrickFragment.newInstance());
                        break;
                    case  R.id.lt_book:
                        _mActivity.start(LoveValuableFragment.newInstance());
                        break;
                    case R.id.lt_like:
                        // Case likes use the row's listItemBean id; likeCase then updates that
                        // same row.
                        HomeItemBean caseItem = HomeFragment.this.adapter.getData().get(position);
                        likeCase(caseItem.listItemBean.id, position);
                        break;
                    default:
                        break;
                }
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row clicks switch on the row's root view id; ids not listed here do nothing.
                switch (view.getId()) {
                    case R.id.lt_search:
                        _mActivity.start(VerbalTrickRankingList.newInstance());
                        break;
                    case R.id.rlt_grid_large:
                        // The plain tag holds the video URL, and the R.id.showVip tag holds an
                        // int. The cast unboxes that second tag, so it must be present on this
                        // view.
                        String videoUrl = (String) view.getTag();
                        int showVip = (int) view.getTag(R.id.showVip);
                        IntentUtils.playVideoChecked(_mActivity, videoUrl, showVip);
                        break;

                    case R.id.rlt_title:
                        HomeTitleItemBean titleItemBean = (HomeTitleItemBean) view.getTag();
                        // Only the 恋爱绝技 title navigates, using the id that applyHomePage copied
                        // from loveTypes index 2. The 恋爱百科 title has no id, so tapping it does
                        // nothing.
                        if (titleItemBean.titleName.equals("恋爱绝技")) {
                            String typeId = titleItemBean.id;
                            if (!TextUtils.isEmpty(typeId)) {
                                _mActivity.start(LoveTechnicFragment.newInstance(titleItemBean.titleName, typeId));
                            }
                        }
                        break;

                    case R.id.rlt_question_time:
                        AskInAnswerBean itemButton = (AskInAnswerBean) view.getTag();
                        String itemId = itemButton.id;
                        String title = "问题详情";
                        // The detail URL is the base plus the id, e.g. id "12" gives
                        // QUESTION_DETAIL_URL followed by "12". membersCanWatch is forwarded as
                        // the last argument of openWebPageChecked.
                        String contentUrl = AppConfig.QUESTION_DETAIL_URL + itemId;
                        int isVip = itemButton.membersCanWatch;
                        IntentUtils.openWebPageChecked(_mActivity, itemId, contentUrl, title, 3, isVip);
                        break;
                    case R.id.rlt_list_item:
                        String contentId = (String) view.getTag();
                        String contentTitle = "内容详情";
                        // Content rows build their URL the same way from DETAIL_URL and the String
                        // tag, but pass 2 where question rows pass 3.
                        String detailUrl = AppConfig.DETAIL_URL + contentId;
                        int contentVip = (int) view.getTag(R.id.showVip);
                        IntentUtils.openWebPageChecked(_mActivity, contentId, detailUrl, contentTitle, 2, contentVip);
                        break;

                }
            }
        });

        // The search bar opens the same ranking screen as the lt_search row.
        searchContain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.start(VerbalTrickRankingList.newInstance());
            }
        });

        suspendSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Sends the like only when a token is stored; the empty default counts as logged out and shows
     * a login prompt instead. On code 200 the row at position is updated in place: likeStatus
     * becomes 1 and like rises by one, e.g. from 41 to 42, and only that row is rebound. Other
     * codes show the server message, and a null parse result shows nothing.
     */
    private void likeVideo(final String videoId, final int position, final int gridItemPosition) {
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
        if (!TextUtils.isEmpty(token)) {
            HttpClient.builder().url("video/like")
                    .context(_mActivity)
                    .param("token", token)
                    .param("id", videoId)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String response) {
                            DataStringBean dataStringBean = new GsonParser<DataStringBean>().parse(response, DataStringBean.class);
                            if (dataStringBean!= null&& dataStringBean.code == 200) {
                                // The position captured at tap time is used to find the row in
                                // items, and gridItemPosition picks the video inside it.
                                items.get(position).gridItemBean.gridItemBeans.get(gridItemPosition).likeStatus = 1;
                                items.get(position).gridItemBean.gridItemBeans.get(gridItemPosition).like += 1;
                                adapter.notifyItemChanged(position);
                            } else if (dataStringBean!= null) {
                                ToastUtils.show
                                        (_mActivity, dataStringBean.message);
                            }
                        }
                    }).build().execute();
        } else {
            ToastUtils.show(_mActivity, "未登录，请前往登录");
        }

    }
    /**
     * Works like likeVideo, but targets the case endpoint and updates the row's listItemBean
     * instead of a grid entry.
     */
    private void likeCase(final String caseId, final int position) {
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
        if (!TextUtils.isEmpty(token)) {
            HttpClient.builder().url("case/like")
                    .context(_mActivity)
                    .param("token", token)
                    .param("id", caseId)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String response) {
                            DataStringBean dataStringBean = new GsonParser<DataStringBean>().parse(response, DataStringBean.class);
                            if (dataStringBean!= null&& dataStringBean.code == 200) {
                                items.get(position).listItemBean.likeStatus = 1;
                                items.get(position).listItemBean.like += 1;
                                adapter.notifyItemChanged(position);
                            } else if (dataStringBean!= null) {
                                ToastUtils.show
                                        (_mActivity, dataStringBean.message);
                            }
                        }
                    }).build().execute();
        } else {
            ToastUtils.show(_mActivity, "未登录，请前往登录");
        }

    }
    /**
     * Fetches the whole home page, rebuilds the rows on success and ends the refresh spinner
     * either way.
     */
    public void loadHomeData() {
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
        // Unlike the like calls, this request is sent even when the token is empty, so it also
        // goes out for logged-out users.
        HttpClient.builder().url("index/info")
                .param("version", AppUtil.getVersionName(_mActivity))
                .param("token", token)
                .param("equipmentType", 2)
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Stopped before parsing, so the spinner ends whatever code the server
                        // returns.
                        refreshLayout.setRefreshing(false);
                      HomePageBean homePageBean = new GsonParser<HomePageBean>().parse(response, HomePageBean.class);
                        if (homePageBean != null&& homePageBean.code== 200 ) {
                            if (homePageBean.data != null) {
                               // The WeChat link is stored only when the response carries one, so
                               // a previously stored link survives responses without it.
                               if (homePageBean.data.linkInfo!= null&&homePageBean.data.linkInfo.linkWechat!= null) {
                                   SharedPrefs.put(_mActivity,AppConfig.WECHAT_LINK_KEY, homePageBean.data.linkInfo.linkWechat);
                               }
                                // The pay message is stored without a null check, unlike the link
                                // above.
                                SharedPrefs.put(_mActivity,AppConfig.PAY_SUCCESS_MESSAGE_KEY, homePageBean.data.paySuccessMessage);
                                applyHomePage(homePageBean);
                            }
                            // Runs for every 200 response, even when data was null and items was
                            // left unchanged.
                            adapter.notifyDataSetChanged();
                            if (homePageBean.data != null && homePageBean.data.version != null) {
                                //app更新
                                AppUpdater.init(_mActivity, false,
                                        homePageBean.data.version);
                            }

                        } else if (homePageBean !=null) {
                            ToastUtils.show(_mActivity,homePageBean.message);
                        }
                    }
                }).error(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                // On failure the spinner stops and the message is shown; items keeps its previous
                // rows.
                refreshLayout.setRefreshing(false);
                ToastUtils.show(_mActivity, msg);
            }
        }).build().execute();
    }
    /**
     * Copy of the most recent banner list. It is cleared and refilled only when a response carries
     * banners, so a response without them leaves the earlier list in place.
     */
    public List<BannerBean> banners= new ArrayList<>();
    /**
     * Rebuilds items in display order: banner (1, only when banners exist), search (6), item 9,
     * then the "恋爱绝技" block, a video row (4) each, then the "恋爱百科" block, and always a footer (8). Callers only pass a
     * response whose data is non-null.
     */
    private void applyHomePage(HomePageBean homePageBean) {
        // Cleared before the null check, so a null bean would leave the list empty.
        items.clear();
        if (homePageBean != null) {
            if (homePageBean.data.banners != null) {
                banners.clear();
                HomeItemBean bannerItem = new HomeItemBean(HomeItemBean.BANNER);
                bannerItem.ViewType = HomeItemBean.BANNER;
                bannerItem.bannerList = homePageBean.data.banners;
                banners.addAll(bannerItem.bannerList);
                items.add(bannerItem);
            }
            HomeItemBean searchItem = new HomeItemBean(HomeItemBean.SEARCH_EDITTEXT_ITEM);
            items.add(searchItem);
            HomeItemBean functionItem = new HomeItemBean(HomeItemBean.HOME_FUNCTION_ITEM);
            items.add(functionItem);
            // This block needs data.loveTypes to hold at least three entries: index 2 supplies the
            // title's id, and indexes 0 and 1 fill the grid row. With fewer entries the get calls
            // throw IndexOutOfBoundsException.
            if (homePageBean.data.excellences!= null && homePageBean.data.excellences.size()> 0) {
                HomeItemBean gridItem = new HomeItemBean(HomeItemBean.TITLE_ITEM);
                gridItem.ViewType = HomeItemBean.TITLE_ITEM;
                HomeTitleItemBean titleItemBean = new HomeTitleItemBean();
                titleItemBean.titleName = "恋爱绝技";
                titleItemBean.id= homePageBean.data.loveTypes.get(2).id;
                gridItem.titleItemBean = titleItemBean;
                items.add(gridItem);

                HomeItemBean loveTechnicItem = new HomeItemBean(HomeItemBean.GRID_NORMAL_ITEM);
                List<LoveType> loveTypes= new ArrayList<>();
                for (int i = 0; i< 2; i++) {
                    loveTypes.add(homePageBean.data.loveTypes.get(i));
                }
                loveTechnicItem.loveTypes = loveTypes;
                items.add(loveTechnicItem);


                // Null excellence entries are skipped, not turned into empty rows.
                List<HomeListItemBean> gridItemBeans = homePageBean.data.excellences;
                for (int i = 0; i< gridItemBeans.size(); i++) {
                    if (gridItemBeans.get(i) != null) {
                        HomeItemBean bean = new HomeItemBean(HomeItemBean.LIST_ITEM);
                        bean.ViewType = HomeItemBean.LIST_ITEM;
                bean.listItemBean = gridItemBeans.get(i);
                items.add(bean);
                    }
                }
            }
            // Each video becomes its own row holding a single-entry gridItemBeans list, which the
            // like handlers rely on when they read index 0.
            if (homePageBean.data.videos != null) {
                for (HomeListItemBean video : homePageBean.data.videos) {
                    HomeItemBean videoItem = new HomeItemBean(HomeItemBean.GRID_LARGE_ITEM);
                    videoItem.gridItemBean = new HomeGridItemBean();
                    videoItem.gridItemBean.gridItemBeans.add(video);
                    items.add(videoItem);
                }
            }
            // The Q&A title row is added only when there is at least one question. It gets no id,
            // and null entries are skipped just as for excellences.
            List<AskInAnswerBean> askInAnswerBeans = homePageBean.data.youAskIAnswers;
            if (askInAnswerBeans != null && askInAnswerBeans.size() > 0) {
                HomeItemBean gridItem = new HomeItemBean(HomeItemBean.TITLE_ITEM);
                gridItem.ViewType = HomeItemBean.TITLE_ITEM;
                HomeTitleItemBean titleItemBean = new HomeTitleItemBean();
                titleItemBean.titleName = "恋爱百科";
                gridItem.titleItemBean = titleItemBean;
                items.add(gridItem);
                for (int i = 0; i< askInAnswerBeans.size(); i++) {
                    if (askInAnswerBeans.get(i) != null) {
                        HomeItemBean bean = new HomeItemBean(HomeItemBean.QUESTION_TIME_ITEM);
                        bean.ViewType = HomeItemBean.QUESTION_TIME_ITEM;
                        bean.youAskIAnswers = askInAnswerBeans.get(i);
                        items.add(bean);
                    }
                }
            }
            // The footer row is always added last; categoryInfo is copied as is and may be null.
            HomeItemBean footerItem = new HomeItemBean(HomeItemBean.QUESTION_TIME_All_ITEM);
            footerItem.categoryInfos = homePageBean.data.categoryInfo;
            items.add(footerItem);
        }

    }

}
