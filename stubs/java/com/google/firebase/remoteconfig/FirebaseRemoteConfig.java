package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for Firebase Remote Config ({@code com.google.firebase:firebase-config}, not served
 * here). fetch() completes at once, since no config server exists, so the fetched set is empty
 * and every value reads as the SDK's default.
 */
public final class FirebaseRemoteConfig {

    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Completes successfully with no values, as a fetch from a server that holds none would. */
    public final synchronized Task<Void> fetch() {
        fetched = new HashMap<>();
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values active; false when nothing was fetched since the last call. */
    public final synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public final synchronized boolean getBoolean(String key) {
        String value = active.get(key);
        if (value == null) {
            return DEFAULT_VALUE_FOR_BOOLEAN;
        }
        return TRUE.matcher(value).matches();
    }
}
