/*
 * Receives WeChat Pay results, reports them through the static PayCallbacks.callback and then
 * closes. Unlike the login activity, it builds its own IWXAPI from WeChatManager.appId in onCreate
 * and reuses it for later intents.
 */
package com.lorvotra.lovechat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import wechat.WeChatManager;

import pay.PayCallbacks;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String TAG = "WXPayEntryActivity";

    /**
     * Created in onCreate, which runs before onNewIntent for an instance, so it is already set
     * when onNewIntent uses it.
     */
    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, WeChatManager.appId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp base) {
        Log.e(TAG, "onPayFinish, errCode = " + base.errCode + "   " + base.errStr);

        // Only a pay response with errCode 0 counts as success; any other code, and any response
        // of another type, reports errStr as an error. PayCallbacks.callback must be assigned
        // before a result arrives, since each path calls it and then finishes.
        if (base.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            //支付回调结果
            if (base.errCode == 0) {
                PayCallbacks.callback.onSuccess();
                finish();
            } else {
                PayCallbacks.callback.onError(base.errStr);
                finish();
            }
        } else {
            PayCallbacks.callback.onError(base.errStr);
            finish();
        }
    }


}
