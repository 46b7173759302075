/*
 * Renders the user's profile tab: it binds views from fragment_my, prepares a circular avatar
 * style, and routes every tappable row through one onClick switch. Each time the fragment becomes
 * visible it reads the stored token. With no token it asks the parent MainFragment to reset its
 * tabs; with one it posts to user/info, fills avatar, VIP badge, expiry texts and name, and caches
 * name, portrait and VIP flag in SharedPrefs. Logout posts to user/login/out, clears those keys
 * and the QQ session, then reruns the info load, which now takes the no-token branch.
 */
package com.lorvotra.lovechat.fragment;

import qq.QqLoginManager;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import app.prefs.IntentUtils;
import app.prefs.SharedPrefs;

import app.ui.CircleBorderTransform;
import app.ui.InputDialog;

import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.activity.PersonInfoActivity;
import com.lorvotra.lovechat.base.RainBowDelagate;
import com.lorvotra.lovechat.model.LoginBean;

import com.bumptech.glide.Glide;

import http.HttpClient;

import callback.SuccessCallback;

import parser.GsonParser;

import toast.ToastUtils;

import config.AppConfig;

/**
 * Implements View.OnClickListener itself so every row registers this instance and a single switch
 * on view id decides the action.
 */
public class MyFragment extends RainBowDelagate implements View.OnClickListener {

    /**
     * View fields stay null until bindViews runs in initViews; loadUserInfo and onClick assume
     * that has already happened.
     */
    public LinearLayout confessionLayout;
    public RelativeLayout businessLayout;
    public TextView verbalTimeText;
    public ImageView vipSignImage;
    public TextView vipTimeText;
    public ImageView headImage;
    public LinearLayout wallpaperLayout;
    public LinearLayout couserLayout;
    public LinearLayout collectsLayout;
    public LinearLayout recordLayout;
    public RelativeLayout settingLayout;
    public RelativeLayout openVipLayout;
    public RelativeLayout activationCodeLayout;
    public RelativeLayout useHelpLayout;
    public RelativeLayout userInfoLayout;
    public RelativeLayout suggestionLayout;
    public RelativeLayout toolTitleLayout;
    public LinearLayout showLayout;
    public LinearLayout coupleAvatarLayout;
    public LinearLayout contactServiceLayout;
    public TextView nameText;
    public TextView logoutText;
    public View placeholderView;
    /**
     * Built once in initImageOptions and applied to every avatar load in loadUserInfo.
     */
    public RequestOptions imageOptions;

