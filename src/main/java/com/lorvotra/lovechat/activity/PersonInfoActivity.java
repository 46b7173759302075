/*
 * Shows the signed-in user's profile and app settings. On creation it finds the views, binds
 * clicks, prepares a shared camera file and requests the profile from user/info, whose success
 * callback fills the avatar, name, phone, sex and binding labels. Each row click does one of
 * these: edits a value on the server (sex, avatar), starts a third-party login whose token is then
 * sent to a bind endpoint, clears the cache, opens another screen, or deletes the account. The
 * stored token from SharedPrefs goes with every request. Avatar uploads and account deletion
 * report back to the caller through setResult codes 300 and 200.
 */
package com.lorvotra.lovechat.activity;

import qq.QqLoginListener;
import qq.QqLoginManager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import utils.AvatarPopup;
import utils.CacheUtils;
import app.prefs.ImageUtils;
import app.prefs.SharedPrefs;

import com.lorvotra.lovechat.MainActivity;
import com.lorvotra.lovechat.MainApplication;
import com.lorvotra.lovechat.R;
import com.lorvotra.lovechat.model.BaseBean;
import com.lorvotra.lovechat.model.LoginBean;

import app.ui.CircleBorderTransform;
import app.ui.InputDialog;
import app.ui.InputPopup;

import com.bumptech.glide.Glide;

import wechat.WeChatManager;
import wechat.WechatLoginListener;

import appcontext.AppContextHolder;

import http.HttpClient;

import callback.OnCompleteListener;
import callback.SuccessCallback;

import files.FileUtils;

import parser.GsonParser;

import toast.ToastUtils;

import app.window.FloatWindowManager;

import config.AppConfig;

import java.io.File;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 个人与应用设置
 */
public class PersonInfoActivity extends Activity implements View.OnClickListener {
    public SupportActivity supportActivity;

    //是否需要更新头像
    public boolean resultChanged = false;
    public TextView titleText, mobileText, nicknameText, sexText, cacheText, wechatLoginText, qqLoginText, aboutUsText;
    public ImageView userHeadImage, sexImage, suspendImage;
    public LinearLayout backLayout, userHeadLayout, nicknameLayout, qqLoginLayout, wechatLoginLayout, sexLayout,
            logoutLayout, clearLayout, aboutUsLayout, sdkLayout, suspendLayout, settingParent;
    /**
     * Created on the first avatar tap and reused after that. onRequestPermissionsResult calls into
     * it for codes 1 and 2.
     */
    public AvatarPopup avatarPopup;
    /**
     * Target for camera captures. It is set once in setUp, handed to the popup, and read back in
     * onActivityResult for request code 1.
     */
    public File photoFile;
    public RequestOptions avatarOptions;
    /**
     * 1 stands for 男 and 0 for 女, matching LoginBean.sex from the server. The default 1 holds
     * until user/info answers.
     */
    public int sex = 1;

