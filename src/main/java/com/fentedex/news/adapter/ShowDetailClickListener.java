/*
 * Opens the more-action dialog for a card's label when its close button is tapped. It attaches a
 * DetailDismissListener so that, when the dialog completes, the card is removed from the adapter.
 */
package com.fentedex.news.adapter;

import android.view.View;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.detailmore.MoreActionDialog;

final class ShowDetailClickListener implements View.OnClickListener {
    private final FollowCardAdapter.CardViewHolder holder;
    private final FollowLabelData label;

    ShowDetailClickListener(FollowCardAdapter.CardViewHolder holder, FollowLabelData label) {
        this.holder = holder;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        MoreActionDialog dialog = MoreActionDialog.newInstance(label.getId());
        dialog.callback = new DetailDismissListener(holder);
        // The dialog is shown through the adapter fragment's fragment manager, with an empty tag.
        dialog.show(holder.adapter.fragment.getFragmentManager(), "");
    }
}
