/*
 * Stand-in for a remote config value (no registry here serves it): the call RemoteConfigManager
 * makes.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public boolean asBoolean() {
        // The real value also accepts yes, on, y and t, and their opposites.
        if (value.equalsIgnoreCase("true") || value.equals("1")) {
            return true;
        }
        if (value.equalsIgnoreCase("false") || value.equals("0") || value.isEmpty()) {
            return false;
        }
        throw new IllegalArgumentException("[Value: " + value + "] cannot be read as a boolean.");
    }
}