    /**
     * Called from onSupportVisible and after logout; a missing or empty token means logged out,
     * otherwise the server response decides what the header shows.
     */
    private void loadUserInfo() {
        // Defaulting to an empty string makes an absent key and a stored empty token take the same
        // logged-out path.
        String token = (String) SharedPrefs.get(_mActivity, AppConfig.KEY_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            // Not logged in: let the parent fragment handle it
            MainFragment parentFragment = (MainFragment) getParentFragment();
            // getParentFragment is null when this fragment is not nested, so the reset is simply
            // skipped.
            if (parentFragment != null) {
                parentFragment.resetAndSelectTab();
            }
            return;
        }

        HttpClient.builder()
                .url("user/info")
                .param("token", token)
                .context(_mActivity)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LoginBean loginBean =
                                new GsonParser<LoginBean>().parse(result, LoginBean.class);
                        // Only code 200 updates the UI; an unparseable response (null bean) is
                        // ignored silently, and any other code goes to the logout-result handling
                        // below.
                        if (loginBean != null && loginBean.code == 200) {
                            LoginBean.LoginParamsBean params = loginBean.data;
                            Glide.with(_mActivity)
                                    .load(params.portraitUrl)
                                    .apply(imageOptions)
                                    .into(headImage);
                            // Only vip == 1 counts as VIP; for example vip 0 or 2 hides both the
                            // badge and the expiry text.
                            boolean isVip = (params.vip == 1);
                            if (isVip) {
                                vipSignImage.setVisibility(View.VISIBLE);
                                vipTimeText.setVisibility(View.VISIBLE);
                                vipTimeText.setText("VIP: " + params.vipTime + "到期");
                            } else {
                                vipSignImage.setVisibility(View.GONE);
                                vipTimeText.setVisibility(View.GONE);
                            }
                            // A null or empty huashuTime hides the line rather than showing a bare
                            // label.
                            if (!TextUtils.isEmpty(params.huashuTime)) {
                                verbalTimeText.setVisibility(View.VISIBLE);
                                verbalTimeText.setText("话术搜索: " + params.huashuTime);
                            } else {
                                verbalTimeText.setVisibility(View.GONE);
                            }
                            // The name is shown even when empty but cached only when non-empty, so
                            // a blank server name leaves the previous cached name in place.
                            nameText.setText(params.name);
                            if (!TextUtils.isEmpty(params.name)) {
                                SharedPrefs.put(_mActivity, AppConfig.KEY_NAME, params.name);
                            }
                            if (!TextUtils.isEmpty(params.portraitUrl)) {
                                SharedPrefs.put(_mActivity, AppConfig.KEY_PORTRAIT, params.portraitUrl);
                            }
                            // Unlike name and portrait, the VIP flag is stored on every successful
                            // response, so a downgrade to 0 overwrites the cached value.
                            SharedPrefs.put(_mActivity, AppConfig.KEY_VIP, params.vip);

                        } else {
                            if (loginBean != null) {

                                // The failing response code is passed on for handling before its
                                // server message is shown as a toast.
                                IntentUtils.onLogoutResult(MyFragment.this, loginBean.code);
                                ToastUtils.show(_mActivity, loginBean.message);
                            }
                        }
                    }
                })
                .build()
                .execute();
    }


    /**
     * Crops avatars to a circle with a white border of width 2 and shows a transparent placeholder
     * while loading.
     */
    private void initImageOptions() {
        imageOptions = RequestOptions.bitmapTransform(new CircleBorderTransform(2, _mActivity.getResources().getColor(R.color.white))).placeholder(
                R.color.transparent);
    }

    /**
     * Every clickable row shares this fragment as listener; onClick tells them apart by view id.
     */
    private void bindClickListeners() {
        settingLayout.setOnClickListener(this);
        showLayout.setOnClickListener(this);
        coupleAvatarLayout.setOnClickListener(this);
        openVipLayout.setOnClickListener(this);
        wallpaperLayout.setOnClickListener(this);
        couserLayout.setOnClickListener(this);
        collectsLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        confessionLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        contactServiceLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        activationCodeLayout.setOnClickListener(this);
        useHelpLayout.setOnClickListener(this);
        businessLayout.setOnClickListener(this);
        suggestionLayout.setOnClickListener(this);

    }


    /**
     * Creates the fragment with an empty argument Bundle.
     */
    public static MyFragment newInstance() {

        Bundle args = new Bundle();

        MyFragment fragment = new MyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses getActivity() for the token and sets no context on the request, unlike loadUserInfo.
     */
    private void logout() {
        String token = (String) SharedPrefs.get(getActivity(), AppConfig.KEY_TOKEN, "");
        HttpClient.builder()
                .url("user/login/out")
                .param("token", token)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Keys are cleared only inside the success callback, so a failed logout
                        // request leaves the token and cached profile intact.
                        SharedPrefs.remove(getActivity(), AppConfig.KEY_TOKEN);
                        SharedPrefs.remove(getActivity(), AppConfig.KEY_PORTRAIT);
                        SharedPrefs.remove(getActivity(), AppConfig.KEY_NAME);
                        SharedPrefs.remove(getActivity(), AppConfig.KEY_VIP);
                        // Also ends the QQ client session so a later login does not silently reuse
                        // it.
                        QqLoginManager.getInstance().getClient().logout(_mActivity);
                        // With the token removed this hits the no-token branch of loadUserInfo,
                        // which asks the parent fragment to reset its tabs.
                        loadUserInfo();
                    }
                })
                .build()
                .execute();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Lazy initialisation adds nothing beyond the base class; views are set up in initViews and
     * data in onSupportVisible.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);


    }

    /**
     * Returns the layout resource id, typed as Object by the base class contract.
     */
    @Override
    public Object getLayout() {
        return R.layout.fragment_my;
    }

    /**
     * Looks up each view by id from the inflated root; must run before bindClickListeners, which
     * dereferences these fields.
     */
    private void bindViews(@NonNull View rootView) {
        settingLayout = rootView.findViewById(R.id.rlt_use_setting);
        userInfoLayout = rootView.findViewById(R.id.lt_user_info);
        headImage = rootView.findViewById(R.id.img_head);
        vipSignImage = rootView.findViewById(R.id.img_isvip_sign);
        verbalTimeText = rootView.findViewById(R.id.tv_verbal_time);
        nameText = rootView.findViewById(R.id.tv_name);
        suggestionLayout = rootView.findViewById(R.id.rlt_suggestion);
        vipTimeText = rootView.findViewById(R.id.tv_vip_time);
        recordLayout = rootView.findViewById(R.id.lt_my_record);
        couserLayout = rootView.findViewById(R.id.lt_my_cousers);
        collectsLayout = rootView.findViewById(R.id.lt_my_collects);
        contactServiceLayout = rootView.findViewById(R.id.lt_contact_service);
        openVipLayout = rootView.findViewById(R.id.rlt_open_vip);
        activationCodeLayout = rootView.findViewById(R.id.rlt_activation_code);
        useHelpLayout = rootView.findViewById(R.id.rlt_use_help);
        businessLayout = rootView.findViewById(R.id.rlt_business);
        toolTitleLayout = rootView.findViewById(R.id.rlt_tool_title);
        showLayout = rootView.findViewById(R.id.lt_show);
        coupleAvatarLayout = rootView.findViewById(R.id.lt_couple_avatar);
        confessionLayout = rootView.findViewById(R.id.lt_confession);
        wallpaperLayout = rootView.findViewById(R.id.lt_wallpaper);
        logoutText = rootView.findViewById(R.id.tv_logout);
    }

    /**
     * Order matters: fields are bound, then avatar options are built, then listeners are attached
     * to the bound fields.
     */
    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        bindViews(rootView);
        initImageOptions();
        bindClickListeners();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // User info is reloaded every time onSupportVisible() runs, so VIP status and name reflect the latest
        // server state.
        loadUserInfo();
    }

    /**
     * Dispatches on the clicked view's id; an id with no matching case does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlt_use_setting:
                PersonInfoActivity.start(_mActivity);
                break;
            case R.id.tv_logout:
                logout();
                break;
            case R.id.rlt_activation_code:
                // Starts the activation-code screen for a result with request code 100.
                startForResult(ActivationCodeFragment.newInstance(), 100);
                break;
            case R.id.rlt_use_help:
                // The help page URL is BASE_URL with the help path appended and is opened in a
                // WebViewFragment.
                String helpUrl = AppConfig.BASE_URL + "api/help/detail";
                WebViewFragment fragment = WebViewFragment.newInstance("", helpUrl, "使用帮助", 1);
                _mActivity.start(fragment);
                break;
            case R.id.rlt_suggestion:
                _mActivity.start(LoveReplyFragment.newInstance());
                break;
            case R.id.rlt_business:
                // The confirm callback copies the contact address to the clipboard and shows a
                // toast; cancel does nothing.
                final InputDialog inputDialog =
                        new InputDialog(_mActivity,
                                "如果想加入我们，有意向合作者，贵请来信咨询详谈，邮箱：business@mail.example",
                                new InputDialog.ConfirmListener() {

                                    @Override
                                    public void onConfirm(String str) {
                                        IntentUtils.copyToClipboard("business@mail.example");
                                        ToastUtils.show(_mActivity, "复制成功");
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }, "");
                // The confirm label is applied after construction.
                inputDialog.setConfirmText("复制邮箱");
                break;
            case R.id.lt_my_cousers:
                _mActivity.start(MyCouserListFragment.newInstance());
                break;
            case R.id.lt_confession:
                String url = AppConfig.BASE_URL + "api/confession/detailPage";
                WebViewFragment confessionFragment = WebViewFragment.newInstance("", url, "表白工具", 1);
                _mActivity.start(confessionFragment);
                // Share visibility is set on the fragment after it has been handed to _mActivity.start.
                confessionFragment.setShareVisible(true);
                break;
            case R.id.lt_contact_service:
                // The service WeChat id comes from SharedPrefs with an empty default and is final
                // so the listener below can capture it.
                final String wechat = (String) SharedPrefs.get(_mActivity, AppConfig.KEY_SERVICE_WECHAT, "");
                InputDialog serviceDialog = new InputDialog(_mActivity,
                        "有任何问题请添加导师微信咨询：" + wechat,
                        new InputDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(String str) {
                                // On confirm the id is copied first, then WeChat is opened, then a
                                // toast confirms the copy.
                                IntentUtils.copyToClipboard(wechat);
                                IntentUtils.openWeChat(getActivity());
                                ToastUtils.show(_mActivity, "复制成功");
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, "");
                serviceDialog.setConfirmText("复制微信号");
                // The button row is hidden and the close control is shown, both applied after
                // construction.
                serviceDialog.setButtonsVisibility(View.GONE);
                serviceDialog.setCloseVisibility(View.VISIBLE);
                break;
            case R.id.lt_my_collects:
                // Collections and records share MyCollectionFragment: argument 1 opens collections
                // and 2 opens records.
                _mActivity.start(MyCollectionFragment.newInstance(1));
                break;
            case R.id.lt_my_record:
                _mActivity.start(MyCollectionFragment.newInstance(2));
                break;
            case R.id.lt_show:
                // Showcase and wallpaper share ExhibitionFragment: argument 1 opens the showcase
                // and 2 opens wallpapers.
                _mActivity.start(ExhibitionFragment.newInstance(1));
                break;
            case R.id.lt_wallpaper:
                _mActivity.start(ExhibitionFragment.newInstance(2));
                break;
            case R.id.lt_couple_avatar:
                _mActivity.start(CoupleAvatarFragment.newInstance());
                break;
            case R.id.rlt_open_vip:
                _mActivity.start(OpenMemberFragment.newInstance());
                break;
        }
    }
}
