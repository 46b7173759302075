/*
 * Walks the verbal-trick screens: the category tab and its banner, the category lists, the
 * ranking/search screen, the member and payment gates, the activation code and failing server
 * replies. `post` and `login` call the server directly to obtain a real token for the seed user.
 * `open` installs that token (or none) before launching, so the app starts already logged in or
 * logged out. `Host.serve` swaps the reply for one API path, which lets the last two tests feed
 * missing data or thrown errors into screens already on display.
 */
package com.lorvotra.lovechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.prefs.SharedPrefs;

import config.AppConfig;

import com.google.gson.JsonParser;
import com.lorvotra.lovechat.fragment.ActivationCodeFragment;
import com.lorvotra.lovechat.fragment.IndexFragment;
import com.lorvotra.lovechat.fragment.LoginFragment;
import com.lorvotra.lovechat.fragment.OpenMemberFragment;
import com.lorvotra.lovechat.fragment.PayFragment;
import com.lorvotra.lovechat.fragment.VerbalTrickFragment;
import com.lorvotra.lovechat.fragment.VerbalTrickListFragment;
import com.lorvotra.lovechat.fragment.VerbalTrickRankingList;
import com.lorvotra.lovechat.fragment.VerbalTrickSearchFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The verbal-trick screens as the app joins them, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VerbalTrickTest {

    private final Host host = new Host();

    /**
     * Sends a form-encoded body to the `lovechat.api` base plus "api/" and returns the raw body
     * text. The property must end with a slash, because the path is appended directly.
     */
    private static String post(String path, String form) throws IOException {
        Request r = new Request.Builder().url(System.getProperty("lovechat.api") + "api/" + path)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form)).build();
        // try-with-resources closes the response, and with it the connection, once the body has
        // been read.
        try (Response s = new OkHttpClient().newCall(r).execute()) {
            return s.body().string();
        }
    }

    /** Logs the seed user in by SMS (the stand-in prints the code) and returns the token. */
    private static String login() throws IOException {
        // `System.out` is redirected only for the code request and restored in `finally`, so a
        // failed request cannot leave the test's output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            post("sms/check/code", "phone=13800138000");
        } finally {
            System.setOut(out);
        }
        // `(?s)` lets `.*` span newlines, and the greedy prefix means the last printed code for
        // the number wins. For example, "x\n…: 123456\n" gives "123456". With no match,
        // `replaceAll` returns the whole printed text unchanged, and the login then fails on the
        // server side.
        String code = printed.toString().replaceAll("(?s).*13800138000: (\\d{6}).*", "$1");
        return JsonParser.parseString(post("user/sms/login", "phone=13800138000&code=" + code))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }

    /** The main screen past privacy, guide and update dialog, with this token (or none). */
    private void open(String token) {
        // The token is set before launch, so the first screens already see the logged-in (or
        // logged-out) state.
        host.pastIntro(token).launch().settle(3500).click("忽略");
    }

    private VerbalTrickRankingList ranking() {
        // Opens the ranking screen from the verbal-trick tab's search entry and waits for its data
        // before returning the top fragment.
        host.click("话术").click("search_item").settle(1000);
        return (VerbalTrickRankingList) host.topFragment();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void tabShowsCategoriesAndACategoryListsLinesToCopy() {
        open(null);
        host.click("话术").settle(500);
        assertNotNull(host.find("好的开场是成功的一半"));
        ((ViewGroup) ((ViewGroup) host.find("banner")).getChildAt(0)).getChildAt(0).performClick();
        host.settle(500);
        Bundle web = host.topFragment().getArguments();
        // Title and address are joined into one string so a single assertion checks both. The
        // address is `WEB_BASE_URL` followed by the item's id.
        assertEquals("内容详情 " + AppConfig.WEB_BASE_URL + web.getString("id"), web.getString("title") + " " + web.getString("webUrl"));
        // Back returns to the tab, and the category label then opens its line list.
        host.back().click("开场白").settle(1000);
        assertTrue(host.topFragment() instanceof VerbalTrickListFragment);
        assertNotNull(host.find("在呢，刚想到你你就出现了"));
        host.click("img_copy");
        assertEquals("复制成功", toast());
        ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item holds the copied text, which the toast alone would not prove.
        assertEquals("在吗？", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void listGatesMembersLinesAndAccurateSearchWithoutTheRight() throws IOException {
        // Logged in but without the search right, copying a members-only line opens the
        // members-only dialog instead of copying.
        open(login());
        host.click("话术").click("化解抵抗").settle(1000);
        host.click("img_copy");
        assertNotNull(host.find("仅限会员观看"));
        host.click("永久搜索权限");
        Bundle args = host.topFragment().getArguments();
        assertTrue(host.topFragment() instanceof PayFragment);
        // The four payment arguments are joined so one assertion checks them together. `orderType`
        // 3 is the one this test ties to the permanent search right.
        assertEquals("9 6800.0 永久搜索权限 3", args.getString("orderId") + " " + args.getString("price") + " "
                + args.getString("title") + " " + args.getInt("orderType"));
        host.back().click("精准搜索");
        assertNotNull(host.find("开通会员或者永久搜索权限即可使用"));
        host.click("会员充值");
        assertTrue(host.topFragment() instanceof OpenMemberFragment);
    }

    @Test
    public void rankingAccurateSearchNeedsLogin() {
        open(null);
        ranking();
        assertNotNull(host.find("你是个好人"));
        // Without a token, accurate search opens `LoginFragment` and shows the login toast instead
        // of searching.
        host.type("et_search", "在吗").click("精准搜索");
        assertTrue(host.topFragment() instanceof LoginFragment);
        assertEquals("暂未登录,请登录后查询！", toast());
    }

    @Test
    public void rankingMemberDialogPaysForTheRightAndRereadsItAfterPayment() throws IOException {
        open(login());
        VerbalTrickRankingList ranking = ranking();
        host.click("你是个好人").click("永久搜索权限");
        PayFragment pay = (PayFragment) host.topFragment();
        assertEquals(3, pay.getArguments().getInt("orderType"));
        // The flag is set to "1" by hand so that reading "0" afterwards shows it was fetched again
        // once payment returned 200.
        ranking.wordsValue = "1";
        pay.setFragmentResult(200, null);
        host.back().settle(500);
        assertEquals("0", ranking.wordsValue);
    }

    @Test
    public void fuzzySearchAsksForRatingOnceThenListsTheFoundLines() throws IOException {
        open(login());
        ranking();
        // The first search with no rating stored brings up the rating prompt. Only after the
        // prompt's button is clicked does the second search open the list.
        host.type("et_search", "哈哈").click("搜索");
        host.click("去评价").click("搜索").settle(1000);
        VerbalTrickListFragment list = (VerbalTrickListFragment) host.topFragment();
        assertEquals("哈哈", list.word);
        assertNotNull(host.find("笑这么开心，是不是在想我"));
        // A search typed on the list screen itself reloads that same list with the new word.
        host.type("et_search", "你是谁").click("搜索").settle(1000);
        assertNotNull(host.find("你猜，猜对了有奖励"));
    }

    @Test
    public void searchHistoryIsKeptShownAsTagsAndCleared() {
        open(null);
        ranking();
        // Two backs leave the list and the ranking screen. The word typed is then stored in the
        // `searchHistory` preference.
        host.type("et_search", "晚安").click("搜索").back().back();
        assertEquals("晚安", SharedPrefs.get(host.app, "searchHistory", ""));
        VerbalTrickRankingList ranking = ranking();
        // Clicking a history tag fills the search box with that word.
        host.click("晚安");
        assertEquals("晚安", ranking.searchInput.getText().toString());
        host.click("img_clear");
        assertEquals(View.GONE, ranking.historyFlowLayout.getVisibility());
        assertEquals("", SharedPrefs.get(host.app, "searchHistory", ""));
    }

    @Test
    public void aSearchFindingNothingFallsBackToAllLinesPagedToTheEnd() throws IOException {
        // Marking the app as rated skips the rating prompt, so the first search goes straight to
        // the list.
        SharedPrefs.put(host.app, "rated", true);
        open(login());
        ranking();
        host.type("et_search", "没有这句").click("搜索").settle(1000);
        VerbalTrickListFragment list = (VerbalTrickListFragment) host.topFragment();
        // A word that matches nothing still lists lines: the first page holds 11 of them.
        assertEquals(11, list.items.size());
        // The list screen's search box is empty here, so searching shows the prompt to enter text.
        host.click("搜索");
        assertEquals("请输入妹子说的话搜索聊天话术", toast());
        // Two scrolls to the end ask for two further pages. Only one arrives: 11 + 2 = 13 items,
        // and `pageNum` stops at 2, so the last page adds nothing more.
        for (int scroll = 0; scroll < 2; scroll++) {
            list.recyclerView.scrollToPosition(list.adapter.getItemCount() - 1);
            host.settle(1000);
        }
        assertEquals(2, list.pageNum);
        assertEquals(13, list.items.size());
    }

    @Test
    public void activationCodeRefusesEmptyAsksForLoginThenShowsTheRefusal() throws IOException {
        open(null);
        host.startFragment(VerbalTrickFragment.newInstance());
        // An empty code is refused locally with a toast before any login check.
        host.click("lt_activation_code").click("bt_activation_code");
        assertEquals("请输入激活码！", toast());
        host.type("et_input", "abc").click("bt_activation_code");
        assertEquals("请先登录", toast());
        assertTrue(host.topFragment() instanceof LoginFragment);
        // The token is stored directly so that going back and retrying reaches the server. The
        // server refuses the code, and the screen stays on `ActivationCodeFragment`.
        SharedPrefs.put(host.app, "token", login());
        host.back().click("bt_activation_code").settle(500);
        assertEquals("激活码无效或已被使用", toast());
        assertTrue(host.topFragment() instanceof ActivationCodeFragment);
    }

    @Test
    public void verbalTrickScreenOpensRankingAndCategories() {
        open(null);
        host.startFragment(VerbalTrickFragment.newInstance());
        host.click("search_contain");
        assertTrue(host.topFragment() instanceof VerbalTrickRankingList);
        host.back().click("破冰话题").settle(1000);
        assertNotNull(host.find("最近好无聊啊"));
    }

    @Test
    public void indexScreenListsCategoriesAndSendsActivationToLoginWithoutToken() {
        open(null);
        host.startFragment(IndexFragment.newInstance());
        host.click("忽略").click("search_contain");
        assertTrue(host.topFragment() instanceof VerbalTrickRankingList);
        host.back().click("lt_activation_code");
        assertTrue(host.topFragment() instanceof LoginFragment);
        host.back().click("确立关系").settle(1000);
        assertNotNull(host.find("被你发现了，那你打算怎么负责"));
    }

    @Test
    public void searchScreenGatesWithoutTheRightAndSearchesWithIt() {
        open(null);
        host.startFragment(VerbalTrickSearchFragment.newInstance());
        VerbalTrickSearchFragment search = (VerbalTrickSearchFragment) host.topFragment();
        host.type("et_search", "改天").click("tv_search");
        assertNotNull(host.find("开通会员或者永久搜索权限即可使用"));
        host.click("永久搜索权限");
        // As in the ranking test, "1" set before the payment result and "0" after show the right
        // was read again.
        search.wordsStatus = "1";
        ((PayFragment) host.topFragment()).setFragmentResult(200, null);
        host.back().settle(500);
        assertEquals("0", search.wordsStatus);
        // Setting "1" by hand lets the search through, because the server reports "0" for this
        // user.
        search.wordsStatus = "1";
        host.click("tv_search").settle(1000);
        assertEquals("改天", ((VerbalTrickListFragment) host.topFragment()).word);
        assertNotNull(host.find("好呀，那改天就定在周六下午三点"));
    }

    @Test
    public void answersWithoutDataLeaveTheFlagsAndTheScreensLoad() {
        open(null);
        // These replies carry a code and message but no data. The index list stays empty, and the
        // other screens still show their default lines.
        Host.serve("rights/words/switch", r -> Map.of("code", 401, "message", "登录已失效，请重新登录"));
        Host.serve("index", r -> Map.of("code", 200, "message", "ok"));
        assertEquals(0, host.startFragment(IndexFragment.newInstance()).items.size());
        host.startFragment(VerbalTrickFragment.newInstance());
        assertNotNull(host.find("破冰话题"));
        host.startFragment(VerbalTrickListFragment.newInstance("在吗", null, ""));
        assertNotNull(host.find("在呢，刚想到你你就出现了"));
    }

    @Test
    public void wordListSurvivesFailedLoadsRefreshesAndAnUnloadedPackage() throws IOException {
        // With the rights request failing, choosing the permanent-right option leaves the list on
        // top instead of opening payment.
        Host.serve("rights/words/list", r -> { throw new RuntimeException("down"); });
        open(login());
        host.click("话术").click("化解抵抗").settle(1000);
        host.click("img_copy").click("永久搜索权限");
        assertTrue(host.topFragment() instanceof VerbalTrickListFragment);
        // An empty word with no category loads the general list, whose first page has 11 lines.
        VerbalTrickListFragment list = host.startFragment(VerbalTrickListFragment.newInstance("", null, ""));
        assertEquals(11, list.items.size());
        // The next-page request now throws, so scrolling to the end adds nothing. The last row is
        // then clicked to retry, once normal replies are back.
        Host.serve("word/list", r -> { throw new RuntimeException("down"); });
        list.recyclerView.scrollToPosition(list.adapter.getItemCount() - 1);
        host.settle(1000);
        new Host(); // the stand-in's own answers again
        list.recyclerView.findViewHolderForAdapterPosition(list.adapter.getItemCount() - 1).itemView.performClick();
        host.settle(1000);
        assertEquals(13, list.items.size());
        // Covering the list with another screen and returning does not reload it or add items, so
        // the count stays at 13 even after scrolling to the end again.
        host.startFragment(VerbalTrickSearchFragment.newInstance());
        host.back().settle(1000);
        list.recyclerView.scrollToPosition(list.adapter.getItemCount() - 1);
        host.settle(1000);
        assertEquals(13, list.items.size());
        // After a pull and a scroll to the top, `Host.refreshStopsOnFailures` performs the final
        // check on `word/list` with this refresh layout.
        Host.pull(list.refreshLayout);
        list.recyclerView.scrollBy(0, -5000);
        host.settle(1000);
        assertTrue(host.refreshStopsOnFailures("word/list", list.refreshLayout));
    }
}
