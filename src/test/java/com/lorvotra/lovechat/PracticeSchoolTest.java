/*
 * Robolectric tests drive the app's practice and school screens from end to end. Each test reaches
 * the main screen through app(vip), then clicks views found by text or id name through the shared
 * Host and lets queued work run with settle. It then checks the fragment stack, list contents,
 * toasts and fragment arguments. Host.serve swaps the reply a request path gets, so later tests
 * can feed unparsable text, error codes, thrown failures or replies held behind a CountDownLatch,
 * and check that lists keep their rows and refresh spinners stop.
 */
package com.lorvotra.lovechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvotra.lovechat.fragment.*;
import com.lorvotra.lovechat.model.HomeItemBean;
import com.lorvotra.lovechat.video.PLVideoViewActivity;

import java.util.Arrays;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.prefs.SharedPrefs;
import config.AppConfig;
import me.yokeyword.fragmentation.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall default screen keeps many rows laid out at once, so lookups by text find them without
 * scrolling; the paging tests override it with shorter qualifiers so that reaching the list's end
 * takes a real scroll.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PracticeSchoolTest {

    /**
     * JUnit builds a new instance of this class for each test method, so every test gets its own
     * Host.
     */
    private final Host host = new Host();

    /** The main screen past privacy, guide and update prompt; vip -2: nobody logged in, else a fresh user with this vip. */
    private MainFragment app(int vip) throws Exception {
        // Any vip above -2 signs a new user in with a fresh token before launch, while -2 leaves
        // the token null so the app starts logged out; app(0) gives a logged-in user who, as the
        // tests below show, is not a member.
        host.pastIntro(vip > -2 ? Host.newToken() : null);
        if (vip > -2) {
            // The flag is written after pastIntro and before launch, so the app already has it
            // when it starts.
            put(AppConfig.KEY_VIP, vip);
        }
        host.launch().settle(3000);
        // The update prompt is not always shown, so its button is clicked only when it is found.
        if (host.find("忽略") != null) host.click("忽略");
        // The MainFragment is looked up in the activity's fragment stack so that callers can reach
        // its fragments array.
        return ((SupportActivity) host.top()).findFragment(MainFragment.class);
    }

    private void put(String k, Object v) {
        SharedPrefs.put(host.app, k, v);
    }

    /** The top fragment of the activity's stack. */
    private <T extends Fragment> T top(Class<T> type) {
        Fragment f = host.topFragment();
        // The failure message prints the fragment that is actually on top, which shows which
        // screen opened instead.
        assertTrue(String.valueOf(f), type.isInstance(f));
        return type.cast(f);
    }

    private void back() {
        host.top().onBackPressed();
        // The short settle lets the pop finish before the next lookup.
        host.settle(300);
    }

    private static String toast() {
        // Returns the newest toast Robolectric has recorded, which stays the same until another
        // toast is shown or ShadowToast.reset runs, so a check after an action that shows no toast
        // reads an older one.
        return ShadowToast.getTextOfLatestToast();
    }

    private static RecyclerView list(Fragment f) {
        // Several page fragments use the recycler_view id, so the lookup is scoped to the given
        // fragment's own view.
        return f.getView().findViewById(R.id.recycler_view);
    }

    /** Scrolls the list to its end, which asks for the next page when there is one. */
    private void toEnd(RecyclerView rv) {
        // The last adapter position holds the load-more footer; showing it triggers the next page,
        // and settle lets that reply bind.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        host.settle(1000);
    }

    /** A pull to refresh, as the layout reports it. */
    private void pull(Fragment f, int id) throws Exception {
        // Unlike refresh below, this waits a full second, so the reply is bound before the test
        // asserts.
        Host.pull(f.getView().findViewById(id));
        host.settle(1000);
    }

    private static String arg(Fragment f, String key) {
        // String.valueOf turns strings, numbers and a missing key (as "null") into text, so every
        // argument is compared as a string.
        return String.valueOf(f.getArguments().get(key));
    }

    @Test
    public void practiceTabShowsCaseTypesAsPagesAndTheMorePopupAndCheatsButton() throws Exception {
        PracticeFragment p = (PracticeFragment) app(-2).fragments[2];
        host.click("实战").settle(1000);
        // Each of the four case types gets both a tab and a pager page.
        assertEquals(4, p.tabLayout.getTabCount());
        assertNotNull(host.find("聊天总是冷场？试试这三个话题"));
        // Picking the third type in the more popup must move both the pager and the tabs to index
        // 2 and show that type's cases.
        host.click("img_tab_more").click("恋爱心理").settle(1000);
        assertEquals(2, p.viewPager.getCurrentItem());
        assertEquals(2, p.tabLayout.getSelectedTabPosition());
        assertNotNull(host.find("她为什么忽冷忽热"));
        host.click("img_get_cheats");
        top(LoveValuableFragment.class);
    }

    /**
     * On the shorter screen page one fills the list, so page two waits for toEnd. Page one gives
     * 11 rows and page two adds 2 for 13. Because page two is short it ends loading, so a further
     * toEnd shows the end footer and the count stays 13.
     */
    @Test
    @Config(qualifiers = "w400dp-h600dp")
    public void casesPageUntilAShortPageEndsLoadMoreAndRefreshStartsOver() throws Exception {
        PracticeFragment p = (PracticeFragment) app(-2).fragments[2];
        host.click("实战").settle(1000);
        Fragment page = p.fragments.get(0);
        RecyclerView rv = list(page);
        assertEquals(11, rv.getAdapter().getItemCount());
        toEnd(rv);
        assertEquals(13, rv.getAdapter().getItemCount());
        toEnd(rv);
        assertNotNull(host.find("brvah_load_end"));
        assertEquals(13, rv.getAdapter().getItemCount());
        rv.scrollToPosition(0);
        pull(page, R.id.video_refresh);
        // The pull replaces the rows with page one again, so the count falls from 13 back to 11,
        // the first row's view type is 1 and the rest use type 2.
        assertEquals(11, rv.getAdapter().getItemCount());
        assertEquals(1, rv.getAdapter().getItemViewType(0));
        assertEquals(2, rv.getAdapter().getItemViewType(1));
    }

    @Test
    public void aCaseIsLikedOnlyOnce() throws Exception {
        app(0);
        host.click("实战").settle(1000);
        // The expected count is the shown count plus one, kept as text so it can be compared with
        // the TextView.
        String liked = "" + (Integer.parseInt(host.text("tv_like")) + 1);
        host.click("lt_like").settle(500);
        assertEquals(liked, host.text("tv_like"));
        // A second tap on the same row must show the already-liked toast and leave the count
        // unchanged.
        host.click("lt_like").settle(500);
        assertEquals("已经点过赞了", toast());
        assertEquals(liked, host.text("tv_like"));
    }

    @Test
    public void aMembersCaseOpensOnlyForMembers() throws Exception {
        app(0);
        host.click("实战").settle(1000);
        // This case is for members only, so a non-member gets the membership toast and the main
        // screen stays on top.
        host.click("如何自然地要到微信");
        assertEquals("开通会员即可观看", toast());
        top(MainFragment.class);
        host.click("开场白的五个禁忌");
        WebViewFragment w = top(WebViewFragment.class);
        // An open case pushes a WebViewFragment whose webUrl is the case detail base followed by
        // the case id, here 104.
        assertEquals(AppConfig.CASE_DETAIL_URL + "104", arg(w, "webUrl"));
    }

    @Test
    public void fromTheFourthCaseOnALoginIsNeeded() throws Exception {
        app(-2);
        host.click("实战").settle(1000);
        // For a logged-out user, case 104 asks for a login while case 101 still opens and carries
        // its id in the arguments.
        host.click("开场白的五个禁忌");
        assertEquals("请先登录", toast());
        host.click("聊天总是冷场？试试这三个话题");
        assertEquals("101", arg(top(WebViewFragment.class), "id"));
    }

    @Test
    public void preferEverydayListsTheCasesOfItsType() throws Exception {
        app(-2);
        // Type "2" lists only its own cases, and the reply is short enough to end loading, so the
        // end footer already shows.
        host.startFragment(PreferEverydayFragment.newInstance("每日", "2"));
        assertNotNull(host.find("第一次约会去哪里"));
        assertNotNull(host.find("约会冷场的急救方法"));
        assertNotNull(host.find("brvah_load_end"));
        host.click("第一次约会去哪里");
        assertEquals("请先登录", toast());
    }

    @Test
    public void articleTeachHasAHomeTabBeforeTheCaseTypes() throws Exception {
        app(-2);
        ArticleTeachFragment f = host.startFragment(ArticleTeachFragment.newInstance());
        // The home tab comes before the four case types, which makes five tabs, and the home page
        // shows cases and question times.
        assertEquals(5, f.tabLayout.getTabCount());
        assertEquals("首页", f.tabLayout.getTabAt(0).getText());
        assertNotNull(host.find("如何自然地要到微信"));
        assertNotNull(host.find("单身期"));
        // Pager index 2 is the second case type's list, and settle lets it load.
        f.viewPager.setCurrentItem(2);
        host.settle(1000);
        assertNotNull(host.find("第一次约会去哪里"));
    }

    @Test
    public void schoolSwitchesBetweenRecommendAndCourses() throws Exception {
        app(-2);
        host.click("学堂").settle(1000);
        assertNotNull(host.find("精选FM"));
        // The two title views act as a switch: tv_article_title swaps in the courses view and
        // hides the FM entry, and tv_video_title brings the recommend view back.
        host.click("tv_article_title").settle(1000);
        assertNull(host.find("精选FM"));
        assertNotNull(host.find("入门必修"));
        host.click("tv_video_title");
        assertNotNull(host.find("精选FM"));
    }

    @Test
    public void recommendOpensFmVideosFmProgrammesAndArticles() throws Exception {
        app(-2);
        host.click("学堂").settle(1000);
        host.click("精选FM");
        top(FMListFragment.class);
        // Each entry pushes its own fragment, and back pops it before the next click so that
        // lookups see the school tab again.
        back();
        host.click("精选视频");
        top(WonderfulVideoFragment.class);
        back();
        host.click("晚安情话电台");
        // The FM programme passes its id to the player under audioId.
        assertEquals("401", arg(top(com.lorvotra.lovechat.video.MP3PlayFragment.class), "audioId"));
        back();
        host.click("如何自然地要到微信");
        assertEquals("请先登录", toast());
    }

    @Test
    public void coursesShowTheFirstTypeOneARowAndTheRestInTwos() throws Exception {
        app(-2);
        host.click("学堂").click("tv_article_title").settle(1000);
        View left = host.find("约会实战训练营"), right = host.find("长久关系经营课");
        // Two courses of a later type share a grandparent row view, so they sit side by side; the
        // first type's courses have different parents, one per row.
        assertTrue(left.getParent().getParent() == right.getParent().getParent());
        assertTrue(host.find("零基础恋爱沟通课").getParent() != host.find("朋友圈形象打造").getParent());
        host.click("长久关系经营课").settle(500);
        // A tapped course pushes the detail with its id, 304, under couserId.
        assertEquals("304", arg(top(VideoCourseDetailFragment.class), "couserId"));
        // type fills the comment box; a logged-out submit only gets the login toast.
        host.click("课程评价").type("et_comment", "好").click("tv_comment_submit");
        assertEquals("登录后评价", toast());
    }

    @Test
    public void courseListOfATypeEndsOnAShortPage() throws Exception {
        app(-2);
        host.click("学堂").click("tv_article_title").settle(1000);
        host.click("更多");
        top(CouserListFragment.class);
        assertNotNull(host.find("零基础恋爱沟通课"));
        // The more link opens the first type's full list, whose reply is short enough to show the
        // end footer at once.
        assertNotNull(host.find("load_more_style_end"));
        host.click("朋友圈形象打造");
        assertEquals("302", arg(top(VideoCourseDetailFragment.class), "couserId"));
    }

    @Test
    public void courseDetailTabsCommentAndBuy() throws Exception {
        app(0);
        VideoCourseDetailFragment d = host.startFragment(VideoCourseDetailFragment.newInstance("零基础恋爱沟通课", "301"));
        assertEquals("零基础恋爱沟通课", d.titleView.getText().toString());
        assertEquals("99", d.priceView.getText().toString());
        assertEquals(3, d.tabLayout.getTabCount());
        // The comment bar stays hidden until the comment tab is chosen.
        assertFalse(d.commentLayout.isShown());
        // Collapsing the app bar without animation must fade the top bar below full alpha.
        d.appBarLayout.setExpanded(false, false);
        host.settle(200);
        assertTrue(d.topLayout.getAlpha() < 1);
        host.click("课程目录").click("第1节 为什么你总是冷场");
        assertEquals("开通会员即可观看", toast());
        host.click("课程评价");
        assertNotNull(host.find("讲得很实在，学到了"));
        // An empty submit is refused with a toast; a filled one succeeds and clears the input.
        host.click("tv_comment_submit");
        assertEquals("请输入评价内容", toast());
        host.type("et_comment", "很有用").click("tv_comment_submit");
        assertEquals("评价成功,后台人员审核后显示", toast());
        assertEquals("", d.commentInput.getText().toString());
        host.click("img_course");
        assertEquals("开通会员即可观看", toast());
        host.click("bt_buy");
        PayFragment pay = top(PayFragment.class);
        // The buy button gives PayFragment the course id as orderId, its price, its title and
        // order type 2, joined here so one check compares all four.
        assertEquals("301 99 零基础恋爱沟通课 2", arg(pay, "orderId") + " " + arg(pay, "price") + " " + arg(pay, "title") + " " + arg(pay, "orderType"));
    }

    @Test
    public void wonderfulVideosPlayPastTheMemberCheckAndAreLikedOnce() throws Exception {
        app(0);
        WonderfulVideoFragment w = host.startFragment(WonderfulVideoFragment.newInstance());
        assertEquals(3, w.tabLayout.getTabCount());
        host.click("高情商回复示范");
        assertEquals("开通会员即可观看", toast());
        // The same plus-one text rule as for cases, read from tv_goods.
        String liked = "" + (Integer.parseInt(host.text("tv_goods")) + 1);
        host.click("lt_like").settle(500);
        assertEquals(liked, host.text("tv_goods"));
        // Toasts are cleared so the repeat like can be shown to raise none: on videos a second
        // like is ignored without a toast and the count stays.
        ShadowToast.reset();
        host.click("lt_like").settle(500);
        assertEquals(liked, host.text("tv_goods"));
        assertNull(ShadowToast.getLatestToast());
        host.click("三句话让她对你有好感").settle(500);
        assertTrue(host.top() instanceof PLVideoViewActivity);
        // A free video opens PLVideoViewActivity with a videoPath built from the lovechat.api
        // system property and the file name in the reply.
        assertEquals(System.getProperty("lovechat.api") + "files/clip.mp4", host.top().getIntent().getStringExtra("videoPath"));
    }

    @Test
    public void videoTeachHasAHomeTabWithTheVideoGrid() throws Exception {
        app(-2);
        VideoTeachFragment f = host.startFragment(VideoTeachFragment.newInstance());
        // A home tab plus three types gives four tabs, and the home grid lists videos by title.
        assertEquals(4, f.tabLayout.getTabCount());
        assertNotNull(host.find("约会全流程演示"));
        host.click("高情商回复示范");
        assertEquals("请先登录", toast());
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp")
    public void articleTeachQuestionRowsKeepTheirTimesIconsWhenBoundAgain() throws Exception {
        app(-2);
        ArticleTeachFragment f = host.startFragment(ArticleTeachFragment.newInstance());
        RecyclerView rv = list(f.pages.get(0));
        // A label's index in times picks its expected drawable from icons, so the two lists must
        // stay in the same order.
        List<String> times = Arrays.asList("单身期", "追求期", "恋爱期", "失恋期", "婚后期");
        int[] icons = {R.drawable.icon_bachelordom, R.drawable.icon_courtship, R.drawable.icon_love,
            R.drawable.icon_lose_love, R.drawable.icon_after_marriage};
        // Two passes scroll down and then back up, so rows get recycled and bound again, and each
        // pass must still find five question rows, each showing its own time's icon.
        for (int pass = 0; pass < 2; pass++) {
            toEnd(rv);
            int rows = 0;
            for (int i = 0; i < rv.getChildCount(); i++) {
                ImageView icon = rv.getChildAt(i).findViewById(R.id.img_question_time);
                if (icon != null) {
                    String time = ((TextView) rv.getChildAt(i).findViewById(R.id.tv_time)).getText().toString();
                    // getCreatedFromResId gives the resource the drawable came from, and the label
                    // is the failure message, so a wrong row names itself.
                    assertEquals(time, icons[times.indexOf(time)], shadowOf(icon.getDrawable()).getCreatedFromResId());
                    rows++;
                }
            }
            assertEquals(5, rows);
            rv.scrollToPosition(0);
            host.settle(500);
        }
    }

    /** A pull to refresh with no reply let in yet. */
    private static SwipeRefreshLayout refresh(Fragment f, int id) {
        // Returns the layout without settling, so the test can let a reply in, or hold one back,
        // before checking isRefreshing.
        return Host.pull(f.getView().findViewById(id));
    }

    /** The stand-in's answer at path, once the latch opens. */
    private static Object after(CountDownLatch latch, String path, Object call) {
        try {
            // The result of await is ignored, so after ten seconds the reply goes out even if the
            // latch is still closed.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The reply is the one Host.original gives for the path, so only its timing changes.
        return Host.original(path).apply(call);
    }

    private static Object down(Object call) {
        // The Object return type lets this stand as a reply in a conditional expression or a
        // method reference, and since it always throws, the request fails.
        throw new RuntimeException("down");
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp")
    public void casesPageAsksAgainForAFailedPageAndKeepsItsRowsOnBadReplies() throws Exception {
        PracticeFragment p = (PracticeFragment) app(0).fragments[2];
        List<String> asked = new ArrayList<>();
        // Each page number asked for is recorded; the second request, page 2, fails, and all the
        // others get the usual reply.
        Host.serve("case", r -> {
            asked.add(Host.param(r, "pageNum"));
            return asked.size() == 2 ? down(r) : Host.original("case").apply(r);
        });
        host.click("实战").settle(1000);
        Fragment page = p.fragments.get(0);
        RecyclerView rv = list(page);
        toEnd(rv);
        // Tapping the load-fail footer asks for page 2 again, so the record reads 1, 2, 2 and the
        // list still grows to 13.
        host.click("brvah_load_fail").settle(1000);
        assertEquals(List.of("1", "2", "2"), asked);
        assertEquals(13, rv.getAdapter().getItemCount());
        rv.scrollToPosition(0);
        host.settle(300);
        String likes = host.text("tv_like");
        // An unparsable like reply must leave the shown count as it was.
        Host.serve("case/like", r -> "坏");
        host.click("lt_like").settle(500);
        assertEquals(likes, host.text("tv_like"));
        // First an unparsable refresh reply and then a failing one: the spinner must stop and the
        // 13 rows must stay.
        Host.serve("case", r -> "坏");
        pull(page, R.id.video_refresh);
        Host.serve("case", PracticeSchoolTest::down);
        SwipeRefreshLayout s = refresh(page, R.id.video_refresh);
        host.settle(1000);
        assertFalse(s.isRefreshing());
        assertEquals(13, rv.getAdapter().getItemCount());
    }

    @Test
    public void courseListsSurviveAnUnparsableReplyAndKeepTheirRowsOnAFailedRefresh() throws Exception {
        app(0);
        // The first load gets an unparsable reply, and the usual reply is back before the pull,
        // which then fills three rows.
        Host.serve("curriculum/type", r -> "坏");
        CouserListFragment c = host.startFragment(CouserListFragment.newInstance("1", "入门必修"));
        Host.serve("curriculum/type", Host.original("curriculum/type"));
        pull(c, R.id.id_swipefresh);
        assertEquals(3, list(c).getAdapter().getItemCount());
        // A failing refresh stops the spinner and keeps the three rows.
        Host.serve("curriculum/type", PracticeSchoolTest::down);
        SwipeRefreshLayout s = refresh(c, R.id.id_swipefresh);
        host.settle(1000);
        assertFalse(s.isRefreshing());
        assertEquals(3, list(c).getAdapter().getItemCount());
        back();
        // The user's own course list gets the same unparsable first load and failing refresh.
        Host.serve("user/curriculum", r -> "坏");
        MyCouserListFragment m = host.startFragment(MyCouserListFragment.newInstance());
        Host.serve("user/curriculum", PracticeSchoolTest::down);
        s = refresh(m, R.id.id_swipefresh);
        host.settle(1000);
        assertFalse(s.isRefreshing());
    }

    @Test
    public void videoListAsksAgainForAFailedPageAndALikeAfterARefreshMarksNoOtherVideo() throws Exception {
        app(0);
        List<String> asked = new ArrayList<>();
        // Page 1 holds ten videos and every other page two, with ids made of "2", the page and the
        // index; the second request fails.
        Host.serve("video", r -> {
            asked.add(Host.param(r, "pageNum"));
            int n = Integer.parseInt(Host.param(r, "pageNum"));
            List<Map<String, Object>> videos = new ArrayList<>();
            // asked already includes this request, so the first three requests (page 1, the failed
            // page 2, and page 2 again) have no new video, and the refresh, the fourth, puts video
            // 290 first.
            if (n == 1 && asked.size() > 3) {
                videos.add(Map.of("id", "290", "title", "新视频", "videoLink", "clip.mp4", "picUrl", "p1.png"));
            }
            for (int i = 0; i < (n == 1 ? 10 : 2); i++) {
                videos.add(Map.of("id", "2" + n + i, "title", "视频" + n + "-" + i, "videoLink", "clip.mp4", "picUrl", "p2.png"));
            }
            return asked.size() == 2 ? down(r) : Map.of("code", 200, "message", "成功", "data", videos);
        });
        Host.serve("video/like", r -> Map.of("code", 200, "message", "点赞成功", "data", "1"));
        VideoFragment v = host.startFragment(VideoFragment.newInstance("1"));
        RecyclerView rv = list(v);
        toEnd(rv);
        host.click("brvah_load_fail").settle(1000);
        assertEquals(List.of("1", "2", "2"), asked);
        // Index 11 is the second video of page 2, after ten from page 1 and 视频2-0.
        assertEquals("视频2-1", v.videoList.get(11).title);
        rv.scrollToPosition(0);
        host.settle(300);
        // The refresh is left unsettled and the like is tapped soon after, so the two overlap; the
        // new video at index 0 must not come out liked.
        refresh(v, R.id.video_refresh);
        Thread.sleep(300);
        host.click("lt_like").settle(1000);
        assertEquals("新视频", v.videoList.get(0).title);
        assertEquals(0, v.videoList.get(0).likeStatus);
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    @Test
    public void articleAndVideoHomePagesCacheOnlyAGoodReply() throws Exception {
        app(-2);
        // A code-500 reply shows its message as a toast.
        Host.serve("index", r -> Map.of("code", 500, "message", "服务器错误"));
        host.startFragment(VideoTeachCourseFragment.newInstance("1"));
        assertEquals("服务器错误", toast());
        Host.serve("index", Host.original("index"));
        ArticleTeachCourseFragment a = host.startFragment(ArticleTeachCourseFragment.newInstance("1"));
        assertNotNull(host.find("如何自然地要到微信"));
        // After a good load, a refresh gets code 500; a new video home page must still find course
        // items, so the failed reply did not take the good one's place.
        Host.serve("index", r -> Map.of("code", 500, "message", "服务器错误"));
        pull(a, R.id.video_refresh);
        Host.serve("index", Host.original("index"));
        VideoTeachCourseFragment v = host.startFragment(VideoTeachCourseFragment.newInstance("1"));
        assertFalse(v.courseItems.isEmpty());
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp")
    public void articleHomePageAddsItsQuestionRowsOnceAndItsRefreshStopsOnAnError() throws Exception {
        app(-2);
        CountDownLatch first = new CountDownLatch(1);
        // The latch holds back the first index reply until a pull is also under way, so the two
        // loads arrive close together.
        Host.serve("index", r -> after(first, "index", r));
        ArticleTeachCourseFragment a = host.startFragment(ArticleTeachCourseFragment.newInstance("1"));
        // A pull while the first load is on its way.
        refresh(a, R.id.video_refresh);
        host.settle(300);
        first.countDown();
        host.settle(1500);
        int rows = a.items.size(), questions = 0;
        for (HomeItemBean item : a.items) {
            // ViewType 7 marks question rows, and there must be five despite two loads.
            questions += item.ViewType == 7 ? 1 : 0;
        }
        assertEquals(5, questions);
        CountDownLatch times = new CountDownLatch(1);
        // This latch holds the question rows' reply while the list is scrolled, so the page is
        // laid out again before they come.
        Host.serve("youaskianswer/time", r -> after(times, "youaskianswer/time", r));
        refresh(a, R.id.video_refresh);
        host.settle(500);
        // The page is built again while its question rows are on their way.
        RecyclerView rv = list(a);
        rv.scrollBy(0, 100000);
        times.countDown();
        host.settle(1000);
        // The count must match the first load, so the late question rows were not added a second
        // time.
        assertEquals(rows, rv.getAdapter().getItemCount());
        Host.serve("index", PracticeSchoolTest::down);
        // A failing refresh must stop the spinner and keep every row.
        SwipeRefreshLayout s = refresh(a, R.id.video_refresh);
        host.settle(1000);
        assertFalse(s.isRefreshing());
        assertEquals(rows, rv.getAdapter().getItemCount());
    }

    @Test
    public void recommendShowsVideosAndArticlesWhenThereIsNoFm() throws Exception {
        // Host.api gives the usual reply as JSON; serving a copy without fms removes the FM
        // section, while videos and articles must still show.
        Map<?, ?> reply = new Gson().fromJson(Host.api("index/excellence"), Map.class);
        ((Map<?, ?>) reply.get("data")).remove("fms");
        Host.serve("index/excellence", r -> reply);
        app(-2);
        host.click("学堂").settle(1000);
        assertNull(host.find("精选FM"));
        assertNotNull(host.find("精选视频"));
        assertNotNull(host.find("三句话让她对你有好感"));
    }

    /** On a screen that page 1 fills, so that page 2 waits for a scroll. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void preferEverydaySurvivesUnparsableRepliesFailedLoadsAndRefreshes() throws Exception {
        app(0);
        // The first load gets unparsable text, and once the usual replies are back the pull must
        // fill ten items.
        Host.serve("case", r -> "x");
        PreferEverydayFragment f = host.startFragment(PreferEverydayFragment.newInstance("每日", "1"));
        new Host(); // the stand-in's own answers again
        pull(f, R.id.id_swipefresh);
        assertEquals(10, f.items.size());
        // With every case request failing, the end of the list shows a load-fail row; the usual
        // replies are back before that row is tapped, so page 2 loads and the items reach 12.
        Host.serve("case", r -> { throw new RuntimeException("down"); });
        toEnd(f.recyclerView);
        new Host();
        f.recyclerView.findViewHolderForAdapterPosition(f.adapter.getItemCount() - 1).itemView.performClick();
        host.settle(1000);
        assertEquals(12, f.items.size());
        // A pull starts and the list is scrolled up; refreshStopsOnFailures must then report true
        // for case failures on this layout.
        Host.pull(f.refreshLayout);
        f.recyclerView.scrollBy(0, -5000);
        host.settle(1000);
        assertTrue(host.refreshStopsOnFailures("case", f.refreshLayout));
        new Host();
        pull(f, R.id.id_swipefresh);
        // An unparsable like reply must leave the first item's likeStatus at 0.
        Host.serve("case/like", r -> "x");
        f.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lt_like).performClick();
        host.settle(500);
        assertEquals(0, f.items.get(0).likeStatus);
    }
}
