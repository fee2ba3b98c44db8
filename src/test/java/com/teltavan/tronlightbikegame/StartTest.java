/*
 * Robolectric tests that start the game activity through Host and check the process-wide static
 * state the launch leaves behind. This covers AppState's current activity, screen size, media
 * session and memory figures, AppConfig's preferences and settings, and the menu route to the
 * donation screen. Each test calls Host.start() first, because every assertion reads statics that
 * the launch fills in.
 */
package com.teltavan.tronlightbikegame;

import android.app.ActivityManager;
import android.content.Context;

import com.teltavan.tronlightbikegame.donations.DonationActivity;
import com.teltavan.tronlightbikegame.game.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherInitialisesTheSharedState() throws Exception {
        ActivityController<LightBikeActivity> game = Host.start();
        LightBikeActivity activity = game.get();
        assertTrue(GameState.initialized);
        assertEquals(activity, AppState.getCurrentActivity());
        // recreate() builds a new activity instance, so this shows the current-activity reference
        // is replaced on each launch rather than kept from the first one.
        assertEquals(game.recreate().get(), AppState.getCurrentActivity());
        assertEquals(activity.getWindowManager().getCurrentWindowMetrics().getBounds().width(), AppState.screenSize[0]);
        // The threshold is inclusive: a width of exactly 1280 still counts as a small screen.
        assertEquals(AppState.screenSize[0] <= 1280, AppState.smallScreen);
        assertNotNull(AppConfig.preferences);
        assertTrue(AppConfig.settings.isMusicOn());
        assertNotNull(AppState.mediaSession);
        assertNotNull(AppState.getController());
        assertFalse(AppState.television);
    }

    @Test
    public void aPauseStopsTheSoundAndAResumePlaysItAgain() throws Exception {
        ActivityController<LightBikeActivity> game = Host.start();
        assertTrue(AppState.isGameRunning());
        assertTrue(AppState.mediaSession.isActive());
        game.pause();
        assertTrue(AppState.isPaused());
        assertFalse(AppState.mediaSession.isActive());
        game.resume();
        assertTrue(AppState.mediaSession.isActive());
    }

    @Test
    public void theMenuOpensTheDonationScreen() throws Exception {
        LightBikeActivity activity = Host.start().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.string.action_donate));
        assertEquals(DonationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeMemoryIsCountedInWholeMegabytesAndLowBelow280() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // This is 250 × 1048576 bytes plus one byte. The extra byte checks that the figure rounds
        // down to whole megabytes (250, not 251), and 250 lies below 280, so lowMemory must be
        // set.
        memory.availMem = 250L * 1048576L + 1;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setMemoryInfo(memory);
        Host.start();
        assertEquals(250, AppState.getAvailableMemoryMb());
        assertTrue(AppState.lowMemory);
        // 734003200 is exactly 700 × 1048576. It is read without a new launch, so
        // getAvailableMemoryMb must ask the ActivityManager again rather than return the 250 seen
        // at start.
        memory.availMem = 734003200L;
        shadowOf(manager).setMemoryInfo(memory);
        assertEquals(700, AppState.getAvailableMemoryMb());
    }
}
