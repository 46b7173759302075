/*
 * Checks the web pages opened from the app's screens: the help page, the privacy link, question
 * and case pages, and the confession tool. Each page is checked by the address its WebView last
 * loaded, the top-bar title and the server state behind it. `home` logs in (or not) and reaches
 * the home screen. `get` reads server state directly, bypassing the app. `menu` drives the share
 * popup. Native graphics mode gives real bitmap pixels for the JPEG files and the QR decode, and
 * the 3000dp-tall screen lays out more of each list at once.
 */
package com.lorvotra.lovechat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorvotra.lovechat.activity.WebActivity;
import com.lorvotra.lovechat.fragment.WebViewFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import app.prefs.SharedPrefs;
import config.AppConfig;
import me.yokeyword.fragmentation.SupportActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The web pages (WebViewFragment, WebActivity) as they are opened from the app's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h3000dp")
public class WebPageTest {
    private final Host host = new Host();

    /** The home screen; with a token the stand-in gave the WeChat user openId, or with the token as given. */
    private Host home(String openId, String token) throws Exception {
        return host.pastIntro(openId != null ? Host.token(openId) : token).launch().settle(3500).click("忽略");
    }

    private static String get(String url) throws Exception {
        // Absolute addresses are fetched as given and relative ones under `BASE_URL` plus "api/".
        // The whole body is read as UTF-8.
        try (InputStream in = new URL(url.startsWith("http") ? url : AppConfig.BASE_URL + "api/" + url).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    private WebViewFragment page() {
        // Looks for the page inside whichever `SupportActivity` is on top, so it covers both
        // `MainActivity` and `WebActivity`.
        return ((SupportActivity) host.top()).findFragment(WebViewFragment.class);
    }

    private String loaded() {
        // This is the last address handed to the page's WebView, read from its Robolectric shadow
        // rather than from any rendered content.
        return shadowOf(page().webDelegate.getWebView()).getLastLoadedUrl();
    }

    private String title() {
        return host.text("tv_topbar_title");
    }

    /**
     * The popup is opened for real and then dismissed. Its listener is called directly with the
     * chosen item, which runs the item's action without a click on the popup.
     */
    private void menu(int id) {
        host.click("img_share");
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        m.dismiss();
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().findItem(id));
        host.settle(300);
    }

    private int reads(String id) throws Exception {
        // Reads `readCount` from the answer detail, so a test can compare the count before and
        // after opening a page.
        return JsonParser.parseString(get("youaskianswer/detail?id=" + id)).getAsJsonObject().getAsJsonObject("data").get("readCount").getAsInt();
    }

    @Test
    public void helpPageLoadsItsAddressUnderItsTitleAndBackLeaves() throws Exception {
        home(null, null).click("使用帮助");
        assertEquals(AppConfig.BASE_URL + "api/help/detail", loaded());
        assertTrue(get(loaded()).contains("如何搜索话术"));
        assertEquals("使用帮助", title());
        // Both the top-bar back button and the system back close the help page.
        host.click("lt_back");
        assertNull(host.find("tv_topbar_title"));
        host.click("使用帮助").back();
        assertNull(host.find("tv_topbar_title"));
    }

    @Test
    public void privacyLinkOpensWebActivityOnItsAddress() throws Exception {
        home(null, null).click("我的");
        TextView agree = (TextView) host.find("tv_agree");
        ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class)[1].onClick(agree);
        host.settle(300);
        assertTrue(host.top() instanceof WebActivity);
        assertEquals("https://www.app-site.example/index/news/index?id=24", loaded());
        assertEquals("隐私政策", title());
        host.back();
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void questionPageReadsTheAnswerDetail() throws Exception {
        home(null, null);
        int before = reads("501");
        host.click("内向的人怎么认识异性？");
        assertEquals(AppConfig.QUESTION_DETAIL_URL + "501", loaded());
        assertEquals("问题详情", title());
        assertTrue(get(loaded()).contains("内向的人怎么认识异性？"));
        // Between the two reads, the server's count for this question rises by exactly two.
        assertEquals(before + 2, reads("501"));
    }

    @Test
    public void casePageShowsTheCollectStateAndTogglesIt() throws Exception {
        home("h11case", null).click("第一次约会去哪里");
        assertEquals(AppConfig.CASE_DETAIL_URL + "121", loaded());
        // This user starts with case 121 not collected. The collect list on the server is checked
        // by token after each toggle.
        assertEquals(0, page().collected);
        host.click("img_collect");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        String token = (String) SharedPrefs.get(host.app, AppConfig.TOKEN, "");
        assertTrue(get("user/collect?token=" + token).contains("\"121\""));
        // Reopening the page reads the collect state again, now 1, which is what makes the next
        // click a cancel.
        host.click("lt_back").click("第一次约会去哪里");
        assertEquals(1, page().collected);
        host.click("img_collect");
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, page().collected);
        assertTrue(!get("user/collect?token=" + token).contains("\"121\""));
    }

