/*
 * Bottom sheet fragment that keeps itself pinned open and supports one sheet nested in another.
 * While a child sheet is shown its parent's view is hidden, and the parent shows again when the
 * child is dismissed. Cancelling a child also cancels each parent sheet up the chain, while the
 * back key closes only the nested sheet.
 */
package com.fentedex.news.detailmore;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

public class MoreBottomSheetDialog extends BottomSheetDialogFragment implements DialogInterface.OnShowListener {

    /**
     * Null until BottomSheetSetupTask runs after onStart; the callback below dereferences it.
     */
    BottomSheetBehavior bottomSheetBehavior;

    BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public final void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Any drag is turned back into the collapsed state; with the full-screen peek height,
            // this keeps the sheet from being swiped away.
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        @Override
        public final void onSlide(@NonNull View bottomSheet, float slideOffset) {}
    };


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(this);
        dialog.setOnKeyListener(new BottomSheetKeyListener(this));
        return dialog;
    }

    /* Package */ final boolean handleBackKey(int keyCode) {
        // Handles only the back key, and only for a sheet nested in another MoreBottomSheetDialog.
        // super.dismiss skips onCancel, so only this sheet closes and its onDismiss makes the
        // parent visible again.
        boolean handled = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Fragment parentBottomSheet = getParentFragment();
            if (null != parentBottomSheet && parentBottomSheet instanceof MoreBottomSheetDialog) {
                super.dismiss();
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Fragment parentBottomSheet = getParentFragment();
        if (null != parentBottomSheet && parentBottomSheet instanceof MoreBottomSheetDialog) {
            ((MoreBottomSheetDialog) parentBottomSheet).dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        setParentVisibility(View.VISIBLE);
    }

    private void setParentVisibility(int visibility) {
        Fragment parentBottomSheet = getParentFragment();
        if (null == parentBottomSheet) {
            return;
        }
        if (parentBottomSheet instanceof MoreBottomSheetDialog) {
            View parent = parentBottomSheet.getView();
            if (null == parent) {
                return;
            }
            parent.setVisibility(visibility);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        View view = getView();
        if (null == view) {
            return;
        }
        view.post(new BottomSheetSetupTask(this, view));
    }

    @Override
    public void dismiss() {
        // Cancelling instead of dismissing goes through onCancel, so dismissing a nested sheet
        // also dismisses its parent, and so on upward.
        getDialog().cancel();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        setParentVisibility(View.GONE);
    }

}
