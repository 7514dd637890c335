/*
 * Forwards each key event of the sheet's dialog to MoreBottomSheetDialog.handleBackKey; true from
 * there consumes the key, false leaves it to the dialog.
 */
package com.fentedex.news.detailmore;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BottomSheetKeyListener implements DialogInterface.OnKeyListener {
    private final MoreBottomSheetDialog owner;

    BottomSheetKeyListener(final MoreBottomSheetDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return owner.handleBackKey(keyCode);
    }
}