    @Test
    public void collectingNeedsAValidLogin() throws Exception {
        home(null, null).click("第一次约会去哪里").click("img_collect");
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        // An expired token makes the server answer with its re-login message, which the page
        // shows, and the state stays uncollected.
        SharedPrefs.put(host.app, AppConfig.TOKEN, "expired");
        host.click("img_collect");
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, page().collected);
    }

    @Test
    public void confessionPageSharesToWeChatAndRefusesTheQrToNonMembers() throws Exception {
        home(null, null).click("表白工具");
        assertEquals(AppConfig.BASE_URL + "api/confession/detailPage", loaded());
        menu(R.id.share);
        host.click("保存图片");
        assertEquals("仅VIP可保存", ShadowToast.getTextOfLatestToast());
        // Clearing the log first means only log lines produced by this click can satisfy the check
        // below.
        ShadowLog.clear();
        host.click("微信好友");
        // Choosing the friend target closes the share sheet, and the send request is logged as
        // failed.
        assertNull(host.find("微信好友"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("sendReq failed")));
    }

    @Test
    public void capturedPhotoIsUploadedAndMadeIntoTheQrPosterAMemberSaves() throws Exception {
        home(null, null).click("表白工具");
        menu(R.id.change_jpg);
        host.click("拍照");
        // Request code 1 with result 0 (`PERMISSION_GRANTED`) grants the camera, after which the
        // page starts the capture intent for a result.
        page().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        Activity activity = host.top();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        // The JPEG is written into the page's own `photoFile`, where a camera app would have put
        // it, before the OK result arrives with no data.
        try (FileOutputStream out = new FileOutputStream(page().photoFile)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        host.settle(1000);
        String prefix = AppConfig.BASE_URL + "api/confession/detailPage?headSculpture=";
        // After upload, the page reloads with `headSculpture` set to the uploaded file's address
        // under `files/up/`.
        assertTrue(loaded().startsWith(prefix + AppConfig.BASE_URL + "files/up/"));
        // The bytes served at that address equal the file at `logoPath`, so the upload sent that
        // file unchanged.
        byte[] sent = Files.readAllBytes(new File(page().logoPath).toPath());
        try (InputStream in = new URL(loaded().substring(prefix.length())).openStream()) {
            assertArrayEquals(sent, in.readAllBytes());
        }
        menu(R.id.share);
        int[] px = new int[250 * 250];
        // The pixels are read as 250×250, and the decoded text must equal the page's current
        // address, headSculpture included.
        page().qrBitmap.getPixels(px, 0, 250, 0, 0, 250, 250);
        assertEquals(loaded(), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(250, 250, px)))).getText());
        // With the VIP flag set, saving succeeds and writes exactly one file into `LoveHelpImage`.
        SharedPrefs.put(host.app, AppConfig.KEY_VIP, 1);
        host.click("保存图片");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "LoveHelpImage").list().length);
    }

    @Test
    public void pickedPhotoIsUploaded() throws Exception {
        home(null, null).click("表白工具");
        // Granting read access first lets "from album" start the picker directly, without a
        // permission request.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        menu(R.id.change_jpg);
        host.click("从相册选择");
        Activity activity = host.top();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(host.app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        host.settle(1000);
        assertTrue(loaded().contains("detailPage?headSculpture=" + AppConfig.BASE_URL + "files/up/"));
    }

    @Test
    public void unreadableRepliesOfAnswerCollectAndUploadAndAFailedUploadAreNoSuccess() throws Exception {
        home("h11bad", null);
        get("case/collect?token=" + SharedPrefs.get(host.app, AppConfig.TOKEN, "") + "&id=101");
        Host.serve("youaskianswer/detail", r -> "维护中");
        Host.serve("case/collect", r -> "维护中");
        Host.serve("case/collect/cancel", r -> "维护中");
        host.click("内向的人怎么认识异性？");
        assertEquals("问题详情", title());
        host.click("lt_back").click("第一次约会去哪里").click("img_collect");
        // With an unreadable collect reply, the uncollected case stays at 0. With an unreadable
        // cancel reply, the collected case stays at 1.
        assertEquals(0, page().collected);
        host.click("lt_back").click("实战").settle(1000).click("聊天总是冷场？试试这三个话题").click("img_collect");
        assertEquals(1, page().collected);
        host.click("lt_back").click("首页").click("表白工具");
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(host.app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // One pass uses an error reply and one uses plain text. Only the error reply's message
        // appears as a toast, and in both passes the page keeps the address without
        // `headSculpture`.
        for (Object reply : new Object[] {Map.of("code", 500, "message", "上传失败"), "维护中"}) {
            Host.serve("confession/upload", r -> reply);
            // Resetting toasts keeps a toast left over from the previous pass from matching the
            // null expected for plain text.
            ShadowToast.reset();
            menu(R.id.change_jpg);
            host.click("从相册选择");
            Activity activity = host.top();
            IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            host.settle(1000);
            assertEquals(reply instanceof Map ? "上传失败" : null, ShadowToast.getTextOfLatestToast());
            assertEquals(AppConfig.BASE_URL + "api/confession/detailPage", loaded());
        }
    }
}
