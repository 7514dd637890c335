/*
 * Coordinates an emoji panel with the soft keyboard for one input field. Height changes reported
 * through the ResizeListenerHolder become handler messages that show or hide the panel. The toggle
 * button switches between panel and keyboard and keeps its current drawable id in its tag. Emoji
 * cell taps land in onClick, which edits the field's text. Whenever the toggle button exists, its
 * tag must already hold one of the two drawable ids as an Integer before any tap or height change,
 * because both paths cast it.
 */
package com.fentedex.news.widget.emojicon;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.comment.ResizeListener;
import com.fentedex.news.comment.ResizeListenerHolder;
import com.fentedex.news.util.KeyboardUtils;
import com.fentedex.news.widget.emojicon.data.EmojiPage;
import com.transsnet.news.more.R;

public final class EmojiKeyboardToggle implements View.OnClickListener {


    private KeyboardHandler handler;
    private EmojiSelectLayout emojiLayout;
    ImageView toggleButton;
    private Context context;
    EditText inputEditText;
    private ResizeListenerHolder resizeListenerHolder;

    /**
     * Uptime of the last accepted toggle tap; together with clickInterval of 500 ms it filters out
     * quick repeat taps.
     */
    long lastClickTime;
    long clickInterval;
    /**
     * Starts true so that the first height increase is swallowed instead of hiding the panel.
     */
    private boolean ignoreHide;

    public EmojiKeyboardToggle(Context context, ResizeListenerHolder resizeListenerHolder, EmojiSelectLayout emojiLayout, ImageView toggleButton, EditText inputEditText) {
        this.handler = new KeyboardHandler();
        this.clickInterval = 500L;
        this.ignoreHide = true;
        this.context = context;
        this.resizeListenerHolder = resizeListenerHolder;
        this.emojiLayout = emojiLayout;
        this.toggleButton = toggleButton;
        this.inputEditText = inputEditText;
        resizeListenerHolder.setResizeListener(new ResizeListener() {
            @Override
            public void onHeightChanged(int currentHeight, int newHeight) {
                // A growing height sends message 2, and a shrinking or equal height sends 1. The
                // handler, bound to the thread that built this object, then applies the panel
                // change.
                int what = currentHeight < newHeight ? 2 : 1;
                Message keyboardChange = new Message();
                keyboardChange.what = what;
                handler.sendMessage(keyboardChange);
            }
        });
        // Without a toggle button the emoji click listener is never attached, because this return
        // comes first.
        if (toggleButton == null) {
            return;
        }
        toggleButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                EmojiKeyboardToggle emojiKeyboardToggle = EmojiKeyboardToggle.this;
                long currentTime = SystemClock.uptimeMillis();
                // Example: taps at 1000 and 1300 ms are 300 apart, under 500, so the second is
                // dropped and lastClickTime stays 1000; a tap at 1600 then passes.
                long timeDelta = emojiKeyboardToggle.lastClickTime - currentTime;
                boolean isQuickClick = Math.abs(timeDelta) < emojiKeyboardToggle.clickInterval;
                if (!isQuickClick) {
                    emojiKeyboardToggle.lastClickTime = currentTime;
                }
                if (isQuickClick) {
                    return;
                }
                if (emojiKeyboardToggle.toggleButton != null) {
                    Object tag = emojiKeyboardToggle.toggleButton.getTag();
                    // The tag is switched before toggleEmojiPanel(true) runs, because that method
                    // only proceeds when the tag already reads icon_keyboard.
                    if ((Integer) tag == R.drawable.icon_emoji) {
                        emojiKeyboardToggle.toggleButton.setImageResource(R.drawable.icon_keyboard);
                        emojiKeyboardToggle.toggleButton.setTag(R.drawable.icon_keyboard);
                        emojiKeyboardToggle.toggleEmojiPanel(true);
                    } else {
                        emojiKeyboardToggle.toggleButton.setImageResource(R.drawable.icon_emoji);
                        emojiKeyboardToggle.toggleButton.setTag(R.drawable.icon_emoji);
                        // Switching back hides the keyboard first; toggleEmojiPanel(false) then
                        // requests focus and forces the keyboard open again.
                        KeyboardUtils.hideKeyboardAndClearTag(emojiKeyboardToggle.inputEditText);
                        emojiKeyboardToggle.toggleEmojiPanel(false);
                    }
                }

            }
        });
        emojiLayout.setEmojiClickListener(this);
    }

    /**
     * Showing needs the tag to read icon_keyboard already, while hiding has no such check. Both do
     * nothing when the panel or the button is missing.
     */
    public final void toggleEmojiPanel(boolean show) {
        if (this.emojiLayout != null && this.toggleButton != null) {
            int tag = (Integer) this.toggleButton.getTag();
            if (show) {
                if (tag != R.drawable.icon_keyboard) {
                    return;
                }

                this.updateToggleIcon(true);
                EmojiSelectLayout layout = this.emojiLayout;
                layout.setVisibility(View.VISIBLE);
                // selectedPage is static, so the last group chosen in any panel is restored here
                // when it differs from this layout's lastPage.
                int selectedPage = EmojiSelectLayout.selectedPage;
                if (selectedPage != layout.lastPage) {
                    EmojiPage page = layout.pagesByGroup.get(selectedPage);
                    layout.emojiPager.setCurrentItem(page.startIndex);
                }

                KeyboardUtils.hideKeyboardAndClearTag(this.inputEditText);
            } else {
                this.emojiLayout.setVisibility(View.GONE);
                this.updateToggleIcon(false);
                View editView = this.inputEditText;
                editView.requestFocus();
                Context viewContext = editView.getContext();
                Object service = viewContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                InputMethodManager imm = (InputMethodManager) service;
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                editView.setTag(true);
            }

        }
    }

    private void updateToggleIcon(boolean emojiPanelOn) {
        if (this.toggleButton != null) {
            if (emojiPanelOn) {
                this.toggleButton.setImageResource(R.drawable.icon_keyboard);
                this.toggleButton.setTag(R.drawable.icon_keyboard);
            } else {
                this.toggleButton.setImageResource(R.drawable.icon_emoji);
                this.toggleButton.setTag(R.drawable.icon_emoji);
            }

        }
    }

    /**
     * Handles taps from emoji cells. Text from a tapped TextView goes in at the cursor when the
     * selection start lies inside the text, and is appended otherwise; e.g. a selection start of
     * -1, or one equal to the length, appends. A tap on any ImageView, such as the adapter's
     * delete cell, sends a key event to the field instead.
     */
    public void onClick(View v) {
        int index = this.inputEditText.getSelectionStart();
        Editable editable = this.inputEditText.getEditableText();
        if (v instanceof TextView) {
            TextView textView = (TextView)v;
            if (index >= 0 && index < editable.length()) {
                editable.insert(index, textView.getText());
            } else {
                editable.append(textView.getText());
            }

        } else {
            if (v instanceof ImageView) {
                this.inputEditText.dispatchKeyEvent(new KeyEvent(0, 67));
            }

        }
    }


    /**
     * Message 1 shows the panel and message 2 hides it, except that the first message 2 after
     * construction only clears ignoreHide. Other codes are ignored.
     */
    private final class KeyboardHandler extends Handler {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    EmojiKeyboardToggle.this.toggleEmojiPanel(true);
                    break;
                case 2:
                    if (EmojiKeyboardToggle.this.ignoreHide) {
                        EmojiKeyboardToggle.this.ignoreHide = false;
                    } else {
                        EmojiKeyboardToggle.this.toggleEmojiPanel(false);
                    }
                default:
                    break;
            }
        }
    }
}
