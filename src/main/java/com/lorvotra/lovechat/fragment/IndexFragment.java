/*
 * Builds a home screen list from the "index" request and sends taps on its rows, banners and
 * categories to other screens. The `items` list is shared with the adapter: `fetchHomePage`
 * appends typed rows to it and then notifies the adapter. `fetchWordsSwitch` fills the `words` and
 * `switchFlag` strings. It calls `loadMemberList` when `words` is "0" and `switchFlag` is "1", and
 * that call fills `memberInfo`. A fragment result with request code 300 and result code 200 reruns
 * the switch query. The payment screen is opened with request code 300.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.prefs.SharedPrefs;

import app.ui.AppUpdater;
import app.ui.InputDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.adapter.VerbalTrickAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.BannerBean;
import com.lorvotra.lovechat.model.BaseBean;
import com.lorvotra.lovechat.model.GenericsBaseBean;
import com.lorvotra.lovechat.model.HomePageBean;
import com.lorvotra.lovechat.model.MemberListBean;
import com.lorvotra.lovechat.model.VerbalTrickItemBean;
import com.lorvotra.lovechat.video.PLVideoViewActivity;

import com.lorvotra.lovechat.R;

import http.HttpClient;

import java.util.ArrayList;
import java.util.List;

import callback.ErrorCallback;
import callback.SuccessCallback;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import appinfo.AppUtil;
import parser.GsonParser;
import toast.ToastUtils;
import config.AppConfig;

/**
 * Registered as the adapter's listener in `initViews`, so the adapter calls `onCategoryChildClick`
 * and `onBannerClick` on this fragment.
 */
public class IndexFragment extends RainBowDelagate implements VerbalTrickAdapter.OnVerbalTrickClickListener {

    /**
     * Static, so one value is shared by every instance. When true, a category tap opens its list;
     * when false, it shows the activation dialog.
     */
    public static boolean listMode = true;
    /**
     * The same instance is handed to the adapter, so rows appended here show up after
     * `notifyDataSetChanged`.
     */
    public List<VerbalTrickItemBean> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public VerbalTrickAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Both hold "0" until the switch response sets them. They are compared as strings to "0" and
     * "1".
     */
    public String switchFlag = "0", words = "0";
    /**
     * Null until `loadMemberList` gets a code 200 reply with a non-empty list; it then holds the
     * first element.
     */
    public MemberListBean memberInfo;

    public InputDialog dialog = null;

