package com.netease.tech.uibus;

import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the pages a URI names; verifyUri tells whether this router handles the URI.
 */
public interface UIRouter {
    boolean openUri(String uri, Bundle bundle);

    boolean openUri(Uri uri, Bundle bundle);

    boolean verifyUri(Uri uri);
}
