/*
 * Builds a home list of verbal-trick content. On view creation it fetches page data and flattens
 * it into typed rows that one adapter renders: a banner row, a search row, then one row per
 * category. Taps on category rows or banners open detail screens while the static unlock flag is
 * set; otherwise they show an activation-code dialog, and a non-empty code is sent to the server.
 * A separate request reads two string flags, "words" and "switch". When words is "0" and switch is
 * "1", it loads the first membership plan into memberInfo. When a payment screen opened with
 * request code 300 returns result 200, the flags are reloaded.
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
import com.lorvotra.lovechat.adapter.HomeVerbalTrickAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.BannerBean;
import com.lorvotra.lovechat.model.BaseBean;
import com.lorvotra.lovechat.model.GenericsBaseBean;
import com.lorvotra.lovechat.model.MemberListBean;
import com.lorvotra.lovechat.model.VerbalTrickItemBean;
import com.lorvotra.lovechat.model.VerbalTrickPageBean;

import app.ui.InputDialog;

import java.util.ArrayList;
import java.util.List;

import http.HttpClient;

import callback.ErrorCallback;
import callback.SuccessCallback;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import parser.GsonParser;
import toast.ToastUtils;
import config.AppConfig;

/**
 * Implements the adapter's listener so that category and banner taps from the adapter arrive in
 * onChildClick and onVerbalTrickSelected.
 */
public class VerbalTrickHomeFragment extends RainBowDelagate implements HomeVerbalTrickAdapter.OnVerbalTrickListener {

    /**
     * This list is passed to the adapter's constructor in initViews, and loadWords appends rows to
     * it and then calls notifyDataSetChanged so the list is redrawn.
     */
    public List<VerbalTrickItemBean> items = new ArrayList();
    public HomeVerbalTrickAdapter adapter;

    /**
     * Both flags hold the server's string values as returned and stay "0" until loadSwitch
     * succeeds; loadSwitch and showMemberDialog compare them against "0" and "1".
     */
    public String switchState = "0";
    public String wordsState = "0";

    public RecyclerView recyclerView;

    public SwipeRefreshLayout refreshLayout;

    /**
     * Holds the first plan from rights/words/list; it remains null if that request is never made,
     * fails, or returns an empty list.
     */
    public MemberListBean memberInfo;

    public InputDialog dialog = null;

    /**
     * Static, so one value is shared by every instance of this fragment; it gates both
     * onChildClick and onVerbalTrickSelected.
     */
    public static boolean isUnlocked = true;

    public static VerbalTrickHomeFragment newInstance() {
        Bundle args = new Bundle();
        VerbalTrickHomeFragment fragment = new VerbalTrickHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_home_verbal_trick;
    }

