package com.facebook.internal;

import android.content.Intent;
import android.util.SparseArray;

import com.facebook.CallbackManager;

/**
 * Stand-in for the Facebook SDK's callback manager implementation
 * ({@code com.facebook.android:facebook-core}, not served here): a table of callbacks by request
 * code. Facebook's request codes start at 0xface.
 */
public final class CallbackManagerImpl implements CallbackManager {

    private final SparseArray<Callback> callbacks = new SparseArray<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public void unregisterCallback(int requestCode) {
        callbacks.remove(requestCode);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /** Receives the result of one request code. */
    public interface Callback {

        boolean onActivityResult(int resultCode, Intent data);
    }

    /** The Facebook request codes, as offsets from 0xface. */
    public enum RequestCodeOffset {
        Login(0);

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            return 0xface + offset;
        }
    }
}
