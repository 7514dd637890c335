/*
 * Wraps a ProgressButtonStroke that counts down once per second and then becomes a resend button.
 * startCountdown disables the button and shows the remaining seconds. run is posted on the
 * button's handler every 1000 ms and decrements the count until it reaches zero, then shows the
 * resend text and re-enables the button. Detaching from the window removes pending runs.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.fentedex.news.util.StringFormatUtils;
import com.transsnet.news.more.R;

public class CountdownButton extends LinearLayout implements Runnable {
    public ProgressButtonStroke resendButton;
    private int countdownSeconds;

    public CountdownButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.resend_button, this);
        resendButton = findViewById(R.id.countdown);
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.resend_button, this);
        resendButton = findViewById(R.id.countdown);
    }


    public final void startCountdown(int seconds) {
        // Zero skips the countdown: it just ends loading and enables the button. Any other value
        // starts the per-second posts.
        if (seconds == 0) {
            resendButton.setLoading(false);
            resendButton.setEnabled(true);
        } else {
            String text = StringFormatUtils.formatString(getContext(), R.string.countdown, seconds);
            resendButton.setText(text);
            resendButton.setEnabled(false);
            countdownSeconds = seconds;
            resendButton.postDelayed(this, 1000);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        resendButton.setOnClickListener(l);
    }

    @Override
    public void run() {
        // For example, startCountdown(3) shows 3, the next two runs show 2 and 1, and the third
        // run reaches 0 and shows the resend text.
        countdownSeconds -= 1;
        if (countdownSeconds == 0) {
            resendButton.setText(getResources().getString(R.string.resend_code));
            resendButton.setEnabled(true);
        } else {
            String text = StringFormatUtils.formatString(getContext(), R.string.countdown, countdownSeconds);
            resendButton.setText(text);
            resendButton.postDelayed(this, 1000);
        }
    }

    public void setText(int text) {
        resendButton.setText(text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes pending ticks so the runnable stops touching the button after detach.
        resendButton.removeCallbacks(this);
    }
}
