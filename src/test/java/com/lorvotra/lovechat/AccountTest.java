/*
 * Robolectric tests of the account flows behind the main screen's 我的 tab: SMS, WeChat and QQ
 * login, logout and account deletion, the tab's entries, the settings screen, membership and
 * course payment, and how the app handles server replies that refuse, garble or throw. Each test
 * drives the app through one Host by clicking and typing into views found by ID or text. It lets
 * main-looper time pass with settle, then checks toasts, SharedPrefs values and the texts on
 * screen. The helpers open, login, settings and member each build on the one before. Host.api
 * calls the test server directly, and Host.serve swaps in the reply that one endpoint gives.
 */
package com.lorvotra.lovechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lorvotra.lovechat.activity.AboutUsActivity;
import com.lorvotra.lovechat.activity.PersonInfoActivity;
import com.lorvotra.lovechat.fragment.MyCollectionFragment;
import com.lorvotra.lovechat.fragment.OpenMemberFragment;
import com.lorvotra.lovechat.fragment.PayFragment;
import com.lorvotra.lovechat.wxapi.WXEntryActivity;
import com.lorvotra.lovechat.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.prefs.SharedPrefs;
import config.AppConfig;
import http.HttpClient;
import pay.PayCallbacks;
import qq.QqLoginListener;
import qq.QqLoginManager;
import wechat.WeChatManager;
import me.yokeyword.fragmentation.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * JUnit builds a new instance of this class for each test method, so every test starts with its
 * own Host in the field below.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Host host = new Host();
    /**
     * Static so the count carries across those per-test instances and each login or boundPhone
     * gets a number no earlier test in the run used. The first call raises it to 1001, and %08d
     * turns that into the phone 13900001001.
     */
    private static int phones = 1000;

    /** The main screen's 我的 tab, not logged in: the login page. */
    private Host open() {
        // Launches the app and lets 3500 ms of app time pass so the start screens are gone before
        // the test looks for views.
        host.pastIntro(null).launch().settle(3500);
        // The 忽略 prompt may or may not appear after launch, so it is dismissed only when found; a
        // test that assumes it is there would break when it is absent.
        if (host.find("忽略") != null) {
            host.click("忽略");
        }
        // Returns the Host so callers can chain further clicks onto the login page.
        return host.click("我的");
    }

    /** The login page as it opens ten days and more after the release: WeChat and QQ in place of the SMS code. */
    private Host openAfterRelease() {
        // The login page decides between SMS and WeChat/QQ by this public static time. Setting it
        // long past makes the ten-day window over, and the finally puts the saved value back even
        // if open throws, so later tests in the JVM see the real setting.
        String release = AppConfig.KEY_LOGIN_TIME;
        AppConfig.KEY_LOGIN_TIME = "2000-01-01 00:00";
        try {
            return open();
        } finally {
            AppConfig.KEY_LOGIN_TIME = release;
        }
    }

    /** Runs send, which asks the stand-in for phone's SMS code, and reads the code it printed. */
    private static String code(String phone, Runnable send) {
        // Output is captured only while send runs. The finally restores the console even when send
        // throws, so a failing test does not swallow everything printed after it.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            send.run();
        } finally {
            System.setOut(out);
        }
        // Takes the first matching line only. For example, printed text "SMS code for 13911112222:
        // 482913" yields "482913". When nothing matches, the result is "", which tests catch with
        // isEmpty.
        Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(buf.toString());
        return m.find() ? m.group(1) : "";
    }

    /** Taps 获取验证码 and reads the code the stand-in printed. */
    private String sendCode(String phone) {
        // The 500 ms settle sits inside the capture, so the request is answered and the code
        // printed before System.out is put back.
        return code(phone, () -> host.type("et_mobile_No", phone).click("tv_checkNo").settle(500));
    }

    /** A new user who logged in by SMS and bound WeChat and QQ as wx and qq followed by the phone; the phone. */
    private static String boundPhone() {
        // Same numbering as login, so the two kinds of user never share a phone.
        String phone = "139" + String.format("%08d", ++phones);
        // Goes straight to the server without the UI, so no screen needs to be open.
        String code = code(phone, () -> Host.api("sms/check/code?phone=" + phone));
        // The token is read from data.token of the login reply; a reply without that object or
        // field throws here and fails the test.
        String token = JsonParser.parseString(Host.api("user/sms/login?phone=" + phone + "&code=" + code))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        // The open IDs are wx and qq followed by the phone. Tests that want this user found pass
        // those same strings to notifyAuthSuccess and qqAnswers.
        Host.api("user/bind/weixin?token=" + token + "&openId=wx" + phone);
        Host.api("user/bind/qq?token=" + token + "&openId=qq" + phone);
        return phone;
    }

    /** QQ's answer to the sign-in the app started last, as QQ's SDK gives it (the stand-in only answers errors). */
    private static void qqAnswers(String openId) throws Exception {
        // Reads the private listener field of the QqLoginManager singleton. It must be called
        // after a click that started a QQ sign-in, since that listener is the one the app
        // registered for it.
        Field listener = QqLoginManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((QqLoginListener) listener.get(QqLoginManager.getInstance())).onSuccess(openId, "at");
    }

    /**
     * The agreement box cb is ticked before btn_login. Without it the login is refused with the
     * agreement toast, as wrongCodeOrUncheckedAgreementIsRefused shows.
     */
    private String login() {
        String phone = "139" + String.format("%08d", ++phones);
        open().type("et_check_No", sendCode(phone)).click("cb").click("btn_login").settle(500);
        return phone;
    }

    /**
     * The default "" makes an absent key read the same as a cleared one, which the logout and
     * deletion checks rely on.
     */
    private String pref(String key) {
        return (String) SharedPrefs.get(host.app, key, "");
    }

    /**
     * A fresh SMS user gets a default nickname starting with 恋爱新人, a token, VIP 0 and the a1.png
     * portrait, and 我的 then shows the user instead of the login form.
     */
    @Test
    public void smsLoginStoresTheUserAndMyTabShowsIt() {
        login();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        String name = pref(AppConfig.KEY_NAME);
        assertTrue(name.startsWith("恋爱新人"));
        assertFalse((pref(AppConfig.KEY_TOKEN)).isEmpty());
        // The default -1 tells a missing VIP value apart from a stored 0, so only a stored 0
        // passes.
        assertEquals(0, SharedPrefs.get(host.app, AppConfig.KEY_VIP, -1));
        assertTrue(pref(AppConfig.KEY_PORTRAIT).endsWith("a1.png"));
        // 我的 is clicked again after login so the tab rebuilds from the stored user.
        host.click("我的").settle(500);
        assertEquals(name, host.text("tv_name"));
        assertNull(host.find("btn_login"));
    }

    /**
     * A seven-digit number is refused both when asking for a code and when logging in, with the
     * same toast.
     */
    @Test
    public void phoneMustHaveElevenDigits() {
        open().type("et_mobile_No", "1390000").click("tv_checkNo");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        host.type("et_check_No", "123456").click("btn_login");
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeIsSentThenResendWaitsSixtySeconds() {
        open();
        assertFalse(sendCode("13911112222").isEmpty());
        assertFalse(host.find("tv_checkNo").isClickable());
        // Mapping 59s to 60s accepts the label whether or not one tick of the countdown has
        // already run.
        assertEquals("60s", host.text("tv_checkNo").replace("59s", "60s"));
        // Idling the main looper 61 seconds runs every posted countdown tick, after which the
        // button reads 获取验证码 again and is clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", host.text("tv_checkNo"));
        assertTrue(host.find("tv_checkNo").isClickable());
    }

    /**
     * The right code without the agreement is refused first. The second attempt uses a code sure
     * to differ from the one sent: 111111 if the sent code is 000000, otherwise 000000.
     */
    @Test
    public void wrongCodeOrUncheckedAgreementIsRefused() {
        open();
        String code = sendCode("13911113333");
        host.type("et_check_No", code).click("btn_login").settle(300);
        assertEquals("请同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
        host.type("et_check_No", code.equals("000000") ? "111111" : "000000").click("cb").click("btn_login").settle(300);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref(AppConfig.KEY_TOKEN));
        assertNotNull(host.find("btn_login"));
    }

    /**
     * Uses a user that already has both bindings, then opens the page where SMS login is gone.
     */
    @Test
    public void wechatAndQqLogInAUserWithAPhoneTenDaysAfterRelease() throws Exception {
        String phone = boundPhone();
        openAfterRelease();
        assertNull(host.find("btn_login"));
        // Each way is refused without the agreement. The toast is reset first so a toast left from
        // the previous way cannot satisfy the check.
        for (String way : new String[] {"微信登录", "QQ登录"}) {
            ShadowToast.reset();
            host.click(way);
            assertEquals("请同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
        }
        host.click("cb").click("微信登录");
        // An open ID no user is bound to leaves no token stored; the bound one then logs in.
        WeChatManager.getInstance().notifyAuthSuccess("wx-unbound", "at");
        host.settle(500);
        assertEquals("", pref(AppConfig.KEY_TOKEN));
        WeChatManager.getInstance().notifyAuthSuccess("wx" + phone, "at");
        host.settle(500);
        assertLoggedIn(phone);
        // After logout the toast is reset before QQ answers, so assertLoggedIn sees QQ's login
        // toast and not the one left by WeChat.
        host.click("tv_logout").settle(500).click("我的").click("QQ登录");
        ShadowToast.reset();
        qqAnswers("qq" + phone);
        host.settle(500);
        assertLoggedIn(phone);
    }

    /** The login toast, a stored token the stand-in knows as phone's user, and 我的 showing the stored name. */
    private void assertLoggedIn(String phone) {
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Asks the server which user the stored token belongs to, and requires that user's mobile
        // to be this phone.
        assertTrue(Host.api("user/info?token=" + pref(AppConfig.KEY_TOKEN)).contains("\"mobile\":\"" + phone + "\""));
        host.click("我的").settle(300);
        assertEquals(pref(AppConfig.KEY_NAME), host.text("tv_name"));
    }

    /**
     * img_close leaves the login page for the 学堂 tab, and going back to 我的 shows the login form
     * again.
     */
    @Test
    public void closeButtonGoesToTheSchoolTab() {
        open().click("img_close");
        assertNull(host.find("btn_login"));
        assertNotNull(host.find("学堂"));
        host.click("我的");
        assertNotNull(host.find("btn_login"));
    }

    /**
     * A SendAuth answer with errCode -2 gives 登录取消 and finishes the entry. A SendMessageToWX
     * answer, with errCode as constructed, gives 分享成功.
     */
    @Test
    public void wechatAnswersOfCancelAndShareAreReported() {
        open();
        host.start(new Intent(host.app, WXEntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        WXEntryActivity entry = (WXEntryActivity) host.top();
        BaseResp cancel = new SendAuth.Resp();
        cancel.errCode = -2;
        entry.onResp(cancel);
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // The settle lets the finishing entry go before a new one is started, so host.top()
        // returns the new one.
        host.settle(100).start(new Intent(host.app, WXEntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        BaseResp shared = new SendMessageToWX.Resp();
        ((WXEntryActivity) host.top()).onResp(shared);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheUserAndMyTabShowsLoginAgain() {
        login();
        host.click("我的").settle(300).click("tv_logout").settle(500);
        assertEquals("", pref(AppConfig.KEY_TOKEN));
        assertEquals("", pref(AppConfig.KEY_NAME));
        // Switching to 首页 and back rebuilds 我的, which then shows the login form.
        host.click("首页").click("我的");
        assertNotNull(host.find("btn_login"));
    }

    @Test
    public void myEntriesOpenTheirScreens() {
        login();
        host.click("我的").settle(300);
        // Each pair is a view ID and the expected "Fragment class plus top-bar title". The ID
        // doubles as the assertion message. OpenMemberFragment expects the bare class name because
        // its view has no tv_topbar_title.
        String[][] entries = {{"rlt_activation_code", "ActivationCodeFragment 激活码兑换"}, {"rlt_use_help", "WebViewFragment 使用帮助"},
            {"rlt_suggestion", "LoveReplyFragment 意见反馈"}, {"lt_my_cousers", "MyCouserListFragment 我的课程"},
            {"lt_confession", "WebViewFragment 表白工具"}, {"lt_my_collects", "MyCollectionFragment 我的收藏"},
            {"lt_my_record", "MyCollectionFragment 观看记录"}, {"lt_show", "ExhibitionFragment 展示面"},
            {"lt_wallpaper", "ExhibitionFragment 表情包"}, {"lt_couple_avatar", "CoupleAvatarFragment 情侣头像"},
            {"rlt_open_vip", "OpenMemberFragment"}};
        for (String[] entry : entries) {
            host.click(entry[0]).settle(300);
            Fragment top = host.topFragment();
            TextView title = top.getView().findViewById(R.id.tv_topbar_title);
            assertEquals(entry[0], entry[1], top.getClass().getSimpleName() + (title == null ? "" : " " + title.getText()));
            // Going back after each entry returns to 我的 before the next ID is clicked.
            host.back();
        }
        // Settings is checked apart from the others because it opens an Activity, not a fragment.
        host.click("rlt_use_setting").settle(300);
        assertTrue(host.top() instanceof PersonInfoActivity);
    }

    /**
     * A fresh logged-in user on PersonInfoActivity; the cast fails if settings did not open on
     * top.
     */
    private PersonInfoActivity settings() {
        login();
        host.click("我的").settle(300).click("rlt_use_setting").settle(500);
        return (PersonInfoActivity) host.top();
    }

    @Test
    public void nicknameIsEditedAndAnEmptyOneRefused() {
        settings();
        host.click("lt_nickname").click("tv_save");
        assertEquals("请输入修改昵称", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        host.type("et_input", "阿甲").click("tv_save").settle(500);
        assertEquals("阿甲", host.text("tv_nickname"));
        assertNull(ShadowToast.getLatestToast());
        host.back().back().settle(300);
        assertEquals("阿甲", host.text("tv_name"));
    }

    @Test
    public void settingsShowTheUserSwitchSexClearCacheAndOpenAboutUs() throws Exception {
        // The 4096-byte cache file is written before settings opens, so the clear-cache row reads
        // 4K; after confirming, it reads 0K and the cache directory is empty.
        new java.io.File(host.app.getCacheDir(), "junk").createNewFile();
        java.nio.file.Files.write(new java.io.File(host.app.getCacheDir(), "junk").toPath(), new byte[4096]);
        settings();
        // A fresh user shows 男 and an unbound WeChat before anything is changed.
        assertEquals("男", host.text("tv_sex"));
        assertEquals("未绑定", host.text("tv_wechat_login"));
        host.click("lt_sex").settle(300);
        assertEquals("已切换成女生", ShadowToast.getTextOfLatestToast());
        assertEquals("4K", host.text("tv_clear"));
        host.click("lt_clear").click("input_dialog_confirm");
        assertEquals("0K", host.text("tv_clear"));
        assertEquals(0, host.app.getCacheDir().listFiles().length);
        host.click("lt_about_us");
        assertTrue(host.top() instanceof AboutUsActivity);
        // lt_sdk opens an Activity whose title extra is checked.
        host.back().click("lt_sdk");
        assertEquals("接入第三方SDK目录", host.top().getIntent().getStringExtra("title"));
    }

    @Test
    public void avatarTakenIsCompressedAndUploaded() throws Exception {
        // The test plays the camera itself by writing a 1600x1200 JPEG to the activity's
        // photoFile. It then calls onActivityResult with request code 1, and the upload ends in
        // 修改成功 with resultChanged set.
        PersonInfoActivity info = settings();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.click("lt_user_head").click("popup_avatar_camera");
        try (FileOutputStream out = new FileOutputStream(info.photoFile)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        info.onActivityResult(1, Activity.RESULT_OK, null);
        host.settle(500);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(info.resultChanged);
    }

    @Test
    public void wechatAndQqAreBoundWithTheAnswersTheyGive() throws Exception {
        settings();
        host.click("lt_qq_login");
        qqAnswers("qq-" + phones);
        host.settle(500);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已绑定", host.text("tv_qq_login"));
        ShadowToast.reset();
        host.click("lt_wechat_login");
        WeChatManager.getInstance().notifyAuthSuccess("wx-" + phones, "at");
        host.settle(500);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已绑定", host.text("tv_wechat_login"));
    }

    @Test
    public void floatingWindowSwitchIsStoredOnceOverlaysAreAllowed() {
        PersonInfoActivity info = settings();
        host.click("lt_open_suspend");
        assertEquals(false, SharedPrefs.get(host.app, AppConfig.suspendWindow, false));
        ShadowSettings.setCanDrawOverlays(true);
        info.onActivityResult(10, Activity.RESULT_OK, null);
        assertEquals(true, SharedPrefs.get(host.app, AppConfig.suspendWindow, false));
        host.click("lt_open_suspend");
        assertEquals(false, SharedPrefs.get(host.app, AppConfig.suspendWindow, true));
    }

    @Test
    public void accountDeletionClearsTheUser() {
        settings();
        host.click("lt_logout").click("确认注销").settle(500);
        assertEquals("用户已注销", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref(AppConfig.KEY_TOKEN));
        assertFalse(host.top() instanceof PersonInfoActivity);
        host.click("我的");
        assertNotNull(host.find("btn_login"));
    }

    @Test
    public void feedbackIsSaved() {
        login();
        host.click("我的").settle(300).click("rlt_suggestion").settle(300);
        host.type("et_title", "建议").type("et_content", "很好").click("btn_confirm").settle(500);
        assertEquals("意见反馈成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Collecting and viewing case 101 straight through HttpClient puts it in both lists, whose row
     * title is the server's for that case.
     */
    @Test
    public void collectedAndWatchedCasesAreListed() {
        login();
        for (String path : new String[] {"case/collect", "case/detail"}) {
            HttpClient.builder().url(path).param("token", pref(AppConfig.KEY_TOKEN)).param("id", "101").build().execute();
        }
        host.click("我的").settle(300).click("lt_my_collects").settle(500);
        assertTrue(host.texts().contains("聊天总是冷场？试试这三个话题"));
        host.back().click("lt_my_record").settle(500);
        assertTrue(host.texts().contains("聊天总是冷场？试试这三个话题"));
    }

    /**
     * Logs in and opens the membership screen from 我的; the cast fails unless OpenMemberFragment is
     * on top.
     */
    private OpenMemberFragment member() {
        login();
        host.click("我的").settle(300).click("rlt_open_vip").settle(500);
        return (OpenMemberFragment) host.topFragment();
    }

    @Test
    public void aChosenRightIsOrderedAndWechatPayEndsUnpaid() {
        OpenMemberFragment member = member();
        assertTrue(host.texts().contains("月度会员"));
        host.click("年度会员").click("bt_activation_code");
        assertEquals("2", member.selectedId);
        assertEquals("请同意会员协议", ShadowToast.getTextOfLatestToast());
        host.click("cb").click("bt_activation_code").settle(500);
        assertEquals("WeChat not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayEndsUnpaidAndOnlyAPaidAnswerOpensMembership() {
        OpenMemberFragment member = member();
        host.click("payorder_alipay_rl").click("cb").click("bt_activation_code").settle(1000);
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertNull(host.find("会员开通成功"));
        member.messageHandler.obtainMessage(OpenMemberFragment.MSG_PAY_RESULT, "resultStatus={9000};result={};memo={}").sendToTarget();
        host.settle(100);
        assertNotNull(host.find("会员开通成功"));
    }

    @Test
    public void wechatPayAnswerIsReportedToThePayment() {
        // PayCallbacks.callback is a static field set before each entry opens. The listener writes
        // what it got into got[0]: -2 delivers errStr to onFailure, 0 calls onSuccess, and the
        // entry finishes either way.
        final String[] got = {null};
        PayCallbacks.callback = new PayCallbacks(host.app, "{}", new PayCallbacks.PayListener() {
            public void onFailure(String message) {
                got[0] = message;
            }

            public void onSuccess() {
                got[0] = "paid";
            }
        });
        for (int code : new int[] {-2, 0}) {
            // A fresh WXPayEntryActivity is started for each code, so each answer goes to an entry
            // that has not finished yet.
            host.start(new Intent(host.app, WXPayEntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            PayResp answer = new PayResp();
            answer.errCode = code;
            answer.errStr = "取消";
            ((WXPayEntryActivity) host.top()).onResp(answer);
            assertTrue(host.top().isFinishing());
            assertEquals(code == 0 ? "paid" : "取消", got[0]);
        }
    }

    @Test
    public void courseOrderGoesToWechatPayAndEndsUnpaid() {
        login();
        ((SupportActivity) host.top()).start(PayFragment.newInstance("301", "99", "零基础恋爱沟通课", 2));
        host.settle(300);
        assertTrue(host.texts().contains("零基础恋爱沟通课"));
        host.click("bt_buy").settle(500);
        assertEquals("WeChat not installed", ShadowToast.getTextOfLatestToast());
    }

    /** Picks a picture from the gallery for the avatar. */
    private void pickAvatar() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.click("lt_user_head").click("popup_avatar_gallery");
        Device.photo(host);
        host.settle(500);
    }

    @Test
    public void settingsRefusedByTheServerStayAsTheyWere() throws Exception {
        PersonInfoActivity info = settings();
        String name = host.text("tv_nickname");
        Host.serve("user/detail/edit", r -> Map.of("code", 500, "message", "服务器错误"));
        Host.serve("user/login/del", r -> Map.of("code", 500, "message", "服务器错误"));
        host.click("lt_nickname").type("et_input", "阿丙").click("tv_save").settle(500);
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
        // img_back leaves the nickname page so the settings row can be read again.
        host.click("img_back");
        assertEquals(name, host.text("tv_nickname"));
        ShadowToast.reset();
        host.click("lt_sex").settle(500);
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
        assertEquals("男", host.text("tv_sex"));
        ShadowToast.reset();
        pickAvatar();
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
        assertFalse(info.resultChanged);
        ShadowToast.reset();
        host.click("lt_logout").click("确认注销").settle(500);
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
        assertFalse(pref(AppConfig.KEY_TOKEN).isEmpty());
        assertTrue(host.top() instanceof PersonInfoActivity);
    }

    @Test
    public void anUploadedAvatarIsTheResultTheSettingsCloseWith() throws Exception {
        PersonInfoActivity info = settings();
        pickAvatar();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.lt_back).performClick();
        assertEquals(300, shadowOf(info).getResultCode());
    }

    @Test
    public void wechatDenialClosesTheEntry() {
        open();
        host.start(new Intent(host.app, WXEntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        WXEntryActivity entry = (WXEntryActivity) host.top();
        BaseResp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry.onResp(denied);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void smsLoginReplyThatCannotBeReadLeavesTheLoginPage() {
        open();
        String code = sendCode("13911114444");
        // A reply that is not JSON leaves no token stored and the login form still shown.
        Host.serve("user/sms/login", r -> "维护中");
        host.type("et_check_No", code).click("cb").click("btn_login").settle(500);
        assertEquals("", pref(AppConfig.KEY_TOKEN));
        assertNotNull(host.find("btn_login"));
    }

    @Test
    public void logoutAfterQqLoginShowsTheSchoolTabAndRefusedOrFailedWechatAndQqLoginsSaySo() throws Exception {
        String phone = boundPhone();
        openAfterRelease();
        host.click("cb").click("QQ登录");
        qqAnswers("qq" + phone);
        host.settle(500);
        host.click("我的").settle(300).click("tv_logout").settle(500);
        assertNull(host.find("tv_logout"));
        assertNotNull(host.find("推荐"));
        host.click("我的").click("微信登录");
        WeChatManager.getInstance().notifyAuthSuccess("wx-unbound", "at");
        host.settle(500);
        assertEquals("该账号未绑定手机号", ShadowToast.getTextOfLatestToast());
        Host.serve("user/weixin/login", r -> Map.of("code", 400, "message", "授权失败"));
        WeChatManager.getInstance().notifyAuthSuccess("wx" + phone, "at");
        host.settle(500);
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        Host.serve("user/qq/login", r -> {
            throw new RuntimeException("down");
        });
        host.click("QQ登录");
        ShadowToast.reset();
        qqAnswers("qq" + phone);
        host.settle(500);
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("", pref(AppConfig.KEY_TOKEN));
    }

    @Test
    public void collectsListEndsItsSpinnersOnFailuresAndAsksForTheFailedPageAgain() throws Exception {
        login();
        List<String> asked = new ArrayList<>();
        Host.serve("user/collect", r -> {
            String n = Host.param(r, "pageNum");
            asked.add(n);
            if (asked.size() == 2 || asked.size() == 5) {
                throw new RuntimeException("down");
            }
            if (asked.size() == 3) {
                return "维护中";
            }
            List<Map<String, String>> rows = new ArrayList<>();
            // Page 1 has ten rows and any other page three, so the first row of page 2 lands at
            // index 10.
            for (int i = 0; i < (n.equals("1") ? 10 : 3); i++) {
                rows.add(Map.of("id", "" + (121 + i), "title", "第" + n + "页" + i));
            }
            return Map.of("code", 200, "message", "成功", "data", rows);
        });
        host.click("我的").settle(300).click("lt_my_collects").settle(500);
        MyCollectionFragment list = (MyCollectionFragment) host.topFragment();
        // Scrolling to 10 asks for page 2, which throws. The first retry gets the garbled reply
        // and the second gets rows, so the failed page is asked for three times and items[10] is
        // 第2页0.
        list.recyclerView.scrollToPosition(10);
        host.settle(500).click("brvah_load_fail").settle(500).click("brvah_load_fail").settle(500);
        assertEquals(List.of("1", "2", "2", "2"), asked);
        assertEquals("第2页0", list.items.get(10).title);
        list.recyclerView.scrollToPosition(0);
        // The pull to refresh meets the throwing 5th reply, and the spinner must stop anyway.
        Host.pull(list.refreshLayout);
        host.settle(500);
        assertFalse(list.refreshLayout.isRefreshing());
    }

    @Test
    public void feedbackThatTheServerRefusesOrGarblesIsNotShownAsSaved() {
        login();
        host.click("我的").settle(300).click("rlt_suggestion").settle(300);
        host.type("et_title", "建议").type("et_content", "很好");
        Host.serve("feedback/save", r -> "x");
        ShadowToast.reset();
        host.click("btn_confirm").settle(500);
        assertEquals(0, ShadowToast.shownToastCount());
        Host.serve("feedback/save", r -> Map.of("code", 500, "message", "服务器错误"));
        host.click("btn_confirm").settle(500);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
    }
}
