/*
 * Robolectric tests for the home tab and the screens it opens, using a Host made fresh for each
 * test. The helpers launch past the intro, find and scroll list rows by text, and reach views
 * inside a row by id name. Tests then check prefs, toasts, started intents and fragment arguments.
 * Failure tests replace API routes through Host.serve. failPage2 fails page 2 while a flag holds,
 * and pagedListSurvivesFailures runs the same load-more, retry and refresh sequence on each paged
 * list.
 */
package com.lorvotra.lovechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvotra.lovechat.fragment.*;
import com.lorvotra.lovechat.model.VersionBean;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import app.prefs.SharedPrefs;
import app.ui.AppUpdater;
import app.window.FloatWindowManager;
import config.AppConfig;
import me.yokeyword.fragmentation.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private final Host host = new Host();
    /**
     * Set by launch to the first fragment of MainFragment; most tests read its list and refresh
     * layout.
     */
    private HomeFragment home;

    /** Past privacy and guide; the update prompt is left open. */
    private Host launch(String token) {
        // A null token launches logged out; the update prompt stays open until home clicks its
        // ignore button.
        host.pastIntro(token).launch().settle(3000);
        home = (HomeFragment) ((SupportActivity) host.top()).findFragment(MainFragment.class).fragments[0];
        return host;
    }

    private HomeFragment home(String token) {
        launch(token).click("忽略");
        return home;
    }

    private void put(String k, Object v) {
        SharedPrefs.put(host.app, k, v);
    }

    /** The row of the list holding this text, scrolled into view. */
    private View row(RecyclerView rv, String text) {
        // Scrolls one position at a time until the text is shown or the positions run out; if it
        // never shows, v stays null and the parent walk below throws.
        for (int i = 0; host.find(text) == null && i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            host.settle(0);
        }
        // Walks up to the direct child of the RecyclerView, the whole row, so ids can be looked up
        // within that row only.
        View v = host.find(text);
        while (v.getParent() != rv) v = (View) v.getParent();
        return v;
    }

    private void open(String key) {
        // Only scrolls the home list when the key is not already shown, so keys on the current
        // screen are clicked directly.
        if (host.find(key) == null) row(home.recyclerView, key);
        host.click(key);
    }

    private View in(RecyclerView rv, String rowText, String id) {
        // Resolving the id inside the row keeps views with the same id in other rows from
        // matching.
        return row(rv, rowText).findViewById(host.app.getResources().getIdentifier(id, "id", host.app.getPackageName()));
    }

    private String text(RecyclerView rv, String rowText, String id) {
        return ((TextView) in(rv, rowText, id)).getText().toString();
    }

    private void end(RecyclerView rv) {
        // Scrolling to the last position brings up the load-more footer, which asks for the next
        // page; 500 ms lets its reply in.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        host.settle(500);
    }

    private int size(RecyclerView rv) {
        // Counts data rows only, while getItemCount also counts the footer.
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    /** Runs the main looper until an activity with this action is started, leaving it unopened. */
    private Intent started(String action) throws Exception {
        // Polls up to 200 times; the real sleep lets background work run, such as a download, and
        // each pass idles 50 ms of looper time, up to 10 s in all. Returns null if no such
        // activity is started.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(host.app).peekNextStartedActivity();
            if (next != null && action.equals(next.getAction())) return next;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return null;
    }

    @Test
    public void homeLoadsStoresLinkAndMessageAndRefreshes() {
        home(null);
        assertEquals("lianai_kefu01", SharedPrefs.get(host.app, AppConfig.WECHAT_LINK_KEY, ""));
        assertTrue(((String) SharedPrefs.get(host.app, AppConfig.PAY_SUCCESS_MESSAGE_KEY, "")).startsWith("支付成功"));
        // Removing the link shows the refresh stores it again; an unchanged row count shows the
        // refresh replaces rows rather than appending.
        SharedPrefs.remove(host.app, AppConfig.WECHAT_LINK_KEY);
        int rows = home.items.size();
        Host.pull(home.refreshLayout);
        host.settle(500);
        assertEquals("lianai_kefu01", SharedPrefs.get(host.app, AppConfig.WECHAT_LINK_KEY, ""));
        assertEquals(rows, home.items.size());
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        home(null);
        // Each entry holds the view key, the expected fragment class, an argument name and its
        // expected value; a null argument name skips the argument check.
        Object[][] entries = {
            {"展示面", ExhibitionFragment.class, "pageType", 1}, {"表情包", ExhibitionFragment.class, "pageType", 2},
            {"聊天技巧", LoveTechnicFragment.class, "type", "1"}, {"约会攻略", LoveTechnicFragment.class, "type", "2"},
            {"更多", LoveTechnicFragment.class, "type", "3"}, {"情侣头像", CoupleAvatarFragment.class, null, null},
            {"话术大全", VerbalTrickFragment.class, null, null}, {"恋爱宝典", LoveValuableFragment.class, null, null},
            {"开场白", VerbalTrickListFragment.class, "word", "开场白"}, {"恋爱邀约", VerbalTrickListFragment.class, "word", "恋爱邀约"},
            {"tv_update_num", VerbalTrickRankingList.class, null, null}, {"tv_search", VerbalTrickRankingList.class, null, null},
            {"使用帮助", WebViewFragment.class, "webUrl", AppConfig.BASE_URL + "api/help/detail"},
            {"表白工具", WebViewFragment.class, "webUrl", AppConfig.BASE_URL + "api/confession/detailPage"},
            {"第一次约会去哪里", WebViewFragment.class, "webUrl", AppConfig.DETAIL_URL + "121"},
            {"内向的人怎么认识异性？", WebViewFragment.class, "webUrl", AppConfig.QUESTION_DETAIL_URL + "501"},
            {"单身", QuestionListFragment.class, "timeId", "1"}, {"婚后", QuestionListFragment.class, "timeName", "婚后期"},
        };
        for (Object[] e : entries) {
            open((String) e[0]);
            // The key is the assertion message, so a failure names its entry.
            assertEquals((String) e[0], e[1], host.topFragment().getClass());
            if (e[2] != null) assertEquals((String) e[0], e[3], host.topFragment().getArguments().get((String) e[2]));
            host.back();
        }
    }

    @Test
    public void bannerOpensArticleCourseAndPage() {
        home(null);
        // The banner's listener is read by reflection and called by index, as a tap on slides 0 to
        // 2 would do.
        OnBannerListener banner = ReflectionHelpers.getField(host.find("banner"), "listener");
        String[][] expect = {{"webUrl", AppConfig.DETAIL_URL + "101"}, {"couserId", "301"}, {"webUrl", AppConfig.BASE_URL + "api/help/introduce"}};
        for (int i = 0; i < expect.length; i++) {
            banner.OnBannerClick(i);
            host.settle(1000);
            assertEquals(expect[i][1], host.topFragment().getArguments().getString(expect[i][0]));
            host.back();
        }
    }

    @Test
    public void likingACaseAndAVideoCountsOnce() throws Exception {
        // A new user's token, so both likes start from a user who has not liked anything yet.
        home(Host.newToken());
        RecyclerView rv = home.recyclerView;
        in(rv, "第一次约会去哪里", "lt_like").performClick();
        host.settle(500);
        assertEquals("89", text(rv, "第一次约会去哪里", "tv_like"));
        // A second like from the same user is refused with a toast, and the count stays at 89.
        in(rv, "第一次约会去哪里", "lt_like").performClick();
        host.settle(500);
        assertEquals("已经点过赞了", ShadowToast.getTextOfLatestToast());
        assertEquals("89", text(rv, "第一次约会去哪里", "tv_like"));
        in(rv, "三句话让她对你有好感", "rlt_like").performClick();
        host.settle(500);
        assertEquals("46", text(rv, "三句话让她对你有好感", "tv_goods"));
    }

    @Test
    public void likingWithoutLoginAsksToLogIn() {
        home(null);
        in(home.recyclerView, "三句话让她对你有好感", "rlt_like").performClick();
        assertEquals("未登录，请前往登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMembersVideoIsRefusedWithoutVipAndAFreeOnePlays() {
        home(null);
        row(home.recyclerView, "高情商回复示范").performClick();
        host.settle(300);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // With KEY_VIP stored as 0, the members-only video gets the membership toast instead of
        // the login one, and no activity opens.
        put(AppConfig.KEY_VIP, 0);
        row(home.recyclerView, "高情商回复示范").performClick();
        host.settle(300);
        assertEquals("开通会员即可观看", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MainActivity);
        row(home.recyclerView, "三句话让她对你有好感").performClick();
        host.settle(300);
        // A free video starts a player activity whose videoPath points at the clip file.
        assertTrue(host.top().getIntent().getStringExtra("videoPath").endsWith("files/clip.mp4"));
    }

    @Test
    public void optionalUpdateIsIgnoredAndAForcedOneStaysWhileDownloading() {
        launch(null);
        assertNotNull(host.find("1.1.0"));
        host.click("忽略");
        assertNull(host.find("立即更新"));
        // updateType 1 makes the prompt forced: no ignore button, and after the update button is
        // tapped it stays with the download buttons.
        VersionBean forced = new VersionBean();
        forced.number = "9.0";
        forced.links = "x.apk";
        forced.describes = "";
        forced.updateType = 1;
        AppUpdater.init(host.top(), false, forced);
        assertNull(host.find("忽略"));
        host.click("立即更新");
        assertNotNull(host.find("后台下载"));
        assertNotNull(host.find("下载中"));
    }

    @Test
    public void noUpdateWhenTheAppIsCurrent() {
        // The installed versionName matches the served 1.1.0, so no update prompt opens and home
        // loads.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionName = "1.1.0";
        launch(null);
        assertTrue(home.items.size() > 3);
        assertNull(host.find("立即更新"));
    }

    @Test
    public void updatingDownloadsWithProgressAndHandsTheFileToTheInstaller() throws Exception {
        launch(null).find("立即更新").performClick();
        // Waits for the install intent started once the download finishes; its data and MIME type
        // must name the saved apk.
        Intent install = started(Intent.ACTION_VIEW);
        File apk = new File(AppConfig.DOWNLOAD_PATH + "/LoveApk/1.1.0Love.apk");
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The served apk is 166 bytes; the same length is stored in prefs, and the dialog text
        // reaches 100%.
        assertEquals(166, apk.length());
        assertEquals(166L, SharedPrefs.get(host.app, AppConfig.PREF_LAST_DOWNLOAD_LENGTH, 0L));
        assertEquals("下载进度：100%", AppUpdater.getContentText().getText().toString());
    }

    @Test
    public void floatWindowWhenItsSwitchIsOnReopensTheApp() {
        put(AppConfig.FLOAT_WINDOW_KEY, true);
        home(null);
        FloatWindowManager.getFloatView().performClick();
        Intent i = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // Masks the flags so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, i.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Test
    public void videoPromptAfterTheGuideUntilPlayed() {
        // With the privacy dialog and the guide off but guideVideo on, launch shows the video
        // prompt dialog.
        put("guideVideo", true);
        put("showPrivacy", false);
        put("guideVisible", false);
        host.launch().settle(3000);
        // Only a showing dialog that holds the play button is clicked; other shown dialogs are
        // skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.img_play_video) != null) d.findViewById(R.id.img_play_video).performClick();
        }
        host.settle(300);
        assertEquals(AppConfig.VIDEO_URL, host.top().getIntent().getStringExtra("videoPath"));
        // Playing the video clears guideVideo, so the prompt does not come back.
        assertEquals(false, SharedPrefs.get(host.app, "guideVideo", true));
    }

    @Test
    public void casesOfATypePageToTheirEndAndLike() throws Exception {
        home(Host.newToken());
        open("聊天技巧");
        LoveTechnicFragment f = (LoveTechnicFragment) host.topFragment();
        // Page 1 gives 10 rows and page 2 gives 2, a short page, so a further scroll to the end
        // stays on page 2.
        assertEquals(10, f.items.size());
        end(f.recyclerView);
        assertEquals(12, f.items.size());
        end(f.recyclerView);
        assertEquals(2, f.page);
        in(f.recyclerView, "聊天总是冷场？试试这三个话题", "lt_like").performClick();
        host.settle(500);
        assertEquals("87", text(f.recyclerView, "聊天总是冷场？试试这三个话题", "tv_like"));
    }

    @Test
    public void cheatsListEndsAndCopiesTheWechatOfOne() {
        home(null);
        open("恋爱宝典");
        LoveValuableFragment f = (LoveValuableFragment) host.topFragment();
        end(f.recyclerView);
        // The whole list fits one page, so scrolling to its end asks for no page 2.
        assertEquals(1, f.page);
        host.click("第一次约会清单");
        assertNotNull(host.find("领取微信：lianai_tl03"));
        host.click("复制");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("lianai_tl03", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void wallpapersPageToTheEndAndAShowOpensLarge() {
        home(null);
        open("表情包");
        RecyclerView rv = (RecyclerView) host.find("recycler_view");
        // Sizes after each scroll to the end: pages of 10, 10 and 3, then no growth after the
        // short page.
        for (int n : new int[] {10, 20, 23, 23}) {
            assertEquals(n, size(rv));
            end(rv);
        }
        host.back();
        open("展示面");
        host.click("img_picture");
        assertTrue(host.topFragment() instanceof ExhibitionContentFragment);
        assertNotNull(host.find("周末和她去看了海，她说这是最开心的一天。"));
    }

    @Test
    public void coupleAvatarsShowTheFirstTypeThenTheChosenOne() {
        home(null);
        open("情侣头像");
        assertNotNull(host.find("甜蜜2"));
        host.click("可爱");
        assertNotNull(host.find("可爱2"));
        assertNull(host.find("甜蜜2"));
    }

    @Test
    public void questionsOfATimeByCategoryOpenTheirPage() {
        home(null);
        open("追求");
        assertNotNull(host.find("追了三个月她还是不冷不热？"));
        host.click("相处之道");
        host.click("什么时候表白最合适？");
        assertEquals(AppConfig.QUESTION_DETAIL_URL + "504", host.topFragment().getArguments().getString("webUrl"));
    }

    private static int pageOf(Object call) {
        // Lists use either pageNum or page; a call with neither counts as page 1.
        String page = Host.param(call, "pageNum") != null ? Host.param(call, "pageNum") : Host.param(call, "page");
        return Integer.parseInt(page != null ? page : "1");
    }

    /** Has the call at path answer status 500 for page 2 while the flag holds, else as answer does. */
    private static boolean[] failPage2(String path, Function<Object, Object> answer) {
        // A one-element array lets the test turn failures off after the route has been registered.
        boolean[] fail = {true};
        Host.serve(path, r -> {
            if (fail[0] && pageOf(r) == 2) throw new RuntimeException("down");
            return answer.apply(r);
        });
        return fail;
    }

    /** Pages of n copies of row, 10 on page 1 and 3 on page 2. */
    private static Function<Object, Object> pages(Map<String, Object> row) {
        // 10 copies on page 1, 3 on page 2 and none after, so 13 rows in all.
        return r -> Map.of("code", 200, "data", Collections.nCopies(pageOf(r) == 1 ? 10 : pageOf(r) == 2 ? 3 : 0, row));
    }

    /**
     * A failed load-more retried from its footer asks for the same page again; a scroll after a
     * pull-to-refresh and before its reply; an unparsable and a failed reply to a pull-to-refresh
     * each stop its spinner.
     */
    private void pagedListSurvivesFailures(String path, boolean[] fail, RecyclerView rv, SwipeRefreshLayout refresh, int rows) {
        // Scrolling to the end asks for page 2, which fails; clearing the flag and clicking the
        // last item, the failed-load footer, must ask for page 2 again.
        end(rv);
        fail[0] = false;
        rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1).itemView.performClick();
        host.settle(500);
        assertEquals(rows, size(rv));
        // The upward scroll comes after the pull and before its reply, and must not add a page:
        // the list ends with page 1's 10 rows only.
        Host.pull(refresh);
        rv.scrollBy(0, -5000);
        host.settle(500);
        assertEquals(10, size(rv));
        assertTrue(host.refreshStopsOnFailures(path, refresh));
    }

    @Test
    public void homeWithoutDataOrFailingStopsItsSpinner() {
        home(null);
        // A reply with no data field, then a failing call; ShadowToast.reset makes the count cover
        // only the failure, which must show one toast and stop the spinner.
        Host.serve("index/info", r -> Map.of("code", 200, "message", "ok"));
        Host.pull(home.refreshLayout);
        host.settle(500);
        Host.serve("index/info", r -> { throw new RuntimeException("down"); });
        ShadowToast.reset();
        Host.pull(home.refreshLayout);
        host.settle(500);
        assertFalse(home.refreshLayout.isRefreshing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void floatWindowReopensTheAppAfterTheActivityIsRecreated() {
        put(AppConfig.FLOAT_WINDOW_KEY, true);
        home(null);
        // Recreating the activity must leave the float view still starting MainActivity.
        host.stack.peek().recreate();
        host.settle(1000);
        FloatWindowManager.getFloatView().performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void casesOfATypeSurviveFailedLoadsAndRefreshes() {
        home(null);
        // The original route answers every call but a failing page 2, so pages 1 and 2 give 12
        // rows as in the unfailed case.
        boolean[] fail = failPage2("case", Host.original("case"));
        open("聊天技巧");
        LoveTechnicFragment f = (LoveTechnicFragment) host.topFragment();
        pagedListSurvivesFailures("case", fail, f.recyclerView, f.refreshLayout, 12);
    }

    @Test
    public void cheatsSurviveFailedLoadsAndRefreshes() {
        home(null);
        boolean[] fail = failPage2("cheats", pages(Map.of("title", "清单", "wechat", "w")));
        open("恋爱宝典");
        LoveValuableFragment f = (LoveValuableFragment) host.topFragment();
        pagedListSurvivesFailures("cheats", fail, f.recyclerView, f.refreshLayout, 13);
    }

    @Test
    public void wallpapersAndShowsSurviveFailedLoadsAndRefreshes() {
        home(null);
        // Wallpaper pages hold 10 rows each, so page 1 plus the retried page 2 gives 20.
        boolean[] fail = failPage2("couplesPic/getWallpaper", Host.original("couplesPic/getWallpaper"));
        open("表情包");
        Fragment f = host.topFragment();
        pagedListSurvivesFailures("couplesPic/getWallpaper", fail, ReflectionHelpers.getField(f, "recyclerView"), ReflectionHelpers.getField(f, "refreshLayout"), 20);
        host.back();
        // An unparsable reply to the list call still leaves the screen open.
        Host.serve("display/surface/list", r -> "x");
        open("展示面");
        assertTrue(host.topFragment() instanceof ExhibitionFragment);
    }

    @Test
    public void questionsOfACategorySurviveFailedLoadsAndRefreshes() {
        home(null);
        boolean[] fail = failPage2("youaskianswer/list", pages(Map.of("id", "501", "problem", "问题")));
        open("单身");
        // The question list lives in the first child fragment of the opened screen, whose fields
        // are read by reflection.
        Fragment f = host.topFragment().getChildFragmentManager().getFragments().get(0);
        pagedListSurvivesFailures("youaskianswer/list", fail, ReflectionHelpers.getField(f, "recyclerView"), ReflectionHelpers.getField(f, "refreshLayout"), 13);
    }
}