    /**
     * Entry point for other screens. The intent carries FLAG_ACTIVITY_NEW_TASK and no extras,
     * since everything shown is fetched from the server.
     */
    public static void start(SupportActivity descActivity) {
        Intent intent = new Intent(descActivity, PersonInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        descActivity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_person_info);
        setUp();
        // The switch icon follows the stored suspendWindow flag, which counts as off when it was
        // never saved. The overlay permission is not checked at this point.
        if ((boolean) SharedPrefs.get(this, AppConfig.suspendWindow, false)) {
            suspendImage.setImageResource(R.drawable.icon_suspend_open);
        } else {
            suspendImage.setImageResource(R.drawable.icon_suspend_close);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Order matters here. Views must be found before listeners are bound. avatarOptions must exist
     * before loadUserInfo, whose success callback applies it to the avatar. photoFile is created
     * here so the avatar popup and the camera result share one file.
     */
    public void setUp() {
        findViews();
        bindClickListeners();
        createPhotoFile();
        // The avatar gets the CircleBorderTransform with a white colour, plus a transparent
        // placeholder that shows until Glide finishes loading.
        avatarOptions = RequestOptions.bitmapTransform(new CircleBorderTransform(2, getResources().getColor(R.color.white))).placeholder(R.color.transparent);
        loadUserInfo();
        // Reading the cache size can throw. A failure is only printed, and the label keeps the
        // text from the layout.
        try {
            String cacheSize = CacheUtils.getSize(this);
            cacheText.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        suspendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and later without overlay permission, the system settings page for
                // this package opens with request code 10. The toggle is then settled in
                // onActivityResult instead of here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(PersonInfoActivity.this)) {
                    Intent intent = new Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 10);
                } else {
                    // With permission already granted, the tap only flips the stored flag and the
                    // icon. The floating window itself is shown only from the code 10 result path.
                    if ((boolean) SharedPrefs.get(PersonInfoActivity.this, AppConfig.suspendWindow, false)) {
                        suspendImage.setImageResource(R.drawable.icon_suspend_close);
                        SharedPrefs.put(PersonInfoActivity.this, AppConfig.suspendWindow, false);
                    } else {
                        suspendImage.setImageResource(R.drawable.icon_suspend_open);
                        SharedPrefs.put(PersonInfoActivity.this, AppConfig.suspendWindow, true);
                    }
                }
            }
        });
    }

    /**
     * Builds a view with the app icon and shows it through FloatWindowManager using the
     * application context. The window is draggable, placed on the left, and animates in over 500
     * ms.
     */
    private void showSuspendButton() {
        ImageView contentView = new ImageView(this);
        contentView.setImageResource(R.mipmap.ic_launcher);
        FloatWindowManager.getInstance(AppContextHolder.getContext())
                .setDraggable(true)
                .setContentView(contentView)
                .setGravity(Gravity.LEFT)
                .setAnimation(500, new AccelerateInterpolator())
                .show();

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent notificationIntent = new Intent(PersonInfoActivity.this, MainActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // SINGLE_TOP reuses MainActivity if it is already on top of its task. If the
                // PendingIntent was cancelled, the same intent is started directly instead.
                PendingIntent appIntent = PendingIntent.getActivity(PersonInfoActivity.this, 0, notificationIntent, 0);
                try {
                    appIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    startActivity(notificationIntent);
                }
            }
        });
    }

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. The title is
     * set last because it needs titleText.
     */
    private void findViews() {
        sdkLayout = (LinearLayout) findViewById(R.id.lt_sdk);
        settingParent = (LinearLayout) findViewById(R.id.setting_parent);
        userHeadLayout = (LinearLayout) findViewById(R.id.lt_user_head);
        userHeadImage = (ImageView) findViewById(R.id.setting_user_touxiang);
        nicknameLayout = (LinearLayout) findViewById(R.id.lt_nickname);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        qqLoginLayout = (LinearLayout) findViewById(R.id.lt_qq_login);
        qqLoginText = (TextView) findViewById(R.id.tv_qq_login);
        wechatLoginLayout = (LinearLayout) findViewById(R.id.lt_wechat_login);
        wechatLoginText = (TextView) findViewById(R.id.tv_wechat_login);
        titleText = (TextView) findViewById(R.id.tv_topbar_title);
        logoutLayout = (LinearLayout) findViewById(R.id.lt_logout);
        backLayout = (LinearLayout) findViewById(R.id.lt_back);
        mobileText = (TextView) findViewById(R.id.tv_mobile_no);
        clearLayout = (LinearLayout) findViewById(R.id.lt_clear);
        aboutUsLayout = (LinearLayout) findViewById(R.id.lt_about_us);
        cacheText = (TextView) findViewById(R.id.tv_clear);
        aboutUsText = (TextView) findViewById(R.id.tv_about_us);
        suspendLayout = (LinearLayout) findViewById(R.id.lt_open_suspend);
        suspendImage = (ImageView) findViewById(R.id.img_open_suspend);
        sexImage = (ImageView) findViewById(R.id.img_sex);
        sexText = (TextView) findViewById(R.id.tv_sex);
        sexLayout = (LinearLayout) findViewById(R.id.lt_sex);
        titleText.setText("个人信息");
    }

    /**
     * Posts the saved token, or an empty string if none is saved, to user/info. Only code 200
     * updates the views. Any other code with a parsed body shows the server message, and an
     * unparsable body changes nothing. It is also called again after a refused sex edit to restore
     * the labels.
     */
    private void loadUserInfo() {
        String token = (String) SharedPrefs.get(this, AppConfig.token, "");
        HttpClient.builder()
                .url("user/info")
                .param("token", token)
                .context(this)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String t) {
                        LoginBean bean = new GsonParser<LoginBean>().parse(t, LoginBean.class);
                        if (bean != null && bean.code == 200) {
                            LoginBean.LoginParamsBean loginBean = bean.data;
                            Glide.with(PersonInfoActivity.this)
                                    .load(loginBean.portraitUrl)
                                    .apply(avatarOptions)
                                    .into(userHeadImage);
                            nicknameText.setText(loginBean.name);
                            mobileText.setText(loginBean.mobile);
                            // Sex values other than 0 or 1 leave the label as it was, but they are
                            // still copied into sex.
                            if (loginBean.sex == 1) {
                                sexText.setText("男");
                            } else if (loginBean.sex == 0) {
                                sexText.setText("女");
                            }
                            sex = loginBean.sex;
                            // A binding flag of 1 means bound, and any other value shows 未绑定. That
                            // exact text is what the bind rows compare against before they start a
                            // login.
                            if (bean.data.isWeiXinBinding == 1) {
                                wechatLoginText.setText("已绑定");
                            } else {
                                wechatLoginText.setText("未绑定");
                            }
                            if (bean.data.isQqBinding == 1) {
                                qqLoginText.setText("已绑定");
                            } else {
                                qqLoginText.setText("未绑定");
                            }
                        } else if (bean != null) {
                            ToastUtils.show(PersonInfoActivity.this, bean.message);
                        }
                    }
                }).build().execute();
    }

    /**
     * The name is always take.jpg under the image folder of the app cache directory, so each
     * capture reuses the same file.
     */
    private void createPhotoFile() {
        String fileName = "take.jpg";
        String filePath = MainApplication.cacheDir + "/image/";
        photoFile = FileUtils.createFile(fileName, filePath);
    }

    /**
     * Every row listed here is routed to onClick. suspendLayout gets its own listener in setUp.
     */
    private void bindClickListeners() {
        userHeadLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        wechatLoginLayout.setOnClickListener(this);
        qqLoginLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        sdkLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each row id is matched to one action. Ids not listed fall through with no effect.
        switch (v.getId()) {
            case R.id.lt_sdk:
                WebActivity.start(PersonInfoActivity.this, "http://sdk-list.example/html/app.html", "接入第三方SDK目录");
                break;
            case R.id.lt_user_head:
                showAvatarPopup();
                break;
            // The label and the field flip before the request is sent. For example, sex 1 becomes
            // 0 and shows 女, and user/detail/edit then receives sex 0.
            case R.id.lt_sex:
                if (sex == 1) {
                    sexText.setText("女");
                    sex = 0;
                } else if (sex == 0) {
                    sexText.setText("男");
                    sex = 1;
                }
                String token = (String) SharedPrefs.get(this, AppConfig.token, "");
                HttpClient.builder()
                        .url("user/detail/edit")
                        .param("sex", sex)
                        .param("token", token)
                        .success(new SuccessCallback() {
                            @Override
                            public void onSuccess(String t) {
                                BaseBean bean = new GsonParser<BaseBean>().parse(t, BaseBean.class);
                                // A refusal shows its message, and the server's sex is read back.
                                if (bean == null || bean.code != 200) {
                                    if (bean != null) {
                                        ToastUtils.show(PersonInfoActivity.this, bean.message);
                                    }
                                    loadUserInfo();
                                    return;
                                }
                                // Toasts the new value; for example, sex 0 gives 已切换成女生.
                                String sexText = sex == 0 ? "女生" : "男生";
                                ToastUtils.show(PersonInfoActivity.this, "已切换成" + sexText);
                            }
                        })
                        .complete(new OnCompleteListener() {
                            @Override
                            public void onComplete() {

                            }
                        }).build().execute();
                break;
            case R.id.lt_nickname:
                // The popup is anchored to settingParent. The entered value is written only to the
                // nickname label.
                InputPopup view = new InputPopup(PersonInfoActivity.this, settingParent, "修改昵称");
                view.setCallback(new InputPopup.InputCallback() {
                    @Override
                    public void onInput(String value) {
                        nicknameText.setText(value);
                    }
                });
                break;
            case R.id.lt_back:
                finish();
                break;
            case R.id.lt_logout:
                // Only the confirm button calls deleteAccount. Cancel does nothing and leaves the
                // account alone.
                InputDialog dialog1 = new InputDialog(PersonInfoActivity.this, "账号注销后任何数据不可恢复，恋爱聊天术不承担任何责任，请慎重！", new InputDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String title) {
                        deleteAccount();
                    }

                    @Override
                    public void onCancel() {
                    }
                }, "");
                dialog1.setConfirmText("确认注销");
                dialog1.setCancelText("再想想");
                break;
            case R.id.lt_wechat_login:
                // A login starts only when the label reads 未绑定, so taps on a bound row are
                // ignored. A successful login passes openId and accessToken to bindWechat, and
                // errors are dropped.
                if (wechatLoginText.getText().toString().trim().equals("未绑定")) {
                    WeChatManager.getInstance().setListener(new WechatLoginListener() {
                        @Override
                        public void onSuccess(String openId, String accessToken) {
                            bindWechat(openId, accessToken);
                        }

                        @Override
                        public void onError(String error) {
                        }
                    }).login();
                }
                break;
            case R.id.lt_qq_login:
                // Same gate as the WeChat row. The QQ login is given this activity, and a success
                // goes to bindQq.
                if (qqLoginText.getText().toString().trim().equals("未绑定")) {
                    QqLoginManager.getInstance().setListener(new QqLoginListener() {
                        @Override
                        public void onSuccess(String openId, String accessToken) {
                            bindQq(openId, accessToken);
                        }

                        @Override
                        public void onError(String error) {
                        }
                    }).login(PersonInfoActivity.this);
                }
                break;
            case R.id.lt_clear:
                // On confirm, CacheUtils.clear runs and the label is set to 0K without measuring
                // the size again.
                InputDialog dialog = new InputDialog(PersonInfoActivity.this, "确定清除缓存？", new InputDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(String title) {
                        CacheUtils.clear(PersonInfoActivity.this);
                        ToastUtils.show(PersonInfoActivity.this, "清除成功");
                        cacheText.setText("0K");
                    }

                    @Override
                    public void onCancel() {
                    }
                }, "");
                break;
            case R.id.lt_about_us:
                AboutUsActivity.start(PersonInfoActivity.this);
                break;
        }
    }

    /**
     * Posts the token to user/login/del. On code 200 the saved token, user id, name and phone are
     * removed, result 200 is set for the caller, and the screen closes.
     */
    private void deleteAccount() {
        String token = (String) SharedPrefs.get(this, AppConfig.token, "");
        HttpClient.builder()
                .url("user/login/del")
                .param("token", token)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String t) {
                        BaseBean bean = new GsonParser<BaseBean>().parse(t, BaseBean.class);
                        // A refusal keeps the account and the session.
                        if (bean == null || bean.code != 200) {
                            if (bean != null) {
                                ToastUtils.show(PersonInfoActivity.this, bean.message);
                            }
                            return;
                        }
                        ToastUtils.show(PersonInfoActivity.this, "用户已注销");
                        SharedPrefs.remove(PersonInfoActivity.this, AppConfig.token);
                        SharedPrefs.remove(PersonInfoActivity.this, AppConfig.userId);
                        SharedPrefs.remove(PersonInfoActivity.this, AppConfig.userName);
                        SharedPrefs.remove(PersonInfoActivity.this, AppConfig.userPhone);
                        setResult(200);
                        finish();
                    }
                }).build().execute();
    }

    /**
     * Without a saved token no bind request is made, and the user is asked to log in again. On
     * code 200 the label switches to 已绑定, so later taps on the row skip the login.
     */
    private void bindWechat(String openId, String accessToken) {
        String token = (String) SharedPrefs.get(PersonInfoActivity.this, AppConfig.token, "");
        if (!TextUtils.isEmpty(token)) {
            HttpClient.builder()
                    .url("user/bind/weixin")
                    .param("token", token)
                    .param("openId", openId)
                    .param("accessToken", accessToken)
                    .context(this)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String t) {
                            BaseBean bean = new GsonParser<BaseBean>().parse(t, BaseBean.class);
                            if (bean != null && bean.code == 200) {
                                ToastUtils.show(PersonInfoActivity.this, "绑定成功");
                                wechatLoginText.setText("已绑定");
                            } else if (bean != null) {
                                ToastUtils.show(PersonInfoActivity.this, bean.message);
                            }
                        }
                    }).build().execute();
        } else {
            ToastUtils.show(PersonInfoActivity.this, "授权失败，请重新登录");
        }
    }

    /**
     * Same flow as bindWechat, sent to user/bind/qq, and it updates the QQ label instead.
     */
    private void bindQq(String openId, String accessToken) {
        String token = (String) SharedPrefs.get(this, AppConfig.token, "");
        if (!TextUtils.isEmpty(token)) {
            HttpClient.builder()
                    .url("user/bind/qq")
                    .param("token", token)
                    .param("openId", openId)
                    .param("accessToken", accessToken)
                    .context(this)
                    .success(new SuccessCallback() {
                        @Override
                        public void onSuccess(String t) {
                            BaseBean bean = new GsonParser<BaseBean>().parse(t, BaseBean.class);
                            if (bean != null && bean.code == 200) {
                                ToastUtils.show(PersonInfoActivity.this, "绑定成功");
                                qqLoginText.setText("已绑定");
                            } else if (bean != null) {
                                ToastUtils.show(PersonInfoActivity.this, bean.message);
                            }
                        }
                    }).build().execute();
        } else {
            ToastUtils.show(PersonInfoActivity.this, "授权失败，请重新登录");
        }

    }

    /**
     * Code 1 opens the camera and code 2 opens the gallery, but only when the first grant result
     * is PERMISSION_GRANTED. An empty result or a denial shows a toast instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                avatarPopup.openCamera();
            } else {
                ToastUtils.show(PersonInfoActivity.this, "Permission Denied");
            }
        }
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                avatarPopup.openGallery();
            } else {
                ToastUtils.show(PersonInfoActivity.this, "Permission Denied");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * photoFile is handed over once at creation, so the camera writes to the same file that
     * onActivityResult later reads.
     */
    private void showAvatarPopup() {
        if (avatarPopup == null) {
            avatarPopup = new AvatarPopup(this, R.style.normal_theme_dialog, null);
            avatarPopup.setPhotoFile(photoFile);
        }
        avatarPopup.showPop(settingParent);
    }

    /**
     * Three request codes share this method: 1 is a camera capture into photoFile, 2 is a gallery
     * pick, and 10 is the return from overlay settings. Codes 1 and 2 produce a path that is
     * compressed and uploaded. Code 10, a camera result other than OK, or any other code leaves
     * path null and returns early.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = null;
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // For this one manufacturer value, the bitmap in the result extras is first saved into
            // photoFile, and only then is that file's path used.
            if ("zte".equals(MainApplication.manufacturer)) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                ImageUtils.saveBitmapToFile(photoFile.getAbsolutePath(), bitmap);
            }
            path = photoFile.getPath();
        } else if (requestCode == 2) {
            if (data != null && !"".equals(data)) {
                Uri uri = data.getData();
                if (uri.toString().contains("content://")) {
                    path = ImageUtils.getRealPathFromUri(uri, this);
                } else {
                    path = uri.getPath();
                }
            } else {
                return;
            }
        } else if (requestCode == 10) {
            //悬浮窗权限设置返回
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    suspendImage.setImageResource(R.drawable.icon_suspend_open);
                    SharedPrefs.put(PersonInfoActivity.this, AppConfig.suspendWindow, true);
                    showSuspendButton();
                } else {
                    suspendImage.setImageResource(R.drawable.icon_suspend_close);
                    SharedPrefs.put(PersonInfoActivity.this, AppConfig.suspendWindow, false);
                }
            }
        }

        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The image is compressed through ImageUtils before upload. The request sends the
        // compressed file together with the fixed headSculpture value head.jpg.
        String compressedPath = ImageUtils.compressImageFile(path, 1000, 1000, 100);
        Log.e("path = ", compressedPath);
        String token = (String) SharedPrefs.get(this, AppConfig.token, "");
        HttpClient.builder()
                .url("user/detail/edit")
                .param("headSculpture", "head.jpg")
                .param("token", token)
                .file(compressedPath)
                .success(new SuccessCallback() {
                    @Override
                    public void onSuccess(String t) {
                        BaseBean bean = new GsonParser<BaseBean>().parse(t, BaseBean.class);
                        if (bean == null || bean.code != 200) {
                            if (bean != null) {
                                ToastUtils.show(PersonInfoActivity.this, bean.message);
                            }
                            return;
                        }
                        // Marks the avatar as changed, and result 300 tells the caller so when
                        // this screen finishes.
                        resultChanged = true;
                        setResult(300);
                        ToastUtils.show(PersonInfoActivity.this, "修改成功");
                    }
                })
                .complete(new OnCompleteListener() {
                    @Override
                    public void onComplete() {

                    }
                })
                .build().upload();
    }
}
