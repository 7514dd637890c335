/*
 * Runnable that gets the input method manager from the edit text's context and asks it, with no
 * flags, to show the soft keyboard for a CommentDialog's edit text.
 */
package com.fentedex.news.detailmore;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {
    private final CommentDialog dialog;

    ShowKeyboardTask(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        View editText = this.dialog.editText;
        InputMethodManager imm =
                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
