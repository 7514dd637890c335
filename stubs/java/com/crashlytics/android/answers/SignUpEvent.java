package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' predefined sign-up event
 * ({@code com.crashlytics.sdk.android:answers}, not served here).
 */
public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    @Override
    public String toString() {
        return "{type:\"signUp\", customAttributes:" + customAttributes + "}";
    }
}
