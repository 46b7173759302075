package wechat;

import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import appcontext.AppContextHolder;

/**
 * WeChat sign-in and web-page sharing through the WeChat SDK. WXEntryActivity receives WeChat's
 * answers and reports the sign-in back through getCallbacks().
 */
public class WeChatManager {

    /** The app's WeChat registration (empty until set). */
    public static String appId = "";
    public static String appSecret = "";

    private static final WeChatManager INSTANCE = new WeChatManager();

    private IWXAPI api;
    private WechatLoginListener listener;

    public static WeChatManager getInstance() {
        return INSTANCE;
    }

    public IWXAPI getApi() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(AppContextHolder.getContext(), appId, true);
            api.registerApp(appId);
        }
        return api;
    }

    public WeChatManager setListener(WechatLoginListener listener) {
        this.listener = listener;
        return this;
    }

    public WeChatManager getCallbacks() {
        return this;
    }

    /**
     * Asks WeChat for a sign-in code; without WeChat installed the listener gets an error.
     */
    public void login() {
        if (!getApi().isWXAppInstalled()) {
            listener.onError("WeChat not installed");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        getApi().sendReq(req);
    }

    public void start() {
        login();
    }

    /**
     * Shares a link to a chat (scene 0) or to Moments (scene 1).
     */
    public void shareWebPage(String url, int scene) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = new WXMediaMessage(page);
        req.scene = scene;
        getApi().sendReq(req);
    }

    public void notifyAuthSuccess(String openId, String accessToken) {
        listener.onSuccess(openId, accessToken);
    }

    public void notifyResult(String data) {
        Log.i("WeChatManager", data);
    }
}
