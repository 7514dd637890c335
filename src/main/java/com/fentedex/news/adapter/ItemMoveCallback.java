/*
 * Configures ItemTouchHelper for vertical drag-to-reorder without swiping. Each accepted move is
 * reported to an OnItemMoveListener, which must do the actual reordering of the list and the
 * adapter.
 */
package com.fentedex.news.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class ItemMoveCallback extends ItemTouchHelper.Callback {
    OnItemMoveListener moveListener;

    public ItemMoveCallback(OnItemMoveListener listener) {
        moveListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Up and down are the only drag directions and there are no swipe directions, so onSwiped
        // is not reached by user swipes.
        return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press drag turned off, a drag starts only when other code calls the helper's
        // startDrag.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // A row can only be dropped over a row of the same view type; returning false leaves both
        // rows in place.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        moveListener.onItemMoved(source.getAdapterPosition(),
                target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // nothing to do.
    }
}
