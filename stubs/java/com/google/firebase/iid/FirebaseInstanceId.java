package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase Instance ID ({@code com.google.firebase:firebase-iid}, not served here).
 * With no Firebase server to register with, it issues a random push token (instance id, colon,
 * key) for this process once and hands it out through a completed Task.
 */
public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    private final SecureRandom random = new SecureRandom();
    private InstanceIdResult result;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public final synchronized Task<InstanceIdResult> getInstanceId() {
        if (result == null) {
            final String token = randomString(11) + ":" + randomString(140);
            result = new InstanceIdResult() {
                @Override
                public String getToken() {
                    return token;
                }
            };
        }
        return Tasks.forResult(result);
    }

    private String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET[random.nextInt(ALPHABET.length)]);
        }
        return sb.toString();
    }
}
