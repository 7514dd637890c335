/*
 * Runnable that hides the soft keyboard for a CommentDialog's edit text; onPause posts it.
 */
package com.fentedex.news.detailmore;

import com.fentedex.news.util.KeyboardUtils;

class HideKeyboardTask implements Runnable {
    private final CommentDialog dialog;

    HideKeyboardTask(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        KeyboardUtils.hideKeyboard(this.dialog.editText);
    }
}
