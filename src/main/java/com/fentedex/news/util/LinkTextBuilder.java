/*
 * Builds link text by chaining: append and appendUnderlinedLink both return the builder, and each
 * link is a ClickableSpan over exactly the text just appended, painting it in the given color with
 * an underline and calling the listener on a tap.
 */
package com.fentedex.news.util;

import android.support.annotation.ColorInt;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Text with tappable, underlined links in it, for a TextView with LinkMovementMethod.
 */
public class LinkTextBuilder extends SpannableStringBuilder {

    /** Called when the user taps the link. */
    public interface OnLinkClickListener {
        void onLinkClick();
    }

    public LinkTextBuilder(CharSequence text) {
        super(text);
    }

    /**
     * Overridden only to return LinkTextBuilder, so a chain can go on to appendUnderlinedLink.
     */
    @Override
    public LinkTextBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    public LinkTextBuilder appendUnderlinedLink(CharSequence text, @ColorInt final int color, final OnLinkClickListener listener) {
        // Taken before appending: after "Agree to " (9 chars), a "Terms" link spans 9 to 14.
        int start = length();
        super.append(text);
        setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onLinkClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(true);
            }
        }, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
