/*
 * Robolectric tests for the FM programme list and its audio player, driven through Host as a
 * person would use them. setUp clears the shared player and registers the programme audio with the
 * shadow player. It then launches the app past its intro. Each test pushes FMListFragment or
 * MP3PlayFragment onto the main activity, clicks views by id name or text, and settles the main
 * looper so replies arrive. Routes replaced with Host.serve are put back by the next test's new
 * Host.
 */
package com.lorvotra.lovechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.lorvotra.lovechat.fragment.FMListFragment;
import com.lorvotra.lovechat.fragment.MainFragment;
import com.lorvotra.lovechat.video.MP3PlayFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.prefs.SharedPrefs;
import config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * A 1400dp-tall screen lays out more list rows, so the first test sees the load-end footer without
 * scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class FmTest {

    private final Host host = new Host();

    @Before
    public void setUp() {
        // Each test starts with no player, so the last assertion of the playback test is about a
        // player made in that test.
        MainApplication.mediaPlayer = null;
        // ShadowMediaPlayer plays only sources it has info for: this gives the file a 60000 ms
        // duration, shown as 01:00, and a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("lovechat.api") + "files/fm1.wav"),
                new ShadowMediaPlayer.MediaInfo(60000, 100));
        host.pastIntro(null).launch().settle(3000);
    }

    @Test
    public void fmListEndsOnItsShortPageAndMembersOnlyProgrammesNeedMembership() {
        host.startFragment(FMListFragment.newInstance());
        assertNotNull(host.find("失恋疗愈站"));
        assertNotNull(host.find("brvah_load_end"));
        host.click("恋爱心理小课堂");
        assertEquals("尚未登录，请登录后查看", ShadowToast.getTextOfLatestToast());
        // With KEY_VIP stored as 0 and still no token, the same click gets the membership toast
        // instead of the login one.
        SharedPrefs.put(host.app, AppConfig.KEY_VIP, 0);
        host.click("恋爱心理小课堂");
        assertEquals("开通会员即可收听", ShadowToast.getTextOfLatestToast());
        assertTrue(host.topFragment() instanceof FMListFragment);
        host.click("晚安情话电台");
        assertEquals("401", host.topFragment().getArguments().getString("audioId"));
    }

    @Test
    public void programmePlaysPausesSeeksAndStepsThroughItsCatalog() {
        MP3PlayFragment f = host.startFragment(MP3PlayFragment.newInstance("401"));
        assertEquals("第1期 想你的夜", host.text("tv_voice_title"));
        host.click("img_play").settle(1500);
        assertTrue(f.player.isPlaying());
        assertEquals("01:00", host.text("tv_end_time"));
        host.click("img_play");
        assertFalse(f.player.isPlaying());
        host.click("img_play");
        assertTrue(f.player.isPlaying());
        // setProgress alone does not seek; the listener's onStopTrackingTouch does, as at the end
        // of a drag, so the position should reach at least 30000 ms of the 60000.
        f.progressBar.setProgress(500);
        shadowOf(f.progressBar).getOnSeekBarChangeListener().onStopTrackingTouch(f.progressBar);
        host.settle(1500);
        assertTrue(f.player.getCurrentPosition() >= 30000);
        host.click("img_play_right").settle(500);
        assertEquals("第2期 好好说晚安", host.text("tv_voice_title"));
        assertTrue(f.player.isPlaying());
        // The catalog has two entries, so stepping right from the second wraps to the first, and
        // left from the first wraps to the second.
        host.click("img_play_right");
        assertEquals("第1期 想你的夜", host.text("tv_voice_title"));
        host.click("img_play_left");
        assertEquals("第2期 好好说晚安", host.text("tv_voice_title"));
        // Choosing an entry closes the list, so the other title is found nowhere on screen.
        host.click("lt_play_list").click("第1期 想你的夜").settle(500);
        assertNull(host.find("第2期 好好说晚安"));
        assertEquals("第1期 想你的夜", host.text("tv_voice_title"));
        assertTrue(f.player.isPlaying());
        assertTrue(f.catalogs.get(0).isPlaying);
        assertSame(MainApplication.mediaPlayer, host.startFragment(MP3PlayFragment.newInstance("403")).player);
    }

    @Test
    public void playerButtonsWaitForTheProgrammeInfo() {
        Host.serve("fm/info", r -> {
            throw new RuntimeException("down");
        });
        MP3PlayFragment f = host.startFragment(MP3PlayFragment.newInstance("401"));
        // The info call fails, so none of these buttons may start playback or open the list.
        host.click("img_play").click("img_play_right").click("img_play_left").click("lt_play_list").settle(1000);
        assertFalse(f.player.isPlaying());
        assertTrue(host.topFragment() instanceof MP3PlayFragment);
    }

    @Test
    public void leavingTheProgrammeEndsItsProgressLoopAndPlayback() {
        MP3PlayFragment f = host.startFragment(MP3PlayFragment.newInstance("401"));
        host.click("img_play").settle(1500);
        assertTrue(f.player.isPlaying());
        host.click("lt_back").settle(1000);
        assertTrue(host.topFragment() instanceof MainFragment);
        assertFalse(f.mHandler.hasMessages(MP3PlayFragment.MSG_UPDATE_PROGRESS));
        assertFalse(f.player.isPlaying());
    }

    @Test
    public void fmListAsksAgainForAFailedPageAndKeepsItsRowsOnAFailedRefresh() throws Exception {
        List<String> asked = new ArrayList<>();
        Host.serve("fm/list", r -> {
            asked.add(Host.param(r, "pageNum"));
            int n = Integer.parseInt(Host.param(r, "pageNum"));
            List<Map<String, Object>> fms = new ArrayList<>();
            for (int i = 0; i < (n < 3 ? 10 : 3); i++) {
                fms.add(Map.of("id", "401", "title", "第" + n + "页第" + i + "期", "showVip", 0));
            }
            // Calls are counted as they arrive: the second (page 2) fails, the footer retry asks
            // for page 2 again, page 3 succeeds, and the refresh, the fifth call, fails.
            if (asked.size() == 2 || asked.size() > 4) {
                throw new RuntimeException("down");
            }
            return Map.of("code", 200, "message", "成功", "data", fms);
        });
        FMListFragment f = host.startFragment(FMListFragment.newInstance());
        f.recyclerView.scrollToPosition(10);
        host.settle(1000);
        host.click("brvah_load_fail").settle(1000);
        f.recyclerView.scrollToPosition(20);
        host.settle(1000);
        assertEquals(List.of("1", "2", "2", "3"), asked);
        assertEquals("第2页第0期", f.cousersList.get(10).title);
        // 10 + 10 + 3 rows plus the load-more footer gives 24 items.
        assertEquals(24, f.adapter.getItemCount());
        Host.pull(f.refreshLayout);
        host.settle(1000);
        assertFalse(f.refreshLayout.isRefreshing());
        assertEquals(24, f.adapter.getItemCount());
    }
}
