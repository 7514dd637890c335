/*
 * Handles the reply to the Graph "me" request sent after a Facebook login. It writes into the
 * shared thirdPartyInfo, which LoginDialog's server check also writes, and persists it once at the
 * end.
 */
package com.fentedex.news.auth.account;

import com.fentedex.news.auth.AccountHelper;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

/**
 * Fills the cached name and avatar from Facebook's "me" request and saves them. Without a
 * "picture" object only the name changes.
 */
final class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {

    final FacebookLoginCallback facebookLoginCallback;

    FacebookProfileCallback(FacebookLoginCallback facebookLoginCallback) {
        this.facebookLoginCallback = facebookLoginCallback;
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // A null object, as when the request failed, leaves the cache untouched and unsaved.
        if (object != null) {
            // optString returns an empty string rather than null for a missing key, so a reply
            // without a name still replaces the cached name.
            String name = object.optString("name");
            AccountHelper.getInstance().thirdPartyInfo.displayName = name;
            JSONObject obj = object.optJSONObject("picture");
            if (obj != null) {
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    // The URL sits under picture.data.url, and a missing data level keeps the old
                    // avatar URL.
                    AccountHelper.getInstance().thirdPartyInfo.avatarUrl = data.optString("url");
                }
            }
            AccountHelper.getInstance().thirdPartyInfo.saveToPreferences();

        }
    }
}
