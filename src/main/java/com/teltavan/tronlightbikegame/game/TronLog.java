/*
 * Thin wrappers over Android logging at debug, error and info levels, using either one fixed
 * decorated tag or a caller-supplied tag wrapped in the same decoration.
 */
package com.teltavan.tronlightbikegame.game;

import android.util.Log;

public class TronLog {
    /**
     * Used only by the untagged methods; the tagged ones build their own.
     */
    private static String TAG = "<<<:::     TRON     :::>>>";

    public static void logDebug(final String message) {
        Log.d(TAG, message);
    }

    public static void logDebugTagged(final String tag, final String message) {
        Log.d("<<<:::     " + tag + "     :::>>>", message);
    }

    public static void logError(final String message) {
        Log.e(TAG, message);
    }

    public static void logErrorTagged(final String tag, final String message) {
        Log.e("<<<:::     " + tag + "     :::>>>", message);
    }

    public static void logInfo(final String message) {
        Log.i(TAG, message);
    }

    public static void logInfoTagged(final String tag, final String message) {
        Log.i("<<<:::     " + tag + "     :::>>>", message);
    }

    /**
     * Behaves exactly like logDebugTagged, logging at debug level.
     */
    public static void logTagged(final String tag, final String message) {
        Log.d("<<<:::     " + tag + "     :::>>>", message);
    }
}
