/*
 * Stand-in for the remote config client (no registry here serves it): the calls
 * RemoteConfigManager makes. It keeps the defaults, fetches from RemoteConfigBackend (which holds
 * nothing unless a test's own call publishes values) and activates what it fetched. Its tasks are
 * the served com.google.android.gms.tasks ones.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> activated = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        // Works without FirebaseApp, whereas the real getInstance throws IllegalStateException
        // when no default app was initialized.
        return instance;
    }

    /** The backend answers every fetch at once, so there is no fetch interval to keep to. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** Fetches the backend's values and activates them; the result tells whether they changed. */
    public Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = RemoteConfigBackend.fetch();
        boolean updated = !fetched.equals(activated);
        activated = fetched;
        // Already complete on return, unlike the real fetch, which finishes later.
        return Tasks.forResult(updated);
    }

    /** The activated values over the defaults. */
    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, String> merged = new HashMap<>(defaults);
        merged.putAll(activated);
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> entry : merged.entrySet()) {
            all.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue()));
        }
        return all;
    }
}
