package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' named custom event ({@code com.crashlytics.sdk.android:answers},
 * not served here).
 */
public class CustomEvent extends AnswersEvent<CustomEvent> {

    final String eventName;

    public CustomEvent(String eventName) {
        if (eventName == null) {
            throw new NullPointerException("eventName must not be null");
        }
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return "{eventName:\"" + eventName + "\", customAttributes:" + customAttributes + "}";
    }
}
