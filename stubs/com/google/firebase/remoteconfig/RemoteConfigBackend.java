/*
 * Stand-in for the remote config service's backend, in this process. It holds no values unless a
 * test's own call publishes some.
 */
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigBackend {
    private static final Map<String, String> published = new HashMap<>();

    public static synchronized void publish(String key, String value) {
        published.put(key, value);
    }

    public static synchronized void clear() {
        published.clear();
    }

    static synchronized Map<String, String> fetch() {
        return new HashMap<>(published);
    }
}
