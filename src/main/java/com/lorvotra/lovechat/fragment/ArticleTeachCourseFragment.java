/*
 * Shows a home list in a RecyclerView built from the "index" response. The raw JSON is cached in
 * shared preferences and replayed until pull-to-refresh clears it. Both the fetch path and the
 * cache path parse the bean, store the WeChat link, and rebuild the shared items list through
 * buildHomeItems. That method then asks for question-time rows in a second request, whose
 * callbacks append them and redraw the adapter. Row clicks open article pages or question lists,
 * and like clicks send a like and update that row locally.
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

import appinfo.AppUtil;

import callback.ErrorCallback;
import callback.OnCompleteListener;
import callback.SuccessCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.ArticleTeachCoursesAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.BannerBean;
import com.lorvotra.lovechat.model.DataStringBean;
import com.lorvotra.lovechat.model.GenericsBaseBean;
import com.lorvotra.lovechat.model.HomeItemBean;
import com.lorvotra.lovechat.model.HomeListItemBean;
import com.lorvotra.lovechat.model.HomePageBean;
import com.lorvotra.lovechat.model.HomeTitleItemBean;
import com.lorvotra.lovechat.model.QuestionTimeBean;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import http.HttpClient;
import parser.GsonParser;
import toast.ToastUtils;
import app.prefs.IntentUtils;
import app.prefs.SharedPrefs;

public class ArticleTeachCourseFragment extends RainBowDelagate {

  /**
   * The adapter is built with this list object, so every rebuild mutates it in place with clear,
   * add and remove instead of assigning a new list.
   */
  public List<HomeItemBean> items = new ArrayList<>();

  public RecyclerView recyclerView;
  public ArticleTeachCoursesAdapter adapter;

  public SwipeRefreshLayout refreshLayout;

  public static ArticleTeachCourseFragment newInstance(String type) {

    Bundle args = new Bundle();
    args.putString("type", type);
    ArticleTeachCourseFragment fragment = new ArticleTeachCourseFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Object getLayout() {
    return R.layout.fragment_school_practical;
  }

  @Override
  public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
    recyclerView = rootView.findViewById(R.id.recycler_view);
    refreshLayout = rootView.findViewById(R.id.video_refresh);
    loadHomePage();
    LinearLayoutManager layoutManager = new LinearLayoutManager(_mActivity);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new ArticleTeachCoursesAdapter(getActivity(), items);
    recyclerView.setAdapter(adapter);
    bindListeners();
    bindRefresh();
  }

  /**
   * Uses the cached home page JSON when present, otherwise fetches and caches it.
   */
  public void loadHomePage() {
    // The token may be empty when nobody is logged in. It is sent as it is.
    String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN, "");
    String homePageJson = (String) SharedPrefs.get(getActivity(), AppConfig.HOME_PAGE_CACHE, "");
    // An empty cache value means nothing is stored. Pull-to-refresh writes an empty string to
    // force this network branch.
    if (TextUtils.isEmpty(homePageJson)) {
      final GsonParser<HomePageBean> parser = new GsonParser<>();
      HttpClient.builder()
          .url("index")
          .param("version", AppUtil.getVersionName(_mActivity))
          .param("token", token)
          .param("equipmentType", 2)
          .context(_mActivity)
          .success(new SuccessCallback() {
            @Override
            public void onSuccess(String responseBody) {
              // The spinner is stopped first, so it ends whether or not the body is usable.
              if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
              }
              HomePageBean bean = parser.parse(responseBody, HomePageBean.class);
              if (bean != null && bean.code == 200) {
                // Only a good body is cached: parseHomePage replays it until the next
                // pull-to-refresh.
                SharedPrefs.put(getActivity(), AppConfig.HOME_PAGE_CACHE, responseBody);
                if (bean.data != null) {
                  HomePageBean.LinkInfo linkInfo = bean.data.linkInfo;
                  if (linkInfo != null) {
                    String stringLink = linkInfo.linkWechat;
                    if (stringLink != null) {
                      SharedPrefs.put(_mActivity, AppConfig.LINK_WECHAT, stringLink);
                    }
                  }
                  buildHomeItems(bean);
                  // This redraws the title, list and banner rows at once. The question-time rows
                  // come later from loadQuestionTimes, which redraws again.
                  adapter.notifyDataSetChanged();
                }
              } else if (bean != null) {
                ToastUtils.show(_mActivity, bean.message);
              }
            }
          })
          .error(new ErrorCallback() {
            @Override
            public void onError(int i, String s) {
              if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
              }
              ToastUtils.show(_mActivity, s);
            }
          })
          .build()
          .get();
    } else {
      // The cache path does not notify the adapter itself. The redraw comes from the
      // loadQuestionTimes callbacks that buildHomeItems starts.
      parseHomePage(homePageJson);
    }
  }

  /**
   * Does the same work as the fetch success branch, without caching or spinner handling. The
   * cached body was stored only after a code 200 reply, so it normally takes the first branch.
   */
  private void parseHomePage(String homePageJson) {
    final GsonParser<HomePageBean> parser = new GsonParser<>();
    HomePageBean bean = parser.parse(homePageJson, HomePageBean.class);
    if (bean != null && bean.code == 200) {
      if (bean.data != null) {
        HomePageBean.LinkInfo linkInfo = bean.data.linkInfo;
        if (linkInfo != null) {
          String stringLink = linkInfo.linkWechat;
          if (stringLink != null) {
            SharedPrefs.put(_mActivity, AppConfig.LINK_WECHAT, stringLink);
          }
        }
        buildHomeItems(bean);
      }
    } else if (bean != null) {
      ToastUtils.show(_mActivity, bean.message);
    }
  }

  /**
   * Rows are added in a fixed order: a title and the excellences rows, one banner row, a title and
   * the cases rows. Question-time rows are appended later. For example, two excellences, a
   * non-null banners field and three cases give 1+2+1+1+3 = 8 rows. Both callers pass only beans
   * whose data is non-null, because bean.data is read without a check here.
   */
  private void buildHomeItems(HomePageBean bean) {
    items.clear();
    if (bean != null) {
      List<HomeListItemBean> excellences = bean.data.excellences;
      // A null or empty list adds no title row either, so a section header never appears without
      // rows.
      if (excellences != null && excellences.size() > 0) {
        HomeItemBean topItem = new HomeItemBean(HomeItemBean.TITLE_ITEM);
        topItem.ViewType = HomeItemBean.TITLE_ITEM;
        HomeTitleItemBean topTitle = new HomeTitleItemBean();
        topTitle.titleName = "精选文章";
        topItem.titleItemBean = topTitle;
        items.add(topItem);
        for (int i = 0; i < excellences.size(); i++) {
          // Null entries are skipped. The list [a, null, b] gives the title plus two rows.
          if (excellences.get(i) != null) {
            HomeItemBean itemBeanList = new HomeItemBean(HomeItemBean.LIST_ITEM);
            itemBeanList.ViewType = HomeItemBean.LIST_ITEM;
            itemBeanList.listItemBean = excellences.get(i);
            items.add(itemBeanList);
          }
        }
      }
      // Any non-null banners field, even an empty one, yields exactly one banner row holding a
      // single locally made BannerBean. The server's banner entries are not copied.
      if (bean.data.banners != null) {
        HomeItemBean homeItemBean = new HomeItemBean(HomeItemBean.BANNER);
        homeItemBean.ViewType = HomeItemBean.BANNER;
        BannerBean themesBean = new BannerBean();
        themesBean.url = "111111111";
        List<BannerBean> bannerList = new ArrayList<>();
        bannerList.add(themesBean);
        homeItemBean.bannerList = bannerList;
        items.add(homeItemBean);
      }
      List<HomeListItemBean> cases = bean.data.cases;
      if (cases != null && cases.size() > 0) {
        HomeItemBean bottomItem = new HomeItemBean(HomeItemBean.TITLE_ITEM);
        bottomItem.ViewType = HomeItemBean.TITLE_ITEM;
        HomeTitleItemBean bottomTitle = new HomeTitleItemBean();
        bottomTitle.titleName = "聊天案例";
        bottomItem.titleItemBean = bottomTitle;
        items.add(bottomItem);
        for (int i = 0; i < cases.size(); i++) {
          if (cases.get(i) != null) {
            HomeItemBean itemBeanList = new HomeItemBean(HomeItemBean.LIST_ITEM);
            itemBeanList.ViewType = HomeItemBean.LIST_ITEM;
            itemBeanList.listItemBean = cases.get(i);
            items.add(itemBeanList);
          }
        }
      }
      // The request runs after the clear above, so its rows land after the cases section once the
      // reply arrives.
      loadQuestionTimes();
    }
  }

  /**
   * Fetches the question-time entries and appends one QUESTION_TIME_ITEM row for each. The
   * success, failure and error callbacks all notify the adapter, since the cached home page path
   * relies on this for its only redraw.
   */
  private void loadQuestionTimes() {
    final GsonParser<QuestionTimeBean> parser = new GsonParser<>();
    HttpClient.builder()
        .url("youaskianswer/time")
        .success(new SuccessCallback() {
          @Override
          public void onSuccess(String responseBody) {
            GenericsBaseBean bean = parser.parse(responseBody, QuestionTimeBean.class);
            if (bean != null && bean.code == 200) {
              // Question rows that an earlier reply already put after this build are dropped
              // first, so overlapping refreshes show them once.
              for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).ViewType == HomeItemBean.QUESTION_TIME_ITEM) {
                  items.remove(i);
                }
              }
              for (int i = 0; i < bean.data.size(); i++) {
                HomeItemBean itemBeanList = new HomeItemBean(HomeItemBean.QUESTION_TIME_ITEM);
                itemBeanList.ViewType = HomeItemBean.QUESTION_TIME_ITEM;
                // Each element of bean.data is cast to QuestionTimeBean, so the parsed list must
                // hold only that type.
                itemBeanList.questionTimeBean = (QuestionTimeBean) bean.data.get(i);
                items.add(itemBeanList);
              }
            } else if (bean != null) {
              ToastUtils.show(ArticleTeachCourseFragment.this._mActivity, bean.message);
            }
            // The question rows are shown once they arrive. The failure and error paths notify
            // as well.
            adapter.notifyDataSetChanged();
          }
        })
        .failure(new OnCompleteListener() {
          @Override
          public void onFailure() {
            adapter.notifyDataSetChanged();
          }
        })
        .error(new ErrorCallback() {
          @Override
          public void onError(int i, String s) {
            adapter.notifyDataSetChanged();
          }
        })
        .build()
        .get();
  }

  private void bindListeners() {
    // The position here indexes the adapter's data, which is used to read the row's listItemBean.
    adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

        switch (view.getId()) {
          case R.id.lt_like:
            HomeListItemBean listItemBean =
                ArticleTeachCourseFragment.this.adapter.getData().get(position).listItemBean;
            // Rows without a listItemBean, such as title or banner rows, send no like.
            if (listItemBean != null) {
              likeVideo(listItemBean.id, position, 0);
            }
            break;
          case R.id.img_placeholder:
            // The placeholder image always opens the same introduction page built from BASE_URL,
            // whatever row it sits in.
            String url = AppConfig.BASE_URL + "api/help/introduce";
            _mActivity.start(WebViewFragment.newInstance("", url, "长图介绍", 1));
            break;
          default:
            break;
        }
      }
    });
    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
          case R.id.rlt_title:
            String title = (String) view.getTag();
            break;
          case R.id.rlt_list_item:
            // The item's tag holds the article id, a keyed tag holds its VIP flag.
            String id = (String) view.getTag();
            String url = AppConfig.ARTICLE_DETAIL_URL + id;
            // The unboxing cast needs an Integer stored under this key on the clicked view.
            int showVip = (int) view.getTag(R.id.showVip);
            IntentUtils.openWebPageChecked(_mActivity, id, url, "内容详情", 2, showVip);
            break;
          case R.id.lt_question_time:
            // Here the position indexes items directly, and the row must carry a questionTimeBean.
            QuestionTimeBean questionTimeBean = items.get(position).questionTimeBean;
            _mActivity.start(QuestionListFragment.newInstance(questionTimeBean.id, questionTimeBean.title));
            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * On success, the row that was at position is marked liked and its count incremented locally,
   * then only that row is redrawn while the list still holds it, without reloading the page.
   */
  private void likeVideo(String videoId, final int position, final int status) {
    // The row object is captured now because position may be stale when the reply arrives. A
    // refresh in between replaces every row with a new object, and the lookup below then skips the
    // redraw.
    final HomeItemBean item = items.get(position);
    String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN, "");
    if (!TextUtils.isEmpty(token)) {
      HttpClient.builder()
          .url("video/like")
          .context(_mActivity)
          .param("token", token)
          .param("id", videoId)
          .success(new SuccessCallback() {
            @Override
            public void onSuccess(String responseBody) {
              DataStringBean bean = new GsonParser<DataStringBean>().parse(responseBody, DataStringBean.class);
              if (bean != null && bean.code == 200) {
                // The count is raised locally instead of being read from the reply, so a like
                // count of 5 shows 6 after success. Nothing here stops a repeat tap from sending
                // another like and raising it again.
                item.listItemBean.likeStatus = 1;
                item.listItemBean.like++;
                // indexOf finds the row's current index, or returns -1 once a rebuild has dropped
                // it.
                int at = items.indexOf(item);
                if (at >= 0) {
                  adapter.notifyItemChanged(at);
                }
              } else if (bean != null) {
                ToastUtils.show(_mActivity, bean.message);
              }
            }
          })
          .build()
          .get();
    } else {
      // With no stored token, no request is sent and nothing changes on the row.
      ToastUtils.show(_mActivity, "未登录，请前往登录");
    }
  }

  private void bindRefresh() {
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Clearing the cache forces a fresh download.
        SharedPrefs.put(getActivity(), AppConfig.HOME_PAGE_CACHE, "");
        loadHomePage();
      }
    });
  }
}
