/*
 * Receives WeChat SDK results for login and sharing and turns them into toasts, manager callbacks
 * and the closing of this activity. onCreate and onNewIntent hand the intent to the shared API
 * from WeChatManager, which calls onReq or onResp. A successful login response carries a one-time
 * code, which fetchAccessToken exchanges over HTTP for an access token and openid that go to
 * WeChatManager's callbacks; cancellations and failures show a toast instead. Closing uses
 * overridePendingTransition(0, 0), so no closing animation plays.
 */
package com.lorvotra.lovechat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import wechat.WeChatManager;

import appcontext.AppContextHolder;

import http.HttpClient;

import callback.ErrorCallback;
import callback.OnCompleteListener;
import callback.SuccessCallback;

import toast.ToastUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WeChatManager.getInstance().getApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent(), so the new intent must be stored first, or the previous
        // result would be handled again.
        setIntent(intent);

        WeChatManager.getInstance().getApi().handleIntent(getIntent(), this);
    }

    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     */
    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are only logged; nothing is answered and the activity is not closed.
        Log.e("baseE-->", req + "");
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Dispatch goes by error code first and by request type second, so the same type is
        // handled differently for each outcome.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 成功
                switch (resp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        //登录
                        String code = ((SendAuth.Resp) resp).code;
                        // The query carries the app id and app secret from WeChatManager, the code
                        // and the authorization_code grant type. The activity stays open until the
                        // token request ends.
                        StringBuffer baseUrl = new StringBuffer();
                        baseUrl
                                .append("https://api.weixin.qq.com/sns/oauth2/access_token")
                                .append("?appid=")
                                .append(WeChatManager.appId)
                                .append("&secret=")
                                .append(WeChatManager.appSecret)
                                .append("&code=")
                                .append(code)
                                .append("&grant_type=")
                                .append("authorization_code");
                        String authUrl = baseUrl.toString();
                        fetchAccessToken(authUrl);
                        break;
                    // A successful share shows a toast and closes at once, with no server call.
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        //分享
                        ToastUtils.show(AppContextHolder.getContext(), "分享成功");
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                }
                // A successful response of any other type ends here without closing the activity.
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 取消
                switch (resp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        //登录
                        ToastUtils.show(AppContextHolder.getContext(), "登录取消");
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        //分享
                        Log.i("JavaUnity", "分享取消");
                        ToastUtils.show(AppContextHolder.getContext(), "分享取消");
                        finish();
                        overridePendingTransition(0, 0);
                        break;
                    // Cancelled responses of any other type close without a toast.
                    default:
                        finish();
                        overridePendingTransition(0, 0);
                }
                break;
            default:
                // 失败，如拒绝授权
                ToastUtils.show(AppContextHolder.getContext(), resp.getType() == ConstantsAPI.COMMAND_SENDAUTH ? "登录失败" : "分享失败");
                finish();
                overridePendingTransition(0, 0);
        }
    }

    /**
     * Runs the token request. The success callback parses the body as a JSON object; when it has
     * access_token, it reads that and openid and passes both to onAuthSuccess, and otherwise it
     * calls loginFailed, just as a request error does.
     */
    private void fetchAccessToken(String authUrl) {
        HttpClient.builder().url(authUrl)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String data) {
                        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
                        // An error body (an expired or used code) carries errcode and no token.
                        if (!jsonObject.has("access_token")) {
                            loginFailed();
                            return;
                        }
                        String access_token = jsonObject.get("access_token").getAsString();
                        String openid = jsonObject.get("openid").getAsString();
                        onAuthSuccess(WXEntryActivity.this, openid, access_token);
                    }
                })
                .error(new ErrorCallback() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        loginFailed();
                    }
                }).build().execute();
    }

    /**
     * Shared by the missing-token path and the request-error path.
     */
    private void loginFailed() {
        ToastUtils.show(AppContextHolder.getContext(), "登录失败");
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Static bridge that forwards to saveAuthInfo on the given activity.
     */
    public static void onAuthSuccess(WXEntryActivity wxEntryActivity, String openid, String access_token) {
        wxEntryActivity.saveAuthInfo(openid, access_token);
    }

    private void saveAuthInfo(String openid, String access_token) {
        // Listeners receive the openid and token before the activity closes.
        WeChatManager.getInstance().getCallbacks().notifyAuthSuccess(openid, access_token);
        finish();
        overridePendingTransition(0, 0);
    }

    private void sendShareRequest(String shareUrl) {
        HttpClient.builder().url(shareUrl)
                .context(this)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String data) {
                        notifyShareSuccess(WXEntryActivity.this, data);
                    }
                })
                .complete(new OnCompleteListener() {
                    @Override
                    public void onComplete() {
                    }
                })
                .error(new ErrorCallback() {
                    @Override
                    public void onError(int errorCode, String msg) {
                    }
                })
                .build()
                .execute();
    }

    /**
     * Static bridge that hands the response body to onShareResult, which passes it to the
     * manager's callbacks and then closes the activity.
     */
    public static void notifyShareSuccess(WXEntryActivity wxEntryActivity, String data) {
        wxEntryActivity.onShareResult(data);
    }

    private void onShareResult(String data) {
        WeChatManager.getInstance().getCallbacks().notifyResult(data);
        finish();
        overridePendingTransition(0, 0);

    }
}
