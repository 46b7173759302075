// Billing stand-in for Alipay's PayTask (com.alipay.sdk.app): there is no pay service here, so every payment answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Always fails (4000) and never pays (9000), in the SDK's result-string form. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={4000};result={};memo={}";
    }
}
