/*
 * Removes a follow card after its more-action dialog reports completion. onDone takes the holder's
 * label out of the adapter's list, reports the removed label through the adapter's remove
 * listener, and asks the adapter to animate the removal.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.detailmore.ActionCallback;

final class DetailDismissListener implements ActionCallback {
    private final FollowCardAdapter.CardViewHolder holder;

    DetailDismissListener(FollowCardAdapter.CardViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onDone() {
        FollowLabelData removeData =
                holder.adapter.labels.remove(holder.getAdapterPosition());
        // Both callbacks are skipped when no remove listener is set, but the list change and the
        // removal notification still happen.
        if (holder.adapter.removeListener != null) {
            holder.adapter.removeListener.onLabelRemoved(removeData);
            // Checked after the removal, so onAllLabelsRemoved fires only when the card just
            // removed was the last one, and always after onLabelRemoved.
            if (holder.adapter.labels.isEmpty())
                holder.adapter.removeListener.onAllLabelsRemoved();
        }
        holder.adapter.notifyItemRemoved(holder.getAdapterPosition());
    }
}
