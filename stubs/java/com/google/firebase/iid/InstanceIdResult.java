package com.google.firebase.iid;

/**
 * Stand-in for Firebase Instance ID's result type ({@code com.google.firebase:firebase-iid}, not
 * served here): the push token that {@link FirebaseInstanceId} issued.
 */
public interface InstanceIdResult {

    String getToken();
}
