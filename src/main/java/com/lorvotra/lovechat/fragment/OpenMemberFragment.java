/*
 * Shows a membership purchase screen: it loads the plan list from the server into a three-column
 * grid, lets the user pick a plan and a payment method, then creates an order and passes the
 * returned order data to a payment path. The click handlers set the shared fields selectedId and
 * payType, and createPayment reads them. The Alipay path runs on a worker thread and posts its raw
 * result back to messageHandler on the main thread. A successful payment, or a matching fragment
 * result, ends in showResultDialog, whose buttons close this fragment.
 */
package com.lorvotra.lovechat.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.IntentUtils;
import app.prefs.ScreenUtils;
import app.prefs.SharedPrefs;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.activity.WebActivity;
import com.lorvotra.lovechat.adapter.MemberTypeAdapter;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.DataStringBean;
import com.lorvotra.lovechat.model.MemberListBean;
import com.lorvotra.lovechat.widget.AutoLinkStyleTextView;
import com.lorvotra.lovechat.widget.MyRecyclerView;

import app.ui.GridSpacingDecoration;
import app.ui.InputDialog;

import http.HttpClient;

import pay.PayCallbacks;
import callback.SuccessCallback;
import parser.GsonParser;
import date.DateUtils;
import toast.ToastUtils;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import app.alipay.PayResult;

public class OpenMemberFragment extends RainBowDelagate implements View.OnClickListener {
    public LinearLayout contentLayout;
    public ImageView vipLogo;
    public MyRecyclerView recyclerView;

    public RelativeLayout alipayLayout;
    public ImageView alipayIcon;
    public ImageView alipayCheck;

    public RelativeLayout wechatLayout;
    public ImageView wechatIcon;
    public ImageView wechatCheck;
    public Button activationButton;
    public ImageView backButton;
    public TextView memberNumText;
    public TextView copyButton;
    public MemberTypeAdapter typeAdapter;
    /**
     * Id of the chosen plan. It stays null until the list loads or a grid item is tapped, and the
     * purchase button refuses to continue while it is empty.
     */
    public String selectedId;
    /**
     * This single list instance is given to the adapter, so loadMemberList replaces its contents
     * in place rather than assigning a new list.
     */
    public List<MemberListBean> memberList = new ArrayList<>();
    public static final int MSG_PAY_RESULT = 1;

    public static final int MSG_SHOW_TOAST = 2;

    /**
     * 支付方式，1是微信，2是支付宝
     */
    public int payType = 1;

