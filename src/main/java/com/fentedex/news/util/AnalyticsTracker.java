package com.fentedex.news.util;

import com.fentedex.news.analytics.AnalyticsHelper;

/**
 * Account events for the app's analytics: a completed log-in and a completed sign-up.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    /** A user logged in (phone and password, or a social account the server already knows). */
    public static void trackEmpty() {
        AnalyticsHelper.logEvent("login");
    }

    /** A new account was completed, through a social sign-in (true) or a phone number (false). */
    public static void trackRegistration(boolean thirdParty) {
        AnalyticsHelper.logEvent("sign_up", "method", thirdParty ? "third_party" : "phone");
    }
}
