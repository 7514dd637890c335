package com.netease.plugin.webcontainer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.tech.uibus.UIRouter;

/**
 * Stand-in for the web-container plug-in, which can't be had here: on the UI bus it takes the
 * http(s) links no app router opens (feedback page, ad links) and hands them to the device's
 * browser.
 */
public final class WebContainerRouter implements UIRouter {

    private final Context context;

    public WebContainerRouter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean openUri(String uri, Bundle bundle) {
        return !TextUtils.isEmpty(uri) && openUri(Uri.parse(uri), bundle);
    }

    @Override
    public boolean openUri(Uri uri, Bundle bundle) {
        if (!verifyUri(uri)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean verifyUri(Uri uri) {
        return uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()));
    }
}
