/*
 * Dialog show listener that makes the comment field focusable, gives it focus, then schedules
 * ShowKeyboardTask 10 ms later to raise the keyboard.
 */
package com.fentedex.news.detailmore;

import android.content.DialogInterface;

import com.fentedex.news.util.ThreadUtils;

class ShowFocusListener implements DialogInterface.OnShowListener {
    private final CommentDialog dialog;

    ShowFocusListener(CommentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface ignored) {
        CommentDialog d = this.dialog;
        d.editText.setFocusable(true);
        d.editText.setFocusableInTouchMode(true);
        d.editText.requestFocus();
        ThreadUtils.postDelayed(new ShowKeyboardTask(d), 10L);
    }
}
