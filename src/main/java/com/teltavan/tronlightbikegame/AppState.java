/*
 * Holds process-wide game state in static fields: the application context, the current activity, a
 * set of boolean UI and game flags, and device traits measured once at start-up. init stores the
 * context and activity. initSharedVariables must follow it, because it reads the activity's window
 * for the screen size and the context for memory, UI mode and debug flags. It then writes false to
 * the flags it names and starts remote config, fonts, preferences, sound and settings. Other
 * classes read and write the flags through the static accessors, so every caller shares one copy.
 */
package com.teltavan.tronlightbikegame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.DisplayMetrics;

import com.teltavan.tronlightbikegame.settings.GameSettings;
import com.teltavan.tronlightbikegame.game.AppConfig;
import com.teltavan.tronlightbikegame.game.FontOverride;
import com.teltavan.tronlightbikegame.game.GameController;
import com.teltavan.tronlightbikegame.game.Preferences;
import com.teltavan.tronlightbikegame.game.TronLog;
import com.teltavan.tronlightbikegame.remoteconfig.RemoteConfigManager;
import com.teltavan.tronlightbikegame.sound.SoundManager;

public class AppState {

    /**
     * Set only through setController; nothing in this class creates or clears it.
     */
    private static GameController controller;

    /**
     * A static Activity reference keeps that activity reachable after it is destroyed, until init
     * stores the next game screen in its place.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity currentActivity;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * These flags, plus musicEnabled and fastMode, start false and are written false again by
     * initSharedVariables; musicOn is the only one of them it leaves as it was.
     */
    private static boolean ready, gameRunning, firstRun, multiplayer, paused, menuVisible, donating, gameOver, hasStarted;
    private static boolean dialogShown, boostEnabled, exitRequested, scoreVisible, tutorialShown, hintShown;
    private static boolean vibrate, musicOn;
    private static boolean musicEnabled;
    public static boolean fastMode;
    public static int trailLength = 20;
    public static int startLength = 10;
    /**
     * Measured once in initSharedVariables and not refreshed afterwards; they stay false until it
     * runs.
     */
    public static boolean lowMemory;
    public static boolean debuggable;
    public static boolean smallScreen;
    public static boolean television;
    /**
     * Width then height in pixels, taken when initSharedVariables ran; null before that, so
     * smallScreen and any other reader depend on that call.
     */
    public static int[] screenSize;
    public static MediaSessionCompat mediaSession;

    public static boolean isGameRunning() {
        return gameRunning;
    }

