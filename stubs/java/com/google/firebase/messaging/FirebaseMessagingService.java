package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase Cloud Messaging's service ({@code com.google.firebase:firebase-messaging},
 * not usable here). A message arrives as a {@code com.google.android.c2dm.intent.RECEIVE} or
 * {@code com.google.firebase.MESSAGING_EVENT} intent; its extras become a {@link RemoteMessage}
 * for {@link #onMessageReceived}, or, for message type {@code deleted_messages},
 * {@link #onDeletedMessages} is called. Both run on a worker thread, one intent at a time.
 */
public class FirebaseMessagingService extends Service {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String action = intent == null ? null : intent.getAction();
                    if ("com.google.android.c2dm.intent.RECEIVE".equals(action)
                            || "com.google.firebase.MESSAGING_EVENT".equals(action)) {
                        if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                            onDeletedMessages();
                        } else {
                            onMessageReceived(new RemoteMessage(intent.getExtras()));
                        }
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }
}