    /**
     * Built with the no-argument constructor when the fragment is created, so it is bound to the
     * creating thread's looper (the main thread). That lets the worker thread in payWithAlipay
     * hand results over for toasts and dialogs.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    // msg.obj is the raw string returned by PayTask.pay; PayResult parses the
                    // status out of it.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(_mActivity, "", Toast.LENGTH_SHORT).show();
                        showResultDialog(2);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // A pending status shows a toast and closes the screen without the result
                        // dialog.
                        Toast.makeText(_mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        // 8000 表示正在处理中
                        pop();
                    } else {
                        Toast.makeText(_mActivity, "", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_SHOW_TOAST:
                    // String concatenation accepts any obj type; a null obj prints as the word
                    // null.
                    Toast.makeText(_mActivity, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    public CheckBox agreeCheckBox;
    public AutoLinkStyleTextView agreementText;

    /**
     * The bundle is empty; no arguments are read back anywhere in this class.
     */
    public static OpenMemberFragment newInstance() {
        Bundle bundle = new Bundle();
        OpenMemberFragment fragment = new OpenMemberFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Object getLayout() {
        return R.layout.fragment_open_member;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // The request is asynchronous, and its success callback uses typeAdapter. The adapter must
        // therefore be assigned before the response arrives.
        loadMemberList();
        bindAgreementViews(rootView);
        // This must run before bindClickListeners and the recyclerView setup, because both
        // dereference the fields it assigns.
        bindViews(rootView);
        bindClickListeners();
        typeAdapter = new MemberTypeAdapter(memberList);
        recyclerView.setAdapter(typeAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(_mActivity, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The column count passed here matches the grid's span count of 3.
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, 26, true));
        typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap moves the highlight and records that plan's id for createPayment.
                typeAdapter.setSelectedPosition(position);
                selectedId = typeAdapter.getData().get(position).id;
            }
        });

        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        // The banner height keeps a 2.90 width-to-height ratio. For example, a 1080 px wide screen
        // gives 1080 / 2.90 = 372.4, which truncates to 372 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, (int) (screenWidth / 2.90f));
        layoutParams.leftMargin = ScreenUtils.dp2px(getActivity(), 15);
        layoutParams.rightMargin = ScreenUtils.dp2px(getActivity(), 15);
        layoutParams.topMargin = ScreenUtils.dp2px(getActivity(), 66);
        vipLogo.setLayoutParams(layoutParams);

        // 每天生成一次展示用的用户数
        int memberNum = (int) SharedPrefs.get(_mActivity, DateUtils.format("yyyy-MM-dd") + "member", 0);
        // The preference key is today's date plus "member", so each day starts with a missing key
        // that reads as the default 0. Math.random() in [0,1) maps to [100000, 200000), and
        // truncation gives 100000 to 199999; for example, 0.42 gives 142000. The value is stored
        // so that it stays the same for the rest of the day.
        if (memberNum == 0){
             memberNum = (int) (Math.random() * 100000 + 100000);
            SharedPrefs.put(_mActivity, DateUtils.format("yyyy-MM-dd") + "member", memberNum);
        }
        // The count is wrapped in a font colour tag, and Html.fromHtml turns that tag into styled
        // text.
        StringBuffer buffer = new StringBuffer("恋爱聊天术已为").append("<font color='#FF3D63'>").append(memberNum).append("</font>").append("位用户解决烦恼，轻松聊到女朋友");
        memberNumText.setText(Html.fromHtml(buffer.toString()));
    }

    private void bindAgreementViews(@NonNull View rootView) {
        agreementText = rootView.findViewById(R.id.tv_agree);
        agreeCheckBox = rootView.findViewById(R.id.cb);
        agreementText.highlightLinks();
        // Every link in the agreement text opens the same page; the pos argument is ignored.
        agreementText.setOnClickCallBack(new AutoLinkStyleTextView.OnLinkClickListener() {
            @Override
            public void onLinkClick(int pos) {
                    WebActivity.start(OpenMemberFragment.this.getActivity(), "https://service.example/agreement", "");
            }
        });
    }

    private void loadMemberList() {
        HttpClient.builder().url("rights/list").success(new SuccessCallback() {
            @Override
            public void onSuccess(String response) {
                MemberListBean baseBean = new GsonParser<MemberListBean>().parse(response, MemberListBean.class);
                // Only code 200 is accepted. Any other code, or an unparsable body, leaves the
                // list and selection untouched with no message.
                if (baseBean != null && baseBean.code == 200) {
                    // Removing the list from itself empties it before the new plans are added. The
                    // first plan then becomes the default selection, and the adapter's selection
                    // state is re-initialised before the redraw.
                    memberList.removeAll(memberList);
                    memberList.addAll(baseBean.data);
                    if (memberList.size() > 0){
                        selectedId = memberList.get(0).id;
                    }
                    typeAdapter.initSelectedStates();
                    typeAdapter.notifyDataSetChanged();
                }
            }
        }).build().get();
    }

    private void bindViews(@NonNull View rootView) {
        contentLayout = rootView.findViewById(R.id.lt_content);
        vipLogo = rootView.findViewById(R.id.img_vip_logo);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        alipayLayout = rootView.findViewById(R.id.payorder_alipay_rl);
        alipayIcon = rootView.findViewById(R.id.img_alipay);
        alipayCheck = rootView.findViewById(R.id.zfb_iv);
        wechatLayout = rootView.findViewById(R.id.payorder_wechat_rl);
        wechatIcon = rootView.findViewById(R.id.img_wechat);
        wechatCheck = rootView.findViewById(R.id.wx_iv);
        activationButton = rootView.findViewById(R.id.bt_activation_code);
        memberNumText = rootView.findViewById(R.id.tv_open_member_num);
        copyButton = rootView.findViewById(R.id.tv_copy);
        backButton = rootView.findViewById(R.id.img_back);
    }

    /**
     * Every listener is this fragment, so all taps are routed through onClick by view id.
     */
    private void bindClickListeners() {
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        activationButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payorder_wechat_rl:
                // Acts as a two-way radio choice: the check icons and payType change only when the
                // user switches method.
                if (payType != 1) {
                    wechatCheck.setImageResource(R.drawable.setting_select_red);
                    alipayCheck.setImageResource(R.drawable.setting_default_black);
                    payType = 1;
                }
                break;
            case R.id.payorder_alipay_rl:
                if (payType != 2) {
                    wechatCheck.setImageResource(R.drawable.setting_default_black);
                    alipayCheck.setImageResource(R.drawable.setting_select_red);
                    payType = 2;
                }
                break;
            case R.id.bt_activation_code:
                // The plan is checked before the agreement box, so a missing plan is reported
                // first.
                if (!TextUtils.isEmpty(selectedId)){
                    if (agreeCheckBox.isChecked()){
                        createPayment();
                    } else {
                        ToastUtils.show(_mActivity, "请同意会员协议");
                    }
                } else {
                    ToastUtils.show(_mActivity, "请选择会员权益");
                }
                break;
            case R.id.img_back:
                pop();
                break;
            case R.id.tv_copy:
                InputDialog copyDialog = new InputDialog(_mActivity, "", new InputDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String input) {
                        IntentUtils.copyToClipboard("");
                        ToastUtils.show(_mActivity, "");
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "");
                copyDialog.show("");
                break;
        }
    }

    private void createPayment() {
        // Without a stored token no request is sent, and the user is sent to the login screen
        // instead.
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.TOKEN, "");
        if (!TextUtils.isEmpty(token)) {
            // selectedId and payType are read when the request is built. The response's data
            // string is the order payload that the payment step consumes.
            HttpClient.builder().url("payment/createPayment")
                    .param("token", token)
                    .param("", selectedId)
                    .param("payType", payType) /*付款类型(1 wx, 2 zfb)*/
                    .param("orderType", 1)
                    .param("channelName", getResources().getString(R.string.umeng_channel))
                    .context(_mActivity)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String response) {
                            DataStringBean baseBean = new GsonParser<DataStringBean>().parse(response, DataStringBean.class);
                            if (baseBean != null && baseBean.code == 200) {
                                // payType is read again when the response arrives, so the method
                                // selected at that moment picks the payment path.
                                if (payType == 1) {
                                    new PayCallbacks(_mActivity, baseBean.data, new PayCallbacks.PayListener() {
                                        @Override
                                        public void onFailure(String message) {
                                            if (!TextUtils.isEmpty(message)) {
                                                // The third argument is passed through to ToastUtils
                                                // as a 500 duration.
                                                ToastUtils.show(_mActivity, message, 500);
                                            } else {
                                                ToastUtils.show(_mActivity, "", 500);
                                            }
                                        }

                                        @Override
                                        public void onSuccess() {
                                            ToastUtils.show(_mActivity, "");
                                            showResultDialog(2);
                                        }
                                    }).pay();
                                } else if (payType == 2) {
                                    payWithAlipay(baseBean.data);
                                }
                            } else if (baseBean != null) {
                                // A parsed non-200 response is passed to
                                // IntentUtils.onLogoutResult with its code, and the server message
                                // is then shown. A null parse result does nothing.
                                IntentUtils.onLogoutResult(OpenMemberFragment.this, baseBean.code);
                                ToastUtils.show(_mActivity, baseBean.message);
                            }
                        }
                    }).build().execute();

        } else {
            ToastUtils.show(_mActivity, "");
            _mActivity.start(LoginFragment.newInstance());
        }
    }

    /**
     * PayTask.pay blocks until the payment finishes, so it runs on a new thread rather than the
     * main thread. The true argument asks the SDK to show its loading indicator.
     */
    private void payWithAlipay(final String orderInfo) {

       final Runnable payRunnable = new Runnable() {
           @Override
           public void run() {
               // 构造PayTask 对象
               PayTask alipay = new PayTask(_mActivity);
               // 调用支付接口，获取支付结果
               String result = alipay.pay(orderInfo, true);
               // Views must not be touched from this worker thread, so the result goes to
               // messageHandler as a MSG_PAY_RESULT message.
               Message msg = new Message();
               msg.what = MSG_PAY_RESULT;
               msg.obj = result;
               messageHandler.sendMessage(msg);
           }
       } ;
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * result selects the title: 1 gives the activation title and 2 the purchase title; any other
     * value leaves the title visible but unset. A stored PAY_SUCCESS_MESSAGE_KEY text replaces the
     * default content built from LINK_WECHAT.
     */
    private void showResultDialog(int result) {
        String copyText = (String) SharedPrefs.get(getActivity(), AppConfig.LINK_WECHAT, "");
        String content = copyText + "，免费为你情感答疑。";
        String wechatBody = (String) SharedPrefs.get(getActivity(), AppConfig.PAY_SUCCESS_MESSAGE_KEY, "");
        if (!TextUtils.isEmpty(wechatBody)){
            content = wechatBody;
        }
        InputDialog dialog = new InputDialog(getActivity(), content, new InputDialog.ConfirmListener() {

            @Override
            public void onConfirm(String input) {
                // Only the LINK_WECHAT value is copied, even when the dialog shows the overriding
                // message. WeChat is then opened and the screen closes.
                IntentUtils.copyToClipboard(copyText);
                IntentUtils.openWeChat(getActivity());
                ToastUtils.show(getActivity(), "");
                pop();
            }

            @Override
            public void onCancel() {
                // Cancelling also closes the screen, so either dialog outcome leaves this
                // fragment.
                pop();
            }
        }, "");
        dialog.show("");
            dialog.setCancelVisibility(View.GONE);
            dialog.setTitleVisibility(View.VISIBLE);
        if (result == 1) {
            dialog.setTitle("会员激活成功");
        } else if (result == 2) {
            dialog.setTitle("会员开通成功");
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only this exact pair of codes from a child fragment triggers the dialog, using the
        // activation variant.
        if (requestCode == 100 && resultCode == 200){
            showResultDialog(1);
        }
    }
}
