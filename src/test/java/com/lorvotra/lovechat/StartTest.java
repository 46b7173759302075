/*
 * Drives the app from a cold launch through the splash screen, the privacy consent dialog, the
 * three-step guide, the bottom tabs and the back-press exit. Each test builds a fresh `Host` and
 * launches through it. Later launches in the same test keep what earlier ones stored, which is how
 * the tests check that consent is or isn't remembered. `main()` is the common path: launch,
 * settle, accept consent, then take the first fragment of the `MainActivity` as the
 * `MainFragment`.
 */
package com.lorvotra.lovechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvotra.lovechat.activity.SplashActivity;
import com.lorvotra.lovechat.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Host host = new Host();

    /**
     * Leaves the test on the main screen with the guide still showing, because the guide test
     * clicks its steps right after this call.
     */
    private MainFragment main() {
        host.launch().settle(3500).click("同意");
        return (MainFragment) ((MainActivity) host.top()).getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void splashShowsLogoThenAsksForPrivacyConsent() {
        host.launch();
        assertTrue(host.top() instanceof SplashActivity);
        assertNotNull(host.find("img_splash_love").getAnimation());
        host.settle(3500);
        assertNotNull(host.find("同意"));
    }

    @Test
    public void decliningClosesTheAppAndAsksAgainNextTime() {
        host.launch().settle(3500).click("暂不使用");
        // Declining leaves no activity on top at all, rather than moving on to another screen.
        assertNull(host.top());
        // The decline button appears again on the second launch, so declining stores nothing.
        host.launch().settle(3500);
        assertNotNull(host.find("暂不使用"));
    }

    @Test
    public void acceptingOpensTheMainScreenAndIsRemembered() {
        main();
        // A second launch after accepting lands directly on `MainActivity` without the consent
        // dialog.
        host.launch().settle(3500);
        assertTrue(host.top() instanceof MainActivity);
        assertNull(host.find("暂不使用"));
    }

    @Test
    public void guideRunsThreeStepsThenOffersTheGuideVideo() {
        main();
        // Each step view disappears once clicked, and the video button is absent until the third
        // step is gone.
        for (String step : new String[] {"lt_guide_one_step", "lt_guide_two_step", "lt_guide_three_step"}) {
            assertNull(host.find("img_play_video"));
            host.click(step);
            assertNull(host.find(step));
        }
        assertNotNull(host.find("img_play_video"));
    }

    @Test
    public void tabsSwitchAndMyTabAsksToLogInWithoutToken() {
        MainFragment main = main();
        String[] tabs = {"首页", "话术", "实战", "学堂"};
        for (int i = 0; i < tabs.length; i++) {
            host.click(tabs[i]);
            for (int j = 0; j < 6; j++) {
                // Fragment j must be shown exactly when j is the clicked tab's index. Only four
                // tabs are clicked here, so fragments 4 and 5 stay hidden through the whole loop.
                assertEquals(tabs[i] + " " + j, i == j, !main.fragments[j].isHidden());
            }
        }
        host.click("我的");
        // With no token, the "my" tab shows fragment 5 and leaves fragment 4 hidden.
        assertTrue(main.fragments[4].isHidden());
        assertFalse(main.fragments[5].isHidden());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        main();
        // The dialog is dismissed first so that the back press reaches the exit logic. The second
        // back comes with no settle in between, so it falls inside the two-second window.
        host.click("忽略").back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(host.exited);
        host.back();
        assertTrue(host.exited);
    }
}
