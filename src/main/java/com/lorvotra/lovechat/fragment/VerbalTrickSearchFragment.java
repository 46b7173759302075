/*
 * Chat phrase search screen whose search button works only when the server grants search rights.
 * initViews wires the button and calls fetchWordsSwitch. That call stores the "words" and "switch"
 * flags from the response's data object. When words is "0" and switch is "1", it also loads the
 * purchasable product list and keeps the first entry. A click searches only when wordsStatus is
 * not "0"; otherwise it shows a dialog offering membership or, when the switch allows it, a
 * one-off purchase of the stored product.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callback.SuccessCallback;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.MemberListBean;

import config.AppConfig;

import app.ui.InputDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import http.HttpClient;

import parser.GsonParser;

import toast.ToastUtils;

import app.prefs.SharedPrefs;

public class VerbalTrickSearchFragment extends RainBowDelagate {
    public TextView searchButton;
    public EditText searchInput;
    /**
     * Static, so the value is shared by every instance of this class; the click handler only opens
     * the result list while it is true.
     */
    public static boolean searchEnabled = true;
    /**
     * Both flags start as "0", so search stays locked until fetchWordsSwitch has stored the server
     * values.
     */
    public String switchStatus = "0";
    public String wordsStatus = "0";
    public InputDialog permissionDialog = null;
    /**
     * First entry of rights/words/list, loaded only when words is "0" and switch is "1"; the
     * dialog's purchase button reads its id, price and title.
     */
    public MemberListBean memberProduct;

    public static VerbalTrickSearchFragment newInstance() {
        Bundle args = new Bundle();
        VerbalTrickSearchFragment fragment = new VerbalTrickSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_verbal_trick_search;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initTopBar(rootView, "话术搜索");
        searchButton = rootView.findViewById(R.id.tv_search);
        searchInput = rootView.findViewById(R.id.et_search);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any value other than "0" unlocks search, including values the server may add
                // later.
                if (!wordsStatus.equals("0")) {//权限才可搜索
                    if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                        if (searchEnabled) {
                            // The emptiness check trims, but the untrimmed text is passed on, e.g.
                            // "  hi " is searched as "  hi "; the input is then cleared for the
                            // next query.
                            _mActivity.start(VerbalTrickListFragment.newInstance(searchInput.getText().toString(), null, ""));
                            searchInput.setText("");
                        }
                    } else {
                        ToastUtils.show(_mActivity, "请输入妹子说的话搜索聊天话术");
                    }
                } else {
                    // The dialog is built once and reused, so the purchase button visibility
                    // decided at creation stays the same on later shows.
                    if (permissionDialog != null) {
                        permissionDialog.reshow();
                    } else {
                        showPermissionDialog();
                    }
                }

            }
        });

        fetchWordsSwitch();
    }

    private void fetchWordsSwitch() {
        final String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
        HttpClient.builder().url("rights/words/switch")
                .param("token", token)
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject dataObject = jsonParser.parse(response).getAsJsonObject().getAsJsonObject("data");
                        // getAsString turns a numeric 0 and a string "0" into the same "0", so
                        // both compare equal in the checks below.
                        wordsStatus = dataObject.get("words").getAsString();
                        switchStatus = dataObject.get("switch").getAsString();
                        // The product is needed only when the user lacks rights and purchases are
                        // switched on.
                        if (wordsStatus.equals("0") && switchStatus.equals("1")) {
                            fetchMemberList();
                        }
                    }
                }).build().execute();
    }

    private void fetchMemberList() {
        // Sent without a token and through get() rather than execute(); the result is kept only
        // for code 200 and a non-empty data list.
        HttpClient.builder().url("rights/words/list")
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        GsonParser<MemberListBean> gsonParser = new GsonParser<>();
                        MemberListBean memberListBean = gsonParser.parse(response, MemberListBean.class);
                        if (memberListBean != null && memberListBean.code == 200) {
                            if (memberListBean.data != null && memberListBean.data.size() > 0) {
                                memberProduct = memberListBean.data.get(0);
                            }

                        }
                    }
                }).build().get();
    }

    private void showPermissionDialog() {
        String warnString="开通会员或者永久搜索权限即可使用";
        permissionDialog = new InputDialog(_mActivity, warnString, new InputDialog.ConfirmListener() {
            @Override
            public void onConfirm(String content) {
                _mActivity.start(OpenMemberFragment.newInstance());
            }

            @Override
            public void onCancel() {
                // Request code 300 is the one onFragmentResult watches; the price is turned into a
                // string by concatenation, and 3 is the product type passed to PayFragment.
                VerbalTrickSearchFragment.this.startForResult(PayFragment.newInstance(memberProduct.id, memberProduct.price + "", memberProduct.title, 3), 300);
            }
        }, "");

        permissionDialog.setCancelTextColor(R.color.text_blue);
        permissionDialog.setConfirmTextColor(R.color.text_blue);
        permissionDialog.setCancelText("永久搜索权限");
        permissionDialog.setConfirmText("会员充值");
        // With switch "0" the purchase button is hidden, leaving only the membership option.
        if (wordsStatus.equals("0") && switchStatus.equals("0")) {
            permissionDialog.setCancelVisibility(View.GONE);
        }
        permissionDialog.show();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // A result of 200 for request 300 reloads the rights, so a purchase unlocks search without
        // reopening the page.
        if (requestCode == 300 && resultCode == 200) {
            fetchWordsSwitch();
        }
    }
}
