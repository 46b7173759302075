/*
 * Shows a paged list of chat phrases from "word/list", filtered by the keyword and category passed
 * in through newInstance. Each time the fragment becomes visible, it asks "rights/words/switch"
 * whether the user may search and stores the two returned flags. It may also fetch the member
 * package list, then reloads page 1. The header row's search box and mode buttons route clicks
 * through a login check and the flags: fuzzy mode goes through promptRatingDialog, and exact mode
 * either searches or opens the permission dialog leading to membership or payment. Search,
 * pull-to-refresh and load-more all call loadWordList, sharing items, pageNum, word and
 * searchByWord with it.
 */
package com.lorvotra.lovechat.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.prefs.SharedPrefs;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.adapter.VerbalTrickListAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.MemberListBean;
import com.lorvotra.lovechat.model.VerbalTrickListItemBean;
import com.lorvotra.lovechat.model.VerbalTrickListPageBean;
import com.lorvotra.lovechat.widget.MyRecyclerView;

import app.ui.InputDialog;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import parser.GsonParser;

import toast.ToastUtils;

import config.AppConfig;

/**
 *
 * 情话搜索列表的fragment
 *
 */

public class VerbalTrickListFragment extends RainBowDelagate {

    /**
     * Keyword sent to "word/list". It is overwritten from the search box text on each button
     * click, and reset to "" when a page-1 request returns no rows.
     */
    public String word;

    /**
     * Sent with every list request unless searchByWord is true, in which case an empty string is
     * sent instead.
     */
    public String categoryId;

    public MyRecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * The one list the adapter is built over. Clearing it and calling notifyDataSetChanged empties
     * the visible rows.
     */
    public List<VerbalTrickListItemBean> items = new ArrayList<>();
    public VerbalTrickListAdapter adapter;

    /**
     * Last page requested. Load-more increments it before the request, a failed later page
     * decrements it again, and a successful page 1 sets it back to 1.
     */
    public int pageNum = 1;

    /**
     * Both flags start as "0" and are replaced only by loadRightsSwitch when its reply holds both
     * keys. When both are "0", the permission dialog hides its buttons.
     */
    public String  switchValue = "0"; //用于判断权限云开关
    public String wordsSetting = "0"; //用于判断是否开通搜索权限的 0表示没有，1表示有

    /**
     * Both search paths set this to true and nothing sets it back, so later refreshes and pages
     * also leave out the category.
     */
    public boolean searchByWord = false; //是否精确搜索  true 为精确搜索 不加分类

    /**
     * Created by showPermissionDialog and reused afterwards. Only the exact-search button resets
     * its text before showing it; other callers show whatever text it last had.
     */
    public InputDialog dialog = null;

    /**
     * Allows exactly one automatic retry with an empty keyword after a page-1 request returns no
     * rows, so an empty result cannot trigger a retry loop.
     */
    public boolean firstLoad = true;//精准全文搜索初始化刷新关键字标志
    /**
     * Null until loadMemberList succeeds with at least one package. Only then does the dialog's
     * payment button do anything.
     */
    public MemberListBean selectedMember;//会员类型（VIP和永久）
    /**
     * Chooses which branch the tv_search button takes; the two mode buttons set it.
     */
    public Boolean fuzzySearch = true;//默认值为全文搜索
    /**
     * Packs the three values into the argument bundle that initViews reads back.
     */
    public static VerbalTrickListFragment newInstance(String word, String categoryId, String title)
    {
        Bundle args = new Bundle();
        args.putString("word",word);
        args.putString("categoryId", categoryId);
        args.putString("title",title);
        VerbalTrickListFragment fragment = new VerbalTrickListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_verbal_trick;
    }

