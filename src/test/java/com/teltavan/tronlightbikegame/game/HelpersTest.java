/*
 * Robolectric tests of the small helpers the game relies on: ToastHelper messages and their delay
 * cap, SystemChecks' foreground and string checks, FontOverride's reflective typeface swap,
 * TronLog's framed tags and levels, and GameSettings' choice between stored and default values.
 * start() launches the game first, so the statics these helpers read are set.
 */
package com.teltavan.tronlightbikegame.game;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltavan.tronlightbikegame.Host;
import com.teltavan.tronlightbikegame.R;
import com.teltavan.tronlightbikegame.settings.GameSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        Host.start();
    }

    @Test
    @Config(shadows = Host.ToastWithView.class)
    public void messagesShowInTheGameFontAfterTheirCappedDelayAndEmptyOnesAreDropped() {
        // An empty message is dropped and never counted as shown.
        new ToastHelper().showToast("", 0);
        // The 9000 ms delay is capped: the toast is still absent at 4999 ms and appears at 5000
        // ms, so the cap is 5000 ms.
        new ToastHelper().showStringToast(R.string.you, 9000);
        ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
        assertEquals(0, ShadowToast.shownToastCount());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        // The ToastWithView shadow gives the toast a view whose first child is the TextView
        // holding the message.
        TextView text = (TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals("You", text.getText().toString());
        // A typeface other than the default shows the game font was applied.
        assertNotSame(Typeface.DEFAULT, text.getTypeface());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** From target 30 on a text toast has no view: the message still shows, as plain text. */
    @Test
    public void aMessageWhoseToastHasNoViewStillShows() {
        new ToastHelper().showToast("You", 0);
        // Runs the posted toast.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast("You"));
    }

    @Test
    public void systemChecksAnswerForTheForegroundBlankStringsAndBooleanWords() {
        SystemChecks checks = new SystemChecks();
        // Backgrounding is judged from the running process list: once the only foreground process
        // belongs to another package, this app counts as backgrounded.
        assertFalse(checks.isAppBackgrounded());
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other", 1, new String[]{"other"});
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        assertTrue(checks.isAppBackgrounded());

        // null and whitespace-only strings count as blank; any visible character makes a string
        // not blank.
        assertTrue(checks.isBlank(null));
        assertTrue(checks.isBlank(" \t"));
        assertFalse(checks.isBlank(" x "));
        // Words match regardless of case ("YES" is true) and "0" is false. An unknown word throws,
        // and its message shows the word in lower case, so "Maybe" gives "maybe is not a
        // boolean.".
        assertTrue(checks.parseBoolean("YES"));
        assertFalse(checks.parseBoolean("0"));
        assertEquals("maybe is not a boolean.", assertThrows(IllegalArgumentException.class, () -> checks.parseBoolean("Maybe")).getMessage());
    }

    @Test
    public void fontOverrideReplacesAStaticTypefaceAndLeavesAMissingOneAlone() throws Exception {
        // The private static default typeface is read by reflection so it can be restored in
        // finally; otherwise the swapped typeface would stay for later tests.
        Field field = Typeface.class.getDeclaredField("sDefaultTypeface");
        field.setAccessible(true);
        Typeface system = (Typeface) field.get(null);
        try {
            // "Roboto" names no Typeface field, so nothing changes; "sDefaultTypeface" does name
            // one, so it is replaced.
            FontOverride.setTypefaceField(app, "Roboto");
            assertSame(system, field.get(null));
            FontOverride.setTypefaceField(app, "sDefaultTypeface");
            assertNotSame(system, field.get(null));
        } finally {
            field.set(null, system);
        }
    }

    @Test
    public void logLinesCarryTheGameTagOrTheFramedOneAtTheirLevel() {
        // Untagged lines go under the framed game tag "<<<:::     TRON     :::>>>", and tagged
        // lines frame their own tag the same way.
        TronLog.logInfo("i");
        TronLog.logErrorTagged("Net", "e");
        TronLog.logTagged("Net", "d");
        // The latest line under the game tag is used, since the launch may already have logged
        // under it.
        ShadowLog.LogItem info = ShadowLog.getLogsForTag("<<<:::     TRON     :::>>>").get(ShadowLog.getLogsForTag("<<<:::     TRON     :::>>>").size() - 1);
        assertEquals(Log.INFO, info.type);
        assertEquals("i", info.msg);
        // The error line and the debug line keep their order under the framed tag, each at its own
        // level.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("<<<:::     Net     :::>>>").get(0).type);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("<<<:::     Net     :::>>>").get(1).type);
    }

    @Test
    public void storedSettingsWinOverTheDefaults() {
        // Music off is stored and committed synchronously, so the following load sees it.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("music", false).commit();
        // load(false) ignores the stored value and keeps the default, music on; load(true) reads
        // it. Sound and recognizer were never stored, so they keep their default of true.
        new GameSettings().load(false);
        assertTrue(AppConfig.settings.isMusicOn());
        new GameSettings().load(true);
        assertFalse(AppConfig.settings.isMusicOn());
        assertTrue(AppConfig.settings.isSoundOn());
        assertTrue(AppConfig.settings.isRecognizerOn());
    }
}
