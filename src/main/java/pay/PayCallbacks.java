/*
 * Starts a WeChat payment for an order the server has created. pay() parses the order JSON into a
 * PayReq, registers its app id, stores this instance in the static callback and sends the request.
 * WeChat's answer later arrives through onSuccess or onError on that stored instance, which
 * forward it to the listener. Only the latest payment is held, so a second pay() replaces the
 * first one's callback.
 */
package pay;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat pay of an order the server made (a JSON object with appid, partnerid, prepayid, package,
 * noncestr, timestamp and sign). WXPayEntryActivity reports WeChat's answer through callback.
 */
public class PayCallbacks {

    /** The payment waiting for WeChat's answer. */
    public static PayCallbacks callback;

    private final Context context;
    private final String order;
    private final PayListener listener;

    public PayCallbacks(Context context, String order, PayListener listener) {
        this.context = context;
        this.order = order;
        this.listener = listener;
    }

    public void pay() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        // Without WeChat the listener hears the failure at once, and callback is left unchanged.
        if (!api.isWXAppInstalled()) {
            listener.onFailure("WeChat not installed");
            return;
        }
        // Each of the seven keys must be present: JsonObject.get returns null for a missing key,
        // and getAsString on it then throws.
        JsonObject o = JsonParser.parseString(order).getAsJsonObject();
        PayReq req = new PayReq();
        req.appId = o.get("appid").getAsString();
        req.partnerId = o.get("partnerid").getAsString();
        req.prepayId = o.get("prepayid").getAsString();
        req.packageValue = o.get("package").getAsString();
        req.nonceStr = o.get("noncestr").getAsString();
        req.timeStamp = o.get("timestamp").getAsString();
        req.sign = o.get("sign").getAsString();
        api.registerApp(req.appId);
        // Set before sendReq, so the answer has an instance to report to.
        callback = this;
        api.sendReq(req);
    }

    public void show() {
        pay();
    }

    public void onSuccess() {
        listener.onSuccess();
    }

    public void onError(String message) {
        listener.onFailure(message);
    }

    public interface PayListener {
        void onFailure(String message);

        void onSuccess();
    }
}
