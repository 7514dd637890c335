/*
 * Runnable that dismisses the given MoreActionDialog; it is posted with a delay after a save
 * toggle.
 */
package com.fentedex.news.detailmore;

class DismissTask implements Runnable {
    private final MoreActionDialog dialog;

    DismissTask(MoreActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        this.dialog.dismiss();
    }
}