    /**
     * Returns a fragment with an empty arguments `Bundle`.
     */
    public static IndexFragment newInstance() {
        Bundle bundle = new Bundle();
        IndexFragment fragment = new IndexFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Object getLayout() {
        // The layout resource id, returned boxed as an `Object`.
        return R.layout.fragment_verbal_trick;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View view) {
        initTopBar(view, "");
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.verbal_refresh);
        // Disabled, so the pull-to-refresh gesture does not trigger anything.
        refreshLayout.setEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Built with the fragment's own `items` list rather than a copy of it.
        adapter = new VerbalTrickAdapter(_mActivity,items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Issued after the adapter is attached, because the success callback calls
        // `adapter.notifyDataSetChanged`.
        fetchHomePage();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Dispatches on the tapped child's view id; `position` is not used. For example,
                // `lt_wallpaper` opens `ExhibitionFragment` with 2 and `lt_show` with 1.
                switch (view.getId()){
                    case R.id.search_contain:
                        _mActivity.start(VerbalTrickRankingList.newInstance());
                        break;
                    case R.id.lt_wallpaper:
                        _mActivity.start(ExhibitionFragment.newInstance(2));
                        break;
                    case R.id.lt_show:
                        _mActivity.start(ExhibitionFragment.newInstance(1));
                        break;
                    case R.id.lt_love_headpic:
                        _mActivity.start(CoupleAvatarFragment.newInstance());
                        break;
                    case R.id.lt_book:
                        WebViewFragment frag = WebViewFragment.newInstance("", AppConfig.baseUrl + "api/confession/detailPage", "表白套路", 1);
                        _mActivity.start(frag);
                        // Called after `start`, on the same `WebViewFragment` instance.
                        frag.setShareVisible(true);
                        break;
                    case R.id.lt_activation_code:
                        // An empty token is treated as not logged in, so the login screen opens
                        // instead of the activation screen.
                        String tokenValue = (String) SharedPrefs.get(_mActivity, AppConfig.tokenKey, "");
                        if(TextUtils.isEmpty(tokenValue)){
                            _mActivity.start(LoginFragment.newInstance());
                            return;
                        }
                        _mActivity.start(ActivationCodeFragment.newInstance());
                        break;
                }
            }
        });
        // The switch query runs after the home page request is issued, and it runs again when a
        // result with request code 300 comes back.
        fetchWordsSwitch();
    }

    //获取首页详情
    private void fetchHomePage() {
        // The token defaults to an empty string and is sent even when empty.
        String tokenValue = (String) SharedPrefs.get(_mActivity, AppConfig.tokenKey, "");
        HttpClient.builder().url("index").param("version",AppUtil.getVersionName(_mActivity))
                .param("token",tokenValue).param("equipmentType",2).success(new SuccessCallback() {
            @Override
            public void onSuccess(String response) {
                // The raw response is cached under `indexResponseKey` before it is parsed, so it
                // is stored even if parsing fails.
                SharedPrefs.put(getActivity(), AppConfig.indexResponseKey, response);
                Log.e("index_response",response);
                HomePageBean homePageBean = new GsonParser<HomePageBean>().parse(response, HomePageBean.class);
                // Rows are appended in a fixed order: banner row (type 1), a type 4 row, a type 2
                // row, then one type 3 row per category. The list is only appended to and never
                // cleared, so each successful call adds a full set of rows; a reply without data
                // adds none.
                if (homePageBean != null && homePageBean.code== 200 && homePageBean.data != null){
                    VerbalTrickItemBean item = new VerbalTrickItemBean();
                    item.ViewType = VerbalTrickItemBean.BANNER;
                    item.bannerList = homePageBean.data.wordInfo.banners;
                    items.add(item);

                    VerbalTrickItemBean optionsItem = new VerbalTrickItemBean();
                    optionsItem.ViewType = VerbalTrickItemBean.OPTIONS_ITEM;
                    items.add(optionsItem);

                    VerbalTrickItemBean searchItem = new VerbalTrickItemBean();
                    searchItem.ViewType = VerbalTrickItemBean.SEARCH_ITEM;
                    items.add(searchItem);

                    // One type 3 row per category. With three categories, a successful call
                    // appends six rows: banner, options, search and three category rows.
                    for (int i = 0; i < homePageBean.data.wordInfo.categorys.size(); i++) {
                        VerbalTrickItemBean categoryItem = new VerbalTrickItemBean();
                        categoryItem.ViewType = VerbalTrickItemBean.LIST_ITEM;
                        categoryItem.verbalTrickCategorys = homePageBean.data.wordInfo.categorys.get(i);
                        items.add(categoryItem);
                    }

                    // A single notify after all rows are appended.
                    adapter.notifyDataSetChanged();

                    // The update check runs only when the reply carries version data. It passes
                    // `false` as the second argument.
                    if(homePageBean.data.version != null)
                        AppUpdater.init(_mActivity, false, homePageBean.data.version);
                }
            }
        }).error(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                // Failures are logged and the message is shown as a toast; `items` is left as it
                // was.
                Log.e("index_response",msg);
                ToastUtils.show(_mActivity,msg);
            }
        }).build().execute();
    }

    //查询当前用户的表白套路的开关和会员情况
    private void fetchWordsSwitch() {
        String tokenValue = (String) SharedPrefs.get(_mActivity, AppConfig.tokenKey, "");
        HttpClient.builder().url("rights/words/switch")
                .param("token",tokenValue).context(this._mActivity).success(new SuccessCallback() {
            @Override
            public void onSuccess(String response) {
                // Gson's `JsonParser` reads the whole body and takes its "data" object. A reply
                // without that object gives null, which the check below catches.
                JsonObject data = new JsonParser().parse(response).getAsJsonObject().getAsJsonObject("data");
                // Both flags are read as strings and compared to "0" and "1". Until this response
                // arrives they keep their "0" defaults; an answer lacking a flag leaves both.
                if(data == null || !data.has("words") || !data.has("switch")) return;
                words = data.get("words").getAsString();
                switchFlag = data.get("switch").getAsString();
                // Only words "0" with switch "1" loads the member list. Words "0" with switch "0",
                // for example, loads nothing.
                if(words.equals("0") && switchFlag.equals("1")){
                    loadMemberList();
                }
            }
        }).build().execute();
    }

    private void loadMemberList(){
        // Sent with `get()` and without a token, unlike the other requests here, which use
        // `execute()`.
        HttpClient.builder().url("rights/words/list")
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        GenericsBaseBean<MemberListBean> memberListBean = new GsonParser<MemberListBean>().parse(response, MemberListBean.class);
                        if (memberListBean != null && memberListBean.code == 200) {
                            List<MemberListBean> list = memberListBean.data;
                            if(list != null && list.size() > 0){
                                // Only the first entry is kept, even when the list has several.
                                memberInfo = memberListBean.data.get(0);
                            }
                        }
                    }
                })
        .build().get();
    }

    @Override
    public void onCategoryChildClick(View v, int groupPosition,String typeId,String typeTitle) {
        // The choice rests on the static `listMode` flag.
        if(listMode){
            _mActivity.start(VerbalTrickListFragment.newInstance(null,typeId,typeTitle));
        }else {
            showActivationDialog();
        }
    }

    @Override
    public void onBannerClick(int position, BannerBean banner) {
        // The banner's `type` selects the target and `value` is its id: 0 opens an article page at
        // `articleBaseUrl` plus the id, 1 plays the video, and 2 opens course details. Any other
        // type does nothing.
        int type = banner.type;
        String id = banner.value;
        if (type == 0) {
            _mActivity.start(WebViewFragment.newInstance(id, AppConfig.articleBaseUrl + id, "文章详情",2));
        } else if (type == 1){
            PLVideoViewActivity.start(getActivity(),banner.value);
        } else if (type == 2) {
            _mActivity.start(VideoCourseDetailFragment.newInstance("课程详情",id));
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // The superclass handler runs before the request-code check.
        super.onFragmentResult(requestCode, resultCode, data);
        // Only request code 300 with result 200 refreshes the switch and membership state. Other
        // results are ignored.
        if(requestCode == 300 && resultCode == 200){
            fetchWordsSwitch();//更新会员信息
        }
    }

    public void showActivationDialog(){
        // The cancel callback is empty, so cancelling only closes the dialog.
        new InputDialog(_mActivity, "请关注xxx公众号领取激活码", new InputDialog.ConfirmListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(String content) {
                // Empty input sends no request.
                if(TextUtils.isEmpty(content)) return;
                activateCode(content);
            }
        }, "请输入激活码");
    }

    private void showMemberDialog() {
        // The cancel button, relabelled below, opens payment for `memberInfo` with request code
        // 300. The confirm button opens the member screen.
        dialog = new InputDialog(_mActivity, "开通会员或者永久搜索权限即可使用", new InputDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                // The price is turned into a string by concatenation. Request code 300 is the one
                // `onFragmentResult` watches for.
                startForResult(PayFragment.newInstance(memberInfo.id,memberInfo.price + "",memberInfo.title,3), 300);
            }
            @Override
            public void onConfirm(String content) {
                _mActivity.start(OpenMemberFragment.newInstance());
            }
        }, "");
        dialog.setConfirmTextColor(R.color.text_blue);
        dialog.setCancelTextColor(R.color.text_blue);
        dialog.setCancelText("永久搜索权限");
        dialog.setConfirmText("会员充值");

        // When both flags are "0", the two buttons are hidden.
        if(words.equals("0") && switchFlag.equals("0")){
            dialog.setButtonsVisibility(View.GONE);
        }

        dialog.setButtonsBold();
    }

    //检测用户套路状态
    private void checkWordStatus(){
        String tokenValue = (String) SharedPrefs.get(_mActivity,AppConfig.tokenKey,"");
        // Sends only the token to "word/check" and parses the reply into a `BaseBean`.
        HttpClient.builder().url("word/check").param("token",tokenValue)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        BaseBean baseBean = new GsonParser<BaseBean>().parse(response, BaseBean.class);
                        if(baseBean != null ){
                            int code = baseBean.code;
                        }
                    }
                }).build().execute();
    }

    private void activateCode(String code){
        String tokenValue = (String) SharedPrefs.get(_mActivity,AppConfig.tokenKey,"");
        // Uses the same "word/check" endpoint as `checkWordStatus`, with the entered code added as
        // a parameter.
        HttpClient.builder().url("word/check").param("token",tokenValue).param("code",code)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        BaseBean baseBean = new GsonParser<BaseBean>().parse(response, BaseBean.class);
                        // Code 200 shows a success toast. Any other parsed code shows the server's
                        // message, and an unparsable reply shows nothing.
                        if(baseBean != null && baseBean.code == 200){
                            ToastUtils.show(_mActivity,"激活成功");
                        } else if (baseBean != null) {
                            ToastUtils.show(_mActivity,baseBean.message);
                        }
                    }
                }).build().execute();
    }
}
