// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): an in-memory store of defaults; there is no server to fetch from.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Replaces the stored values with the given defaults (stored as their string form). */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        synchronized (values) {
            values.clear();
            if (defaults != null) {
                for (Map.Entry<String, Object> e : defaults.entrySet()) {
                    Object v = e.getValue();
                    if (v == null) {
                        continue;
                    }
                    values.put(e.getKey(), v instanceof byte[] ? new String((byte[]) v) : String.valueOf(v));
                }
            }
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** No server here: completes successfully with false (nothing new activated), values unchanged. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        source.setResult(Boolean.FALSE);
        return source.getTask();
    }

    private String raw(String key) {
        synchronized (values) {
            return values.get(key);
        }
    }

    /** The stored value, or "" if the key has none. */
    public String getString(String key) {
        String v = raw(key);
        return v == null ? "" : v;
    }

    /** "1/true/t/yes/y/on" read as true, "0/false/f/no/n/off/empty" and missing keys as false. */
    public boolean getBoolean(String key) {
        String v = raw(key);
        if (v == null) {
            return false;
        }
        String s = v.trim().toLowerCase(Locale.ROOT);
        switch (s) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            case "": case "0": case "false": case "f": case "no": case "n": case "off":
                return false;
            default:
                throw new IllegalArgumentException("[Value: " + v + "] cannot be converted to a boolean.");
        }
    }
}