    public static void setGameRunning(boolean gameRunning) {
        // The comparison only skips writing an equal value, so each setter in this class has the
        // same effect as a plain assignment.
        if (AppState.gameRunning != gameRunning)
            AppState.gameRunning = gameRunning;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(final boolean paused) {
        if (AppState.paused != paused)
            AppState.paused = paused;
    }

    static void setTutorialShown(boolean tutorialShown) {
        if (AppState.tutorialShown != tutorialShown)
            AppState.tutorialShown = tutorialShown;
    }

    static boolean isDialogShown() {
        return dialogShown;
    }

    static void setDialogShown(boolean dialogShown) {
        if (AppState.dialogShown != dialogShown)
            AppState.dialogShown = dialogShown;
    }

    /**
     * Asks ActivityManager for available system memory and divides the byte count by 1048576,
     * dropping the remainder; for example 300,000,000 bytes gives 286. Returns 0 when the service
     * is missing, and throws if init has not stored a context.
     */
    public static long getAvailableMemoryMb() {
        ActivityManager.MemoryInfo mi =
                new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return 0;
        activityManager.getMemoryInfo(mi);
        return mi.availMem / 1048576L;
    }

    /**
     * Dereferences appContext, so init must have run first; getString below depends on this too.
     */
    public static Resources getAppResources() {
        return appContext.getResources();
    }

    public static String getString(int resId) {
        return getAppResources().getString(resId);
    }

    /**
     * Only the first context is kept; each call stores its activity, so a recreated screen
     * replaces the destroyed one. This must run before initSharedVariables, which dereferences
     * both.
     */
    static void init(Context context, Activity activity) {
        if (appContext == null) {
            appContext = context;
        }
        if (currentActivity != activity) {
            currentActivity = activity;
        }
    }

    /**
     * Must run after init, since the screen-size branch and the later checks dereference the
     * stored activity and context. The flags are written false before the settings load at the
     * end, so any value that load writes into them is not overwritten here.
     */
    static void initSharedVariables() {
        TronLog.logInfo("Старт инициализации переменных в initStaticSharedVariables");
        // API 30 and later read the current window bounds; older versions use the metrics of the
        // default display, an API deprecated on newer platforms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            screenSize = new int[]{getCurrentActivity().getWindowManager().getCurrentWindowMetrics().getBounds().width(),
                    getCurrentActivity().getWindowManager().getCurrentWindowMetrics().getBounds().height()};
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenSize = new int[]{dm.widthPixels, dm.heightPixels};
        }
        // Only the width counts, in the current orientation: a 1280x720 landscape window is small,
        // 1920x1080 is not, and a 720x1280 portrait window is small by its width of 720.
        smallScreen = screenSize[0] <= 1280;
        lowMemory = checkLowMemory();
        new RemoteConfigManager().initRemoteConfig();
        // Set before the flag reset and the later start-up steps, so it is already true if any of
        // them throws.
        GameState.initialized = true;
        AppState.setReady(false);
        AppState.setGameRunning(false);
        AppState.setFirstRun(false);
        AppState.setMultiplayer(false);
        AppState.setPaused(false);
        AppState.setMenuVisible(false);
        AppState.setDonating(false);
        AppState.setGameOver(false);
        AppState.setHasStarted(false);
        AppState.setDialogShown(false);
        AppState.setBoostEnabled(false);
        AppState.setExitRequested(false);
        AppState.setScoreVisible(false);
        AppState.setTutorialShown(false);
        AppState.setHintShown(false);
        AppState.setVibrate(false);
        AppState.fastMode = false;
        AppState.setMusicEnabled(false);
        television = checkTelevision();
        // A nonzero AND with FLAG_DEBUGGABLE means the installed application is marked debuggable.
        debuggable = (0 != (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        FontOverride.setTypefaceField(getAppContext(), "SERIF");
        FontOverride.setTypefaceField(getAppContext(), "Roboto");
        FontOverride.setTypefaceField(getAppContext(), "monospace");
        // Created before SoundManager and GameSettings run, so it already exists when they start.
        AppConfig.preferences = new Preferences();
        SoundManager.ensureInstance();
        new GameSettings().load(true);
        TronLog.logInfo("Выход инициализации переменных в initStaticSharedVariables");
    }

    /**
     * Low when the system reports its low-memory state or fewer than 280 available mebibytes:
     * 300,000,000 bytes gives 286 and passes the size test, while 250,000,000 gives 238 and fails
     * it. A missing service yields false here but 0 from getAvailableMemoryMb.
     */
    private static boolean checkLowMemory() {
        ActivityManager.MemoryInfo mi =
                new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return false;
        activityManager.getMemoryInfo(mi);
        return mi.lowMemory || getAvailableMemoryMb() < 280;
    }

    /**
     * True only when the UI mode service exists and reports the television mode type.
     */
    private static boolean checkTelevision() {
        UiModeManager uiModeManager = (UiModeManager) appContext.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Null before the first init.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Context getAppContext() {
        return appContext;
    }

    static GameController getController() {
        return controller;
    }

    static void setController(GameController controller) {
        AppState.controller = controller;
    }

    static boolean isDonating() {
        return donating;
    }

    public static void setDonating(boolean donating) {
        if (AppState.donating != donating)
            AppState.donating = donating;
    }

    public static boolean isMusicOn() {
        return musicOn;
    }

    public static void setMusicOn(boolean musicOn) {
        if (AppState.musicOn != musicOn)
            AppState.musicOn = musicOn;
    }

    public static boolean isFirstRun() {
        return firstRun;
    }

    public static void setFirstRun(boolean firstRun) {
        if (AppState.firstRun != firstRun)
            AppState.firstRun = firstRun;
    }

    public static void setMenuVisible(boolean menuVisible) {
        if (AppState.menuVisible != menuVisible)
            AppState.menuVisible = menuVisible;
    }

    private static void setHintShown(boolean hintShown) {
        if (AppState.hintShown != hintShown)
            AppState.hintShown = hintShown;
    }

    private static void setBoostEnabled(boolean boostEnabled) {
        if (AppState.boostEnabled != boostEnabled)
            AppState.boostEnabled = boostEnabled;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean ready) {
        if (AppState.ready != ready)
            AppState.ready = ready;
    }

    public static boolean isMultiplayer() {
        return multiplayer;
    }

    public static void setMultiplayer(boolean multiplayer) {
        if (AppState.multiplayer != multiplayer)
            AppState.multiplayer = multiplayer;
    }

    static void setScoreVisible(boolean scoreVisible) {
        if (AppState.scoreVisible != scoreVisible)
            AppState.scoreVisible = scoreVisible;
    }

    static void setHasStarted(boolean hasStarted) {
        if (AppState.hasStarted != hasStarted)
            AppState.hasStarted = hasStarted;
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static void setMusicEnabled(boolean musicEnabled) {
        if (AppState.musicEnabled != musicEnabled)
            AppState.musicEnabled = musicEnabled;
    }

    static boolean isGameOver() {
        return gameOver;
    }

    public static void setGameOver(boolean gameOver) {
        if (AppState.gameOver != gameOver)
            AppState.gameOver = gameOver;
    }

    static void setVibrate(boolean vibrate) {
        if (AppState.vibrate != vibrate)
            AppState.vibrate = vibrate;
    }

    static void setExitRequested(boolean exitRequested) {
        if (AppState.exitRequested != exitRequested)
            AppState.exitRequested = exitRequested;
    }

}
