/*
 * Checks that RemoteConfigManager answers its numbered flags from defaults (0 and 1 on, 2 off)
 * until initRemoteConfig fetches values published to RemoteConfigBackend. It also checks that the
 * fetch result is logged under the framed FirebaseRemoteConfig tag.
 */
package com.teltavan.tronlightbikegame.remoteconfig;

import com.google.firebase.remoteconfig.RemoteConfigBackend;
import com.teltavan.tronlightbikegame.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {
    private static final String TAG = "<<<:::     FirebaseRemoteConfig     :::>>>";

    @Test
    public void flagsAnswerFromTheDefaultsUntilAPublishedValueIsFetched() throws Exception {
        Host.start();
        RemoteConfigManager config = new RemoteConfigManager();
        assertTrue(config.isEnabled(0));
        assertTrue(config.isEnabled(1));
        assertFalse(config.isEnabled(2));
        RemoteConfigBackend.publish("NewYearWalls_enabled", "true");
        // After the fetch, flag 2 follows NewYearWalls_enabled and flag 0 follows
        // BannerAd_enabled, where "0" reads as off; flag 1 was not published and keeps its
        // default.
        RemoteConfigBackend.publish("BannerAd_enabled", "0");
        try {
            config.initRemoteConfig();
            // The fetch completes through the main looper, so the looper is idled before the flags
            // are read.
            ShadowLooper.idleMainLooper();
            assertTrue(config.isEnabled(2));
            assertFalse(config.isEnabled(0));
            assertTrue(config.isEnabled(1));
            assertEquals("Config params updated: true", ShadowLog.getLogsForTag(TAG).get(ShadowLog.getLogsForTag(TAG).size() - 1).msg);
        } finally {
            // Clearing in finally keeps the published values out of other tests.
            RemoteConfigBackend.clear();
        }
    }
}
