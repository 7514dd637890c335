package com.netease.tech.uibus;

import android.net.Uri;
import android.os.Bundle;

/**
 * A handler of URIs on the UI bus: verifyUri says whether it takes a URI, openUri opens it and
 * says whether it did.
 */
public interface UIRouter {

    boolean openUri(String uri, Bundle bundle);

    boolean openUri(Uri uri, Bundle bundle);

    boolean verifyUri(Uri uri);
}
