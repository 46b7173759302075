/*
 * Redeems an activation code typed by the user. A click trims the input and rejects it if empty.
 * Otherwise a request to "activationCode" carries the stored login token and the code. A reply
 * with code 200 reports success, passes result 200 back through the fragment result mechanism and
 * closes the page. Any other parsed reply shows the server's message. With no stored token, the
 * user is sent to the login page instead of making the request.
 */
package com.lorvotra.lovechat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import callback.ErrorCallback;
import callback.OnCompleteListener;
import callback.SuccessCallback;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.DataStringBean;

import config.AppConfig;
import http.HttpClient;
import parser.GsonParser;
import toast.ToastUtils;
import app.prefs.SharedPrefs;

/**
 * 描述:激活码兑换
 */
public class ActivationCodeFragment extends RainBowDelagate {

    /**
     * Both views are assigned in initViews and only used from the click listener set up there.
     */
    public Button button;
    public EditText editText;

    public static ActivationCodeFragment newInstance() {

        Bundle args = new Bundle();

        ActivationCodeFragment fragment = new ActivationCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_activation_code;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initTopBar(rootView, "激活码兑换");
        button = rootView.findViewById(R.id.bt_activation_code);
        editText = rootView.findViewById(R.id.et_input);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes input such as three spaces count as empty, so it shows the prompt
                // instead of sending a blank code.
                String code = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    redeemActivationCode(code);
                } else {
                    ToastUtils.show(ActivationCodeFragment.this._mActivity, "请输入激活码！");
                }
            }
        });
    }

    private void redeemActivationCode(String code) {
        // An empty string is the default when no token is stored, and it takes the login branch
        // below.
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN, "");
        if (!TextUtils.isEmpty(token)) {
            HttpClient.builder()
                    .url("activationCode")
                    .param("token", token)
                    .param("code", code)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String responseBody) {
                            DataStringBean bean = new GsonParser<DataStringBean>().parse(responseBody, DataStringBean.class);
                            // A body that cannot be parsed gives a null bean, and then nothing is
                            // shown.
                            if (bean != null && bean.code==200) {
                                ToastUtils.show(ActivationCodeFragment.this._mActivity, "激活成功！");
                                // The Fragmentation library delivers code 200 to a fragment that
                                // started this page for a result. It must be set before pop so it
                                // is in place when this page leaves.
                                ActivationCodeFragment.this.setFragmentResult(200,null);
                                pop();
                            }else if (bean != null) {
                                ToastUtils.show(ActivationCodeFragment.this._mActivity, bean.message);
                            }
                        }
                    })
                    .failure(new OnCompleteListener() {
                        @Override
                        public void onFailure() {
                            // The failure path shows a fixed text and leaves the page open so the
                            // user can retry.
                            ToastUtils.show(ActivationCodeFragment.this._mActivity, "onFailure");
                        }
                    })
                    .error(new ErrorCallback() {
                        @Override
                        public void onError(int code, String message) {
                            // Server-side errors show the message that HttpClient passes in.
                            ToastUtils.show(ActivationCodeFragment.this._mActivity, message);
                        }
                    })
                    .build()
                    .execute();
        } else {
            ToastUtils.show(_mActivity, "请先登录");
            // Login is pushed on the activity's stack, so this page stays beneath it. After
            // logging in, the user returns here and must tap again.
            _mActivity.start(LoginFragment.newInstance());
        }
    }
}
