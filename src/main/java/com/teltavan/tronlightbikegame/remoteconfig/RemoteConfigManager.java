/*
 * Supplies boolean feature flags, looked up by index, from Firebase Remote Config with local
 * fallbacks. initRemoteConfig fills the shared static defaults map from two parallel arrays,
 * applies fetch settings and defaults, starts an asynchronous fetch-and-activate, and then copies
 * the currently active values into remoteValues. isEnabled reads that map and falls back to the
 * array default when a key is missing, so initRemoteConfig is expected to run first.
 */
package com.teltavan.tronlightbikegame.remoteconfig;

import com.teltavan.tronlightbikegame.AppState;
import com.teltavan.tronlightbikegame.game.SystemChecks;
import com.teltavan.tronlightbikegame.game.TronLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.HashMap;
import java.util.Map;

//Клас для работы с параметрами Remote Config в Firebase
public class RemoteConfigManager {

    private static Map<String, Object> defaults = new HashMap<>();
    /**
     * flagNames and defaultValues are parallel arrays: one index gives a flag and its fallback, so
     * both must keep the same length and order; index 2, for example, pairs NewYearWalls_enabled
     * with false.
     */
    private static String[] flagNames = {
            "BannerAd_enabled",
            "InterstitialAd_enabled",
            "NewYearWalls_enabled"
    };
    private static String[] defaultValues = {
            "true",
            "true",
            "false"
    };

    /**
     * Holds the map returned by getAll(); it is empty until initRemoteConfig runs, and until then
     * isEnabled returns only the array defaults.
     */
    private static Map<String, FirebaseRemoteConfigValue> remoteValues = new HashMap<>();

    /**
     * Running this again only overwrites the same keys, so repeated initialisation adds no
     * duplicates.
     */
    private void initDefaults() {
        for (int i = 0; i < flagNames.length; i++) {
            defaults.put(flagNames[i], defaultValues[i]);
        }
    }

    //По номеру параметра проверяется есть ли связанное с ним значение в массиве, заполненном значениями из Firebase.
    //Если там его нет, то берется значение по умолчанию.
    public boolean isEnabled(int refNumber) {
        // refNumber must be 0 to 2, or flagNames throws ArrayIndexOutOfBoundsException. Example:
        // isEnabled(1) looks up InterstitialAd_enabled, and with no remote entry it parses the
        // fallback "true".
        FirebaseRemoteConfigValue rFlagValue = remoteValues.get(flagNames[refNumber]);
        return (rFlagValue != null) ? rFlagValue.asBoolean() : (new SystemChecks().parseBoolean(defaultValues[refNumber]));
    }

    public void initRemoteConfig() {
        TronLog.logInfo("Старт инициализации переменных в FirebaseRemoteConfigClass");
        initDefaults();
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetches are limited to one per 720 seconds (12 minutes); a call inside that window is
        // served from the cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(720L)
                .build();

        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(defaults);

        // The listener is scoped to the current activity, so it is removed if that activity stops;
        // it only logs whether activation changed any values.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(AppState.getCurrentActivity(), new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            TronLog.logDebugTagged("FirebaseRemoteConfig", "Config params updated: " + updated);
                        } else {
                            TronLog.logDebugTagged("FirebaseRemoteConfig", "Fetch failed");
                        }

                    }
                });

        // getAll runs right after the fetch is started, not inside the listener, so it captures
        // whatever values are active at this moment.
        remoteValues = firebaseRemoteConfig.getAll();
        TronLog.logInfo("Выход инициализации переменных в FirebaseRemoteConfigClass");
    }
}
