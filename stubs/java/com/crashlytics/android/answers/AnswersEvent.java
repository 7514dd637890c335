package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Crashlytics Answers' event base ({@code com.crashlytics.sdk.android:answers}, not
 * served here): the custom attributes of one event, at most 20, as Answers allows.
 */
public abstract class AnswersEvent<T extends AnswersEvent> {

    private static final int MAX_ATTRIBUTES = 20;

    final Map<String, Object> customAttributes = new LinkedHashMap<>();

    public T putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    public T putCustomAttribute(String key, Number value) {
        return put(key, value);
    }

    @SuppressWarnings("unchecked")
    private T put(String key, Object value) {
        if (key != null && value != null
                && (customAttributes.size() < MAX_ATTRIBUTES || customAttributes.containsKey(key))) {
            customAttributes.put(key, value);
        }
        return (T) this;
    }
}
