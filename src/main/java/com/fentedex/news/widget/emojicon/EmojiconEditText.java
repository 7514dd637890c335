/*
 * An edit text that holds an emoji size and a system-default flag, read from its styled
 * attributes, and runs refreshEmojis on every text change and on every size change.
 */
package com.fentedex.news.widget.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.fentedex.news.ArticleListContract;
import com.transsnet.news.more.R;

public class EmojiconEditText extends AppCompatEditText {
    private int emojiconSize;
    private boolean useSystemDefault = false;

    /**
     * Without attributes, the emoji size starts at the current text size and the flag stays false.
     */
    public EmojiconEditText(Context context) {
        super(context);
        this.emojiconSize = (int) getTextSize();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta =
                getContext().obtainStyledAttributes(attrs, ArticleListContract.EmojiconStyleable.Emojicon);
        // When the attributes are absent, the size falls back to the text size and the flag to
        // false.
        emojiconSize = (int) ta.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
        useSystemDefault = ta.getBoolean(R.styleable.Emojicon_emojiconUseSystemDefault, false);
        ta.recycle();
        // Setting the same text again triggers onTextChanged, so refreshEmojis runs once the
        // attributes are read.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        refreshEmojis();
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        refreshEmojis();
    }

    private void refreshEmojis() {
        getContext();
        getText();
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
}
