package com.fentedex.news.storage;

import android.content.Context;

/**
 * Where the installed APK lies, for reading the distribution channel written into it.
 */
public final class ChannelFileLocator {

    private ChannelFileLocator() {
    }

    public static String getFilePath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }
}