    @Override
    public void initViews(@Nullable Bundle saveInstanceState, @NonNull View view) {
        // A missing key or null value falls back to "", so word and categoryId start as non-null
        // strings.
        word = getArguments().getString("word", "");
        categoryId = getArguments().getString("categoryId", "");
        String title = getArguments().getString("title", "");

        // Both branches pass a non-null title; an empty title gives an empty top bar text.
        if(!TextUtils.isEmpty(title)) {
            initTopBar(view, title);
        }else {
            initTopBar(view, "");
        }

        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.verbal_refresh);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(_mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new VerbalTrickListAdapter(items);
        recyclerView.setAdapter(adapter);
        // Shown only while items is empty, for example after a search has cleared the list and
        // before its reply arrives.
        adapter.setEmptyView(R.layout.layout_empty_view, recyclerView);
        // Clicks come from views in the header row. Each mode button carries the other mode button
        // as its default tag and the search EditText under the R.id.searchEditText key, while
        // tv_search carries the EditText as its default tag.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {//精准全文搜索
                switch (view.getId()){
                    case R.id.tv_fuzzy_search:
                        fuzzySearch = true;
                        // The partner button is taken from the tag so the white highlight can move
                        // from one mode button to the other.
                        TextView tv_accurate_search = (TextView) view.getTag();
                        ((TextView)view).setBackgroundResource(R.drawable.bg_corner_white);
                        tv_accurate_search.setBackgroundResource(R.color.transparent);
                        // Fuzzy search needs a stored login token; without one it opens
                        // LoginFragment and shows a toast instead of searching.
                        String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
                        if(!TextUtils.isEmpty(token)){
                            EditText editText = (EditText) view.getTag(R.id.searchEditText);
                            word = editText.getText().toString().trim();
                            promptRatingDialog();
                        }else{
                            _mActivity.start(LoginFragment.newInstance());
                            ToastUtils.show(_mActivity, "暂未登录,请登录后查询！");
                        }
                        break;
                    case R.id.tv_accurate_search:
                        fuzzySearch = false;
                        TextView tv_fuzzy_search = (TextView) view.getTag();
                        ((TextView)view).setBackgroundResource(R.drawable.bg_corner_white);
                        tv_fuzzy_search.setBackgroundResource(R.color.transparent);
                        // Exact search also depends on the words flag from loadRightsSwitch. When
                        // the flag is "0", the dialog text is reset here because the look-button
                        // path may have created it with a different message.
                        if(wordsSetting.equals("0")) {//表示该用户没有搜索限权
                            if(dialog != null){
                                dialog.setContent("开通会员或者永久搜索权限即可使用");
                                dialog.show();
                            }else {
                                showPermissionDialog("开通会员或者永久搜索权限即可使用");
                            }
                        }else {
                            EditText editText = (EditText) view.getTag(R.id.searchEditText);
                            word = editText.getText().toString().trim();
                            searchWords();
                        }
                        break;
                    case R.id.tv_search:
                        String token2 = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");//如果已经登录
                        if(!TextUtils.isEmpty(token2)){
                            // Unlike the mode buttons, tv_search holds its EditText as the default
                            // tag, not under a key.
                            EditText editText = (EditText) view.getTag();
                            word = editText.getText().toString().trim();
                            if(!fuzzySearch) {
                                if (wordsSetting.equals("0")) {//表示该用户没有搜索限权
                                    if (dialog != null) {
                                        dialog.show();
                                    } else {
                                        showPermissionDialog("开通会员或者永久搜索权限即可使用");
                                    }
                                } else {
                                    // Same steps as searchWords, except an empty keyword is not
                                    // rejected here, so an exact search with a blank box still
                                    // sends a request.
                                    items.clear();
                                    adapter.notifyDataSetChanged();
                                    searchByWord = true;
                                    //展示搜索指定词汇的聊天记录
                                    loadWordList(1, word, categoryId);
                                    hideKeyboard();
                                }
                            }else {
                                promptRatingDialog();
                            }
                        }else{
                            _mActivity.start(LoginFragment.newInstance());
                            ToastUtils.show(_mActivity, "暂未登录,请登录后查询！");
                        }
                        break;
                }
            }
        });
        // Both need refreshLayout, adapter and recyclerView, which are assigned above.
        initRefresh();
        initLoadMore();
        // The look button on a row reuses the permission dialog if one exists; otherwise it
        // creates one with the members-only message.
        adapter.setListener(new VerbalTrickListAdapter.OnLookListener() {
            @Override
            public void onLookClick(int position) {
                if(dialog != null){
                    dialog.show();
                }else {
                    showPermissionDialog("仅限会员观看");
                }
            }
        });
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Runs on every return to visible, for example coming back from LoginFragment or
        // OpenMemberFragment. The flags and page 1 are therefore fetched again each time.
        loadRightsSwitch(); //获取权限主开关
    }

    /*
     *  加载请求接口，判断用户是否有搜索权限 主要判断是发起评分获得权利还是提示需要开通VIP
     */
    private void loadRightsSwitch() {
        // The token is read fresh and sent even when empty, for a logged-out user.
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
        HttpClient.builder().url("rights/words/switch")
                .param("token", token)
                .context(_mActivity)
                .success(new SuccessCallback() {
            @Override
            public void onSuccess(String data) {
                JsonParser parser = new JsonParser();
                JsonObject obj = parser.parse(data).getAsJsonObject();
                JsonObject element = obj.getAsJsonObject("data");
                // "words" is "1" when the user may search. The member list is fetched only for
                // users without permission while the switch is "1", and the word list reloads in
                // every case. An answer without the two flags leaves them as they were.
                if (element != null && element.has("words") && element.has("switch")) {
                    wordsSetting = element.get("words").getAsString(); //存储用户是否有搜索权限的标志
                    switchValue = element.get("switch").getAsString();
                    if(wordsSetting.equals("0") && switchValue.equals("1")){
                            loadMemberList();//会员类型（VIP和永久）

                    }
                }
                // Reloads with the current word and categoryId, so a keyword typed earlier is kept
                // across visibility changes.
                loadWordList(1, word, categoryId);
            }
        }).build().execute();
    }
    /*
     * 加载会员套餐列表
     */
    private void loadMemberList() {
        // Sent without a token or context, and with no error callback, so a failed request leaves
        // selectedMember as it was.
        HttpClient.builder().url("rights/words/list")
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String data) {
                        GsonParser<MemberListBean> parser = new GsonParser<>();
                        MemberListBean bean = parser.parse(data, MemberListBean.class);
                        if (bean != null && bean.code == 200) {
                            if (bean.data != null && bean.data.size() > 0) {
                                // Only the first package is kept; the permission dialog's payment
                                // button passes its id, price and title to PayFragment.
                                selectedMember = bean.data.get(0);
                            }
                        }
                    }
                })
                .build()
                .execute();
    }
    /**
     *加载情话列表
     */
    private void loadWordList(int pageNum, String word, String categoryId) {
        // The parameters pageNum and word shadow the fields. Inside the callbacks, plain names
        // mean the arguments, and the fields are reached through VerbalTrickListFragment.this.
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
        HttpClient.builder().url("word/list")
                .param("word", word)
                .param("categoryId", searchByWord?"":categoryId)
                .param("pageNum", pageNum)
                .param("pageSize",AppConfig.PAGE_SIZE)
                .param("token",token)
                .context(_mActivity)
                .success(new SuccessCallback() {
            @Override
            public void onSuccess(String data) {
                // Every reply stops the refresh spinner first, whatever its outcome.
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
                GsonParser<VerbalTrickListPageBean> parser = new GsonParser<>();
                VerbalTrickListPageBean bean = parser.parse(data, VerbalTrickListPageBean.class);
                if (bean != null && bean.code == 200) {
                    ToastUtils.show(getActivity(), "话术已过滤敏感词");
                    // Page 1 rebuilds the list from scratch and restarts the page counter. Its first
                    // row is always a header item of ViewType 1 that carries the keyword.
                    if (pageNum == 1) {
                        VerbalTrickListFragment.this.pageNum = 1;
                        items.clear();
                        VerbalTrickListItemBean itemBean = new VerbalTrickListItemBean();
                        itemBean.ViewType = VerbalTrickListItemBean.SEARCH_ITEM;
                        itemBean.keyWord = word;
                        items.add(itemBean);
                        // Example: a first search for "abc" that returns zero rows sets word to
                        // "", clears firstLoad and sends one more page-1 request with an empty
                        // keyword. Later empty results only clear word and do not retry. This
                        // reply still goes on to add its empty row.
                        if (bean.data.size() ==  0) {
                            VerbalTrickListFragment.this.word = "";
                            if (firstLoad) {//初始化精准搜索刷新关键字
                                firstLoad = false;
                                loadWordList(1, VerbalTrickListFragment.this.word, categoryId);
                            }
                        }
                    }
                    // The empty marker goes after the header, so the search box stays visible; the
                    // adapter's own empty view appears only when items has no rows at all.
                    if (bean.data.size() ==  0 && pageNum == 1) {
                        VerbalTrickListItemBean itemBean = new VerbalTrickListItemBean();
                        itemBean.ViewType = VerbalTrickListItemBean.EMPTY_ITEM;
                        items.add(itemBean);
                    }
                    // Each returned entry is wrapped as a LIST_ITEM row and appended after any
                    // rows already in items.
                    for (int i = 0; i < bean.data.size(); i++) {
                        VerbalTrickListItemBean itemBean = new VerbalTrickListItemBean();
                        itemBean.ViewType = VerbalTrickListItemBean.LIST_ITEM;
                        itemBean.verbalTrickListPageBean = bean.data.get(i);
                        items.add(itemBean);
                    }
                    // Page 1 hands the rebuilt list to the adapter. Later pages were appended to
                    // the same list, so a full refresh notification shows them.
                    if (pageNum == 1) {
                        adapter.setNewData(items);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // A page shorter than PAGE_SIZE means there is nothing more to load; for
                    // example, with a page size of 20, a page of 7 rows stops further load-more. A
                    // full page 1 needs no loadMoreComplete because no load-more was running.
                    if (bean.data.size() < AppConfig.PAGE_SIZE) {
                        adapter.loadMoreEnd();
                    } else {
                        if (pageNum > 1) {
                            adapter.loadMoreComplete();
                        }
                    }
                } else {
                    // A failed page 1 just ends loading. A failed later page rolls the counter
                    // back, so the next load-more asks for the same page again.
                    if (pageNum == 1) {
                        adapter.loadMoreEnd();
                    } else {
                        VerbalTrickListFragment.this.pageNum--;
                        adapter.loadMoreFail();
                    }
                    // Code 1006 opens the permission dialog with the server's message; any other
                    // failure is only toasted, and an unparsable reply is not.
                    if(bean != null && bean.code == 1006){
                        showPermissionDialog(bean.message);
                    }else if (bean != null) {
                        ToastUtils.show(_mActivity, bean.message);
                    }
                }
            }
        }).error(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String error) {
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
                // Network errors follow the same page rule as failed replies, then show the error
                // text as a toast.
                if (pageNum == 1) {
                    adapter.loadMoreEnd();
                } else {
                    VerbalTrickListFragment.this.pageNum--;
                    adapter.loadMoreFail();
                }
                ToastUtils.show(_mActivity,  error);
            }
        }).build().execute();
    }
    /*
     * 从后台返回刷新数据
     * */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // 300 is the request code that showPermissionDialog gives PayFragment. With this result,
        // the permission flags and the list are fetched again.
        if (requestCode == 300 && resultCode == 200) {
            loadRightsSwitch();
        }
    }
    /*
     * 按关键字搜索
     */
    private void searchWords() {
        // An empty keyword is rejected with a toast and nothing is requested. Otherwise the list
        // is cleared, the category is dropped and page 1 is requested.
        if (!TextUtils.isEmpty(word)) {
            items.clear();
            adapter.notifyDataSetChanged();
            searchByWord = true;
            //展示搜索指定词汇的聊天记录
            loadWordList(1, word, categoryId);
            hideKeyboard();
        } else {
            ToastUtils.show(_mActivity, "请输入妹子说的话搜索聊天话术");
        }
    }
    /*
     * 判断是否弹出评分窗
     */
    private void promptRatingDialog(){
        // Stored in shared preferences with a default of false. The dialog's cancel callback sets
        // it to true once the store page is opened.
        Boolean rate_flag = (Boolean) SharedPrefs.get(getActivity(), AppConfig.RATED_FLAG, false);
        if (!rate_flag) {//未评分的流程如下
            try{
                InputDialog ratingDialog = new InputDialog(getActivity(), "小编制作不易，动动小手给个评价解锁话术", new InputDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String input) {

                    }

                    @Override
                    public void onCancel() {
                        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        SharedPrefs.put(getActivity(), AppConfig.RATED_FLAG, true);
                    }
                }, "");
                ratingDialog.setCancelText("去评价");
                ratingDialog.setConfirmText("取消");
                ratingDialog.setConfirmTextColor(R.color.text_blue);
                ratingDialog.setCancelTextColor(R.color.text_blue);
            }catch (Exception e){//Dialog加载异常时的处理
                searchWords();
            }
        }else {
            searchWords();
        }
    }
    /*
     * 添加下拉刷新事件
     * */
    private void initRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 with the current keyword and category, clearing the
                // rows before the request.
                pageNum = 1;
                items.clear();
                adapter.notifyDataSetChanged();
                loadWordList(pageNum, word, categoryId);
            }
        });
    }
    /*
     * 添加加载更多事件
     * */
    private void initLoadMore() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page counter advances before the request and is rolled back if the request
                // fails.
                pageNum++;
                loadWordList(pageNum, word, categoryId);
            }
        }, recyclerView);
    }
    /*
     *隐藏软键盘
     * */
    public void hideKeyboard() {
        // check if no view has focus:
        View view = getActivity().getCurrentFocus();
        // The keyboard can only be hidden through a focused view's window token. Nothing happens
        // if no view has focus, it has no token, or the input method is inactive.
        if (view != null) {
            if (view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /*
     *提示搜索权限弹框
     * */
    private void showPermissionDialog(String tips) {
        // Each call replaces the dialog field, so later callers that find it non-null reuse this
        // instance.
        dialog = new InputDialog(_mActivity, tips, new InputDialog.ConfirmListener() {
            @Override
            public void onConfirm(String input) {
                //跳开通页面
                _mActivity.start(OpenMemberFragment.newInstance());
            }

            @Override
            public void onCancel() {
                // Without a loaded package (its list failed or was not asked for) there is nothing to pay for.
                if (selectedMember != null) {
                    // The package id, its price as a string and its title are passed on. Request
                    // code 300 brings the result back to onFragmentResult.
                    startForResult(PayFragment.newInstance(selectedMember.id, "" +selectedMember.price, selectedMember.title, 3), 300);
                }
            }
        }, "");
        dialog.setConfirmTextColor(R.color.text_blue);
        dialog.setCancelTextColor(R.color.text_blue);
        dialog.setCancelText("永久搜索权限");
        dialog.setConfirmText("会员充值");
        // Without search permission and with the switch at "0", both purchase buttons are hidden
        // and the dialog only shows the tip.
        if(wordsSetting.equals("0") && switchValue.equals("0")){
            dialog.setButtonsVisibility(View.GONE);
        }
        dialog.setButtonsBold();
    }
}
