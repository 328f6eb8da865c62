/*
 * Starts the app under Robolectric and checks its first screens. It covers the notification
 * channel made at start, the guide shown on first launch that hands over to the main page, and the
 * guide's page dots.
 */
package com.teltario.zenscreentouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.teltario.zenscreentouch.GuideView.WelcomeGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appCreatesTheServiceChannel() {
        // Robolectric creates the application before each test, so the channel exists without
        // launching anything.
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("ZenScreenTouchServiceChannel"));
    }

    @Test
    public void firstLaunchOpensTheGuideAndItsEnterButtonTheMainPage() throws Exception {
        // On a first launch, Launcher ends on the guide and the isGuideActive record is still 0.
        WelcomeGuideActivity guide = (WelcomeGuideActivity) Launcher.launch();
        assertEquals(0, Host.status("isGuideActive"));

        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // The enter button is clicked after the pager moves to page index 3.
        pager.setCurrentItem(3);
        guide.findViewById(R.id.btn_login).performClick();
        assertEquals(1, Host.status("isGuideActive"));
        assertEquals(MainTouchPage.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // With the record now 1, a second launch follows the starts through to the main page.
        assertTrue(Launcher.launch() instanceof MainTouchPage);
    }

    @Test
    public void guideDotsFollowSwipesAndTaps() {
        // Built directly rather than through Launcher.
        WelcomeGuideActivity guide = Robolectric.buildActivity(WelcomeGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        ViewGroup dots = guide.findViewById(R.id.layoutDot);
        assertTrue(dots.getChildAt(0).isEnabled());

        // Only the dot of the current page is enabled, whether the page changes through the pager
        // or through a tap on a dot.
        pager.setCurrentItem(2);
        assertTrue(dots.getChildAt(2).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());

        dots.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(2).isEnabled());
    }
}
