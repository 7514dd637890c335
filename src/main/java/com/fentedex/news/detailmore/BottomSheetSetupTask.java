/*
 * Finishes wiring a MoreBottomSheetDialog once its view is attached. It takes the
 * BottomSheetBehavior from the view's parent, hooks in the dialog's callback, and sets the peek
 * height to the screen height.
 */
package com.fentedex.news.detailmore;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.DisplayMetrics;
import android.view.View;

final class BottomSheetSetupTask implements Runnable {
    private final MoreBottomSheetDialog sheet;
    private final View container;

    BottomSheetSetupTask(final MoreBottomSheetDialog sheet, final View container) {
        this.sheet = sheet;
        this.container = container;
    }

    @Override
    public final void run() {
        MoreBottomSheetDialog owner = sheet;
        // The sheet's view sits inside the dialog's bottom-sheet frame, whose CoordinatorLayout
        // params carry the behavior; these casts fail if the view is placed anywhere else.
        View parent = (View) container.getParent();
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        owner.bottomSheetBehavior = (BottomSheetBehavior) layoutParams.getBehavior();
        owner.bottomSheetBehavior.setBottomSheetCallback(owner.bottomSheetCallback);
        Activity activity = owner.getActivity();
        if (null != activity) {
            BottomSheetBehavior behavior = owner.bottomSheetBehavior;
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // With the peek height equal to the full display height, the collapsed state shows the
            // whole sheet.
            behavior.setPeekHeight(dm.heightPixels);
            parent.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
