/*
 * Wraps non-empty text in a SpannableStringBuilder before the base TextView stores it, so the text
 * stays editable as spans. It also stores an emoji size and a flag for using the system default.
 * Changing the size re-applies the current text.
 */
package com.fentedex.news.widget.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

public final class EmojiconTextView extends AppCompatTextView{
    private int mEmojiconSize;
    private int mEmojiconAlign = 0;
    private int mEmojiconMaxLength = -1;
    private boolean mUseSystemDefault = false;

    public EmojiconTextView(Context context) {
        super(context);
        setTextColor(Color.BLACK);
        // The emoji size starts as the current text size in pixels, truncated to an int.
        mEmojiconSize = (int) getTextSize();
        // Re-sets the inflated or initial text so that it passes through the overriding setText
        // below.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Empty or null text is passed through unchanged rather than being wrapped.
        super.setText(!TextUtils.isEmpty(text) ? new SpannableStringBuilder(text) : text, type);
    }

    /**
     * Set the size of emojicon in pixels.
     */
    public void setEmojiconSize(int pixels){
        mEmojiconSize = pixels;
        // Calls super.setText with the current text so the view redraws with the new size.
        super.setText(getText());
    }

    public void setUseSystemDefault(boolean useSystemDefault){
        this.mUseSystemDefault = useSystemDefault;
    }
}
