package com.teltavan.tronlightbikegame.game;

import android.app.ActivityManager;
import android.content.Context;

import com.teltavan.tronlightbikegame.AppState;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stateless helper checks. Each method can be called on any instance.
 */
public class SystemChecks
{
    // ── App state checks ────────────────────────────────────────────────────────────────────────────

    /**
     * Returns true if no foreground process lists this app's package.
     *
     * Returns false if the app is in the foreground, if the ActivityManager is
     * unavailable, or if the check fails.
     */
    public boolean isAppBackgrounded()
    {
        Context appContext = AppState.getAppContext();

        try
        {
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);

            // Without an ActivityManager the app is reported as not backgrounded.
            if (am == null)
            {
                return false;
            }

            // If this list is null, the loop throws and the catch below returns false.
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo process : processes)
            {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    for (String pkg : process.pkgList)
                    {
                        // Matches by package name, so any foreground process carrying this package
                        // counts.
                        if (pkg.equals(appContext.getPackageName())) return false;
                    }
                }
            }

            return true;
        }
        catch (Exception e) {}

        return false;
    }

    // ── String utility checks ────────────────────────────────────────────────────────────────────────────

    /**
     * Returns true if the string is null or contains only whitespace.
     */
    public boolean isBlank(String value)
    {
        return value == null || value.trim().isEmpty();
    }

    // ── Parse checks ────────────────────────────────────────────────────────────────────────────

    /**
     * Parses a string into a boolean value, ignoring case.
     *
     *   TRUE values:  "1", "true",  "yes"
     *   FALSE values: "0", "false", "no"
     *
     * @param text         the string to parse
     * @return             true for a TRUE value, false for a FALSE value
     * @throws IllegalArgumentException  if the lowercased input is in neither set
     *                                   (message: "<lowercased-input> is not a boolean.")
     * @throws NullPointerException      if text is null
     */
    public boolean parseBoolean(String text)
    {
        // Throws NullPointerException on null input, before the sets are built.
        String value = text.toLowerCase();

        // Both sets are rebuilt on every call.
        Set<String> sTrue  = new HashSet<String>(Arrays.asList("1", "true",  "yes"));
        Set<String> sFalse = new HashSet<String>(Arrays.asList("0", "false", "no"));

        if (sTrue.contains(value)) return true;
        if (sFalse.contains(value)) return false;

        throw new IllegalArgumentException(value + " is not a boolean.");
    }

}
