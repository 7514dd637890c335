/*
 * Shows the given header view only after the list has scrolled further than the header's height
 * plus 100dp from its starting position. Scroll deltas are summed into an offset, and visibility
 * is set only when it differs from the current state.
 */
package com.fentedex.news.followlabel;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.news.player.util.DisplayUtils;

public final class TopHeaderScrollListener extends RecyclerView.OnScrollListener {
    /**
     * The running sum of every dy passed in, so it tracks the distance from the starting position.
     */
    private int scrollOffset;
    private int scrollThreshold;
    private View headerView;

    public TopHeaderScrollListener(View headerView) {
        this.headerView = headerView;
    }

    public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Set on the first scroll, when the header has been laid out, and computed again on later
        // scrolls while it is still 0.
        if (this.scrollThreshold == 0) {
            // For example, a 150px header with 100dp at density 3 (300px) gives a threshold of
            // 450px.
            this.scrollThreshold = this.headerView.getHeight() + DisplayUtils.dpToPx(recyclerView.getContext(), 100);
        }

        this.scrollOffset += dy;
        // Negative offsets and offsets below the threshold both hide the header. With a threshold
        // of 450, offset 400 hides it and 460 shows it.
        if (this.scrollOffset >= 0 && this.scrollOffset < this.scrollThreshold || this.scrollOffset < 0) {
            if (this.headerView.getVisibility() != View.GONE) {
                this.headerView.setVisibility(View.GONE);
            }
        } else if (this.headerView.getVisibility() != View.VISIBLE) {
            this.headerView.setVisibility(View.VISIBLE);
        }

    }
}