    /**
     * The adapter and its listener are attached before any request starts, so the loadWords
     * callback can notify it. The three requests are issued one after another without waiting on
     * each other, and pull-to-refresh is disabled.
     */
    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initTopBar(rootView, "");
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.verbal_refresh);
        refreshLayout.setEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new HomeVerbalTrickAdapter(_mActivity, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        loadWords();

        // 检查用户访问权限
        checkWordAccess();

        // Every child-view click in any row opens the ranking list; the position and clicked view
        // are not examined.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                _mActivity.start(VerbalTrickRankingList.newInstance());
            }
        });

        loadSwitch();
    }
    /**
     * Sends the stored token, or an empty string when none is saved, and reads data.words and
     * data.switch from the response body.
     */
    private void loadSwitch() {
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
        HttpClient.builder()
                .url("rights/words/switch")
                .param("token", token)
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        JsonObject result = new JsonParser().parse(response).getAsJsonObject().getAsJsonObject("data");
                        wordsState = result.get("words").getAsString();
                        switchState = result.get("switch").getAsString();
                        // For example, words "0" with switch "1" loads the plan list, while words
                        // "1" or switch "0" leaves memberInfo untouched.
                        if (wordsState.equals("0") && switchState.equals("1")) {
                            loadMemberList();
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Rows are built in a fixed order. With three categories, items gets five rows: the banner at
     * index 0, search at index 1, and the categories at indexes 2 to 4.
     */
    private void loadWords() {
        HttpClient.builder()
                .url("word")
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        GsonParser<VerbalTrickPageBean> gsonParser = new GsonParser<>();
                        VerbalTrickPageBean verbalTrickPageBean = gsonParser.parse(response, VerbalTrickPageBean.class);
                        // Responses with any code other than 200 are ignored without feedback;
                        // only transport errors reach the error callback and show a toast.
                        if (verbalTrickPageBean != null && verbalTrickPageBean.code == 200) {
                            VerbalTrickItemBean itemBean = new VerbalTrickItemBean();
                            itemBean.ViewType = VerbalTrickItemBean.BANNER;
                            itemBean.bannerList = verbalTrickPageBean.data.banners;
                            items.add(itemBean);

                            itemBean = new VerbalTrickItemBean();
                            itemBean.ViewType = VerbalTrickItemBean.SEARCH_ITEM;
                            items.add(itemBean);

                            // Each category becomes its own LIST_ITEM row holding that category
                            // object.
                            for (int i = 0; i < verbalTrickPageBean.data.categorys.size(); i++) {
                                itemBean = new VerbalTrickItemBean();
                                itemBean.ViewType = VerbalTrickItemBean.LIST_ITEM;
                                itemBean.verbalTrickCategorys = verbalTrickPageBean.data.categorys.get(i);
                                items.add(itemBean);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .error(new ErrorCallback() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ToastUtils.show(_mActivity,errorMsg);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Unlike the other requests, this one sends no token and is dispatched with get() instead of
     * execute(). Only the first plan of a non-empty list is kept.
     */
    private void loadMemberList() {
        HttpClient.builder()
                .url("rights/words/list")
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        GsonParser<MemberListBean> gsonParser = new GsonParser<>();
                        GenericsBaseBean<MemberListBean> membersList = gsonParser.parse(response, MemberListBean.class);

                        if (membersList != null && membersList.code == 200) {
                            List<MemberListBean> members = membersList.data;
                            if (members != null && members.size() > 0) {
                                memberInfo = membersList.data.get(0);
                            }
                        }
                    }
                })
                .build()
                .get();
    }
    /**
     * The confirm button opens the membership screen. The cancel button starts PayFragment with
     * memberInfo's id, price, title and type 3, so memberInfo must be set before that button is
     * pressed. Request code 300 matches the check in onFragmentResult.
     */
    private void showMemberDialog() {
        dialog = new InputDialog(_mActivity, "开通会员或者永久搜索权限即可使用", new InputDialog.ConfirmListener() {
            @Override
            public void onConfirm(String s) {
                _mActivity.start(OpenMemberFragment.newInstance());
            }

            @Override
            public void onCancel() {
                startForResult(PayFragment.newInstance(memberInfo.id, memberInfo.price + "", memberInfo.title, 3), 300);
            }
        },"");


        dialog.setConfirmTextColor(R.color.text_blue);
        dialog.setCancelTextColor(R.color.text_blue);

        dialog.setCancelText("永久搜索权限");
        dialog.setConfirmText("会员充值");

        // 如果wordsState和switchState都为0，则不显示任何按钮
        if (wordsState.equals("0") && switchState.equals("0")) {
            dialog.setButtonsVisibility(View.GONE);
        }

        // Runs after the optional hiding of the buttons, so the bold styling is applied in both
        // cases.
        dialog.setButtonsBold();



    }

    /**
     * Posts the stored token to the same word/check endpoint that activateCode uses, but without a
     * code parameter.
     */
    private void checkWordAccess() {
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
        HttpClient.builder()
                .url("word/check")
                .param("token", token)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        GsonParser<BaseBean> gsonParser = new GsonParser<>();
                        BaseBean baseBean = gsonParser.parse(response, BaseBean.class);
                        if (baseBean != null) {
                            int code = baseBean.code;
                        }
                    }
                })
                .build()
                .execute();
    }


    @Override
    public void onChildClick(View view, int position, String id, String name) {
        if (isUnlocked) {
            _mActivity.start(VerbalTrickListFragment.newInstance(null, id, name));
        } else {
            showActivationDialog();
        }
    }

    @Override
    public void onVerbalTrickSelected(int position, BannerBean bannerBean) {
        if (isUnlocked) {
            _mActivity.start(WebViewFragment.newInstance(bannerBean.value, AppConfig.WEB_BASE_URL+bannerBean.value, "内容详情", 2));
        }else{
            showActivationDialog();
        }
    }

    /**
     * A confirm with null or empty input is dropped by TextUtils.isEmpty, so no request is sent;
     * cancel does nothing.
     */
    public void showActivationDialog() {
        new InputDialog(
                _mActivity,
                "请关注xxx公众号领取激活码",
                new InputDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String inputText) {
                        if (!TextUtils.isEmpty(inputText)) {
                            activateCode(inputText);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                },"请输入激活码"
        );
    }

    /**
     * Sends the token together with the entered code. A response code of 200 shows a success
     * toast; any other parsed response shows the server's message as a toast.
     */
    private void activateCode(String code) {
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
        HttpClient.builder()
                .url("word/check")
                .param("token",token)
                .param("code", code)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        GsonParser<BaseBean> baseBeanGsonParser = new GsonParser<>();
                        BaseBean baseBean = baseBeanGsonParser.parse(response, BaseBean.class);
                        if (baseBean != null && baseBean.code == 200) {
                            ToastUtils.show(_mActivity,"激活成功");
                        }else{
                            ToastUtils.show(_mActivity,baseBean.message);
                        }
                    }
                })
                .build()
                .execute();
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == 300 && resultCode == 200) {
            loadSwitch();
        }
    }
}
