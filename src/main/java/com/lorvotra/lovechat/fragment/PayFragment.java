/*
 * Shows an order's title and price, lets the user pick one of two payment types, and on the buy
 * button asks the server to create a payment for orderId, then hands the returned data to a
 * payment flow. payType starts at 1 and is switched by the two option rows. requestPayment reads
 * payType both when building the request and in the success callback to choose the flow: 1 goes
 * through PayCallbacks, and 2 runs the Alipay SDK on a worker thread whose raw result comes back
 * through handler. Either successful payment ends in showShareDialog, which sets fragment result
 * 200 and pops this fragment when the dialog is confirmed or cancelled. Without a saved token, the
 * user is sent to LoginFragment instead.
 */
package com.lorvotra.lovechat.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.IntentUtils;
import app.prefs.SharedPrefs;

import com.alipay.sdk.app.PayTask;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.DataStringBean;

import app.ui.InputDialog;

import pay.PayCallbacks;
import http.HttpClient;
import callback.SuccessCallback;

import parser.GsonParser;
import toast.ToastUtils;
import app.alipay.PayResult;
import config.AppConfig;

/**
 * Use the {@link PayFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PayFragment extends RainBowDelagate implements View.OnClickListener {

    /**
     * Filled in initViews from the arguments written by newInstance; orderId and orderType are
     * sent with the payment request, while price and title are only displayed.
     */
    public String orderId;
    public String price;
    public String title;
    public int orderType;

    /**
     * Selected payment type, 1 or 2. It is read when the request params are built and again in the
     * success callback to pick the flow, so both reads see the value current at that moment.
     */
    public int payType = 1;  //微信支付
    /**
     * what codes understood by handler; runAlipayPay posts MSG_PAY_RESULT with the SDK result
     * string in obj.
     */
    public static final int MSG_PAY_RESULT = 1;  //支付结果
    public static final int MSG_ERROR = 2;  //错误

    //控件
    public TextView courseTitle;
    public TextView orderPrice;
    public RelativeLayout wechatLayout;
    public ImageView wechatIcon;
    public ImageView wechatCheck;
    public RelativeLayout alipayLayout;
    public ImageView alipayIcon;
    public ImageView alipayCheck;
    public Button buyButton;

    public TextView payName;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_PAY_RESULT: {
                    /**
                     * 处理支付宝支付结果
                     */
                    PayResult payResult = new PayResult((String) msg.obj);
                    // PayResult parses the raw string returned by PayTask.pay, and only its
                    // resultStatus decides what happens next.
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Toast.makeText(_mActivity,"",Toast.LENGTH_SHORT).show();
                        showShareDialog();
                    } else {
                        // Status 8000 shows a still-confirming toast and does not open the dialog;
                        // any other non-9000 status only shows a short toast.
                        if (TextUtils.equals(resultInfo, "8000")) {
                            Toast.makeText(_mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(_mActivity,"", Toast.LENGTH_SHORT).show();
                        }
                    }
                } break;
                case MSG_ERROR: {
                    // obj is concatenated to a string, so a null or non-String payload still
                    // displays without a cast.
                    Toast.makeText(_mActivity, "" + msg.obj, Toast.LENGTH_SHORT).show();
                } break;
            }
        }
    };

    /**
     * 支付成功后显示引导对话框
     */
    private void showShareDialog() {
        // Dialog text is the stored PAY_SUCCESS_MESSAGE_KEY value when it is non-empty, otherwise
        // the LINK_WECHAT value followed by a fixed sentence. For example, an empty stored message
        // and a name "abc" give "abc，免费为你情感答疑。".
        final String name = (String) SharedPrefs.get(getActivity(), AppConfig.LINK_WECHAT, "");
        final String replyContent = name + "，免费为你情感答疑。";
        String result = (String) SharedPrefs.get(getActivity(), AppConfig.PAY_SUCCESS_MESSAGE_KEY, "");
        final String altResult = !TextUtils.isEmpty(result) ? result : replyContent;

        InputDialog dialog = new InputDialog(getActivity(), altResult, new InputDialog.ConfirmListener() {

            @Override
            public void onConfirm(String message) {
                // On confirm, the LINK_WECHAT value goes to the clipboard, not the dialog text,
                // and only then is openWeChat called.
                IntentUtils.copyToClipboard(name);
                ToastUtils.show(getActivity(), "");
                IntentUtils.openWeChat(getActivity());
                Bundle bundle = new Bundle();
                // Confirm and cancel both report result code 200 with an empty bundle and then
                // pop, so the caller gets the same result whichever way the dialog closes.
                setFragmentResult(200, bundle);
                pop();
            }

            @Override
            public void onCancel() {
                Bundle bundle = new Bundle();
                setFragmentResult(200, bundle);
                pop();
            }
        }, "");
        dialog.setConfirmText("");
        // The dialog's buttons are hidden and only its close control is made visible.
        dialog.setButtonsVisibility(View.GONE);
        dialog.setCloseVisibility(View.VISIBLE);
    }

    /**
     * 下单
     */
    private void requestPayment() {
        // Without a saved token, no request is made: a toast is shown and LoginFragment is started
        // instead.
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN_KEY, "");
        if (!TextUtils.isEmpty(token)) {
            // Posts orderId, payType, orderType and the pay_channel string resource to
            // payment/createPayment; only a success callback is registered on this request.
            HttpClient.builder().url("payment/createPayment")
                    .param("token", token)
                    .param("", orderId)
                    .param("payType", payType)
                    .param("orderType", orderType)
                    .param("channelName", getResources().getString(R.string.pay_channel))
                    .context(_mActivity)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String result) {
                            DataStringBean response = new GsonParser<DataStringBean>().parse(result, DataStringBean.class);
                            // On code 200, response.data carries what the chosen flow needs. It
                            // goes to PayCallbacks for payType 1, or to runAlipayPay as the order
                            // string for payType 2.
                            if(response != null && response.code == 200){
                                if(payType == 1) {
                                    // The listener's onFailure shows the given message, or a fixed
                                    // text when it is empty. onSuccess leads to the same dialog as
                                    // an Alipay status of 9000.
                                    PayCallbacks builder = new PayCallbacks(_mActivity, response.data, new PayCallbacks.PayListener() {
                                        @Override
                                        public void onFailure(String msg) {
                                            if (!TextUtils.isEmpty(msg)) {
                                                ToastUtils.show(_mActivity,msg, 500);
                                            } else {
                                                ToastUtils.show(_mActivity,"", 500);
                                            }
                                        }
                                        @Override
                                        public void onSuccess() {
                                            ToastUtils.show(_mActivity, "");
                                            showShareDialog();
                                        }
                                    });
                                    builder.show();
                                } else if (payType == 2) {
                                    //调用支付宝支付
                                    runAlipayPay(response.data);
                                }
                            } else {
                                // Any other code is passed to IntentUtils.onLogoutResult with this
                                // fragment, and then the server message is shown.
                                IntentUtils.onLogoutResult(PayFragment.this, response.code);
                                ToastUtils.show(_mActivity, response.message);
                            }
                        }
                    })
                    .build()
                    .execute();
        } else {
            ToastUtils.show(_mActivity, "");
            _mActivity.start(LoginFragment.newInstance());
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the row that is already selected does nothing. Otherwise the two check icons
        // swap and payType changes with them, so icon and payType always agree after a tap.
        switch (v.getId()) {
            case R.id.payorder_wechat_rl: {  //微信支付
                if(payType != 1){
                    wechatCheck.setImageResource(R.drawable.setting_select_red);
                    alipayCheck.setImageResource(R.drawable.setting_default_black);
                    payType = 1;
                }
            }
            break;
            case R.id.payorder_alipay_rl: {  //支付宝支付
                if(payType != 2) {
                    wechatCheck.setImageResource(R.drawable.setting_default_black);
                    alipayCheck.setImageResource(R.drawable.setting_select_red);
                    payType = 2;
                }
            }
            break;
            case R.id.bt_buy: {  //购买课程
                // Each tap on buy issues a createPayment request with the payType current at that
                // moment.
                requestPayment();
            }
            break;
        }
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_pay;
    }

    private void bindViews(View root) {
        courseTitle = root.findViewById(R.id.course_title);
        orderPrice = root.findViewById(R.id.order_price);
        wechatLayout = root.findViewById(R.id.payorder_wechat_rl);
        wechatIcon = root.findViewById(R.id.img_wechat);
        wechatCheck = root.findViewById(R.id.wx_iv);
        alipayLayout = root.findViewById(R.id.payorder_alipay_rl);
        alipayIcon = root.findViewById(R.id.img_alipay);
        alipayCheck = root.findViewById(R.id.zfb_iv);
        buyButton = root.findViewById(R.id.bt_buy);
        payName = root.findViewById(R.id.tv_pay_name);
    }

    /**
     * The argument keys written here are exactly the ones initViews reads back.
     */
    public static PayFragment newInstance(String orderId, String price, String title, int orderType) {
        PayFragment fragment = new PayFragment();
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        args.putString("price", price);
        args.putString("title", title);
        args.putInt("orderType", orderType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View content) {
        // bindViews must run first because every later line in this method uses the bound view
        // fields.
        bindViews(content);
        initTopBar(content, "");

        // getArguments() is used without a null check, which holds when the fragment is created
        // through newInstance.
        orderId = getArguments().getString("orderId");
        price = getArguments().getString("price");
        title = getArguments().getString("title");
        orderType = getArguments().getInt("orderType");

        courseTitle.setText(title);
        orderPrice.setText("" + price);

        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        // Only orderType 2 and 3 change payName; any other type keeps the layout's own text.
        switch (orderType){
            case 2: {
                payName.setText("");
            }
            break;
            case 3: {
                payName.setText("");
            }
            break;
        }
    }

    /**
     * PayTask.pay blocks until the SDK returns a result, so it runs on a new Thread, and the
     * result string is posted to handler as MSG_PAY_RESULT.
     */
    private void runAlipayPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(_mActivity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);
                // The worker thread only fills and sends a Message and touches no views; handler
                // does the UI work on its own thread.
                Message msg = new Message();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        new Thread(payRunnable).start();
    }

}
