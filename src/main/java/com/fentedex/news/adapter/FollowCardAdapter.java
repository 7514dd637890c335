/*
 * Shows follow labels as cards in a RecyclerView, each with an icon, a name, a follow button and
 * an optional close button. Binding attaches separate listener objects that reach back into this
 * adapter through the holder's adapter field. The follow toggle calls the follow API and reports
 * through followListener. A tap on the card opens the label screen. The close button opens a
 * more-action dialog, and when that dialog completes the card is removed and the change is
 * reported through removeListener. The label list is package-visible so those listeners can read
 * and change it.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.FollowButton;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

public final class FollowCardAdapter extends RecyclerView.Adapter {

    /**
     * replaceLabels adds the caller's items into this list instead of keeping the caller's list,
     * so later changes to the caller's list do not affect the adapter.
     */
    List<FollowLabelData> labels = new ArrayList<>();
    private final String userId;
    private ImageLoader followService = ServiceLocator.getService(ImageLoader.class);
    public OnFollowChangedListener followListener;
    public OnLabelRemovedListener removeListener;
    Activity activity;
    Fragment fragment;
    /**
     * Only the three-argument constructor sets this; with the two-argument constructor it stays
     * false.
     */
    private boolean showCloseButton;

    @Override
    public int getItemCount() {
        return labels.size();
    }

    public FollowCardAdapter(Fragment fragment, Activity activity) {
        this.activity = activity;
        this.fragment = fragment;
        userId = AccountHelper.getInstance().userId;
    }

    /**
     * Clears and refills the list, then redraws every row; an empty argument leaves the adapter
     * with zero items.
     */
    public void replaceLabels(List<FollowLabelData> labels) {
        this.labels.clear();
        this.labels.addAll(labels);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_follow_card, parent, false);
        return new CardViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder cardHolder = (CardViewHolder) holder;
        FollowLabelData label = cardHolder.adapter.labels.get(position);
        // The default icon is set first so a recycled holder does not keep showing the previous
        // label's image before loadImage replaces it.
        cardHolder.icon.setImageResource(R.drawable.ic_follow_default);
        // When the flag is false, the close button keeps whatever visibility the layout gives it
        // and gets no click listener here.
        if (cardHolder.adapter.showCloseButton) {
            cardHolder.closeButton.setVisibility(View.VISIBLE);
            cardHolder.closeButton.setOnClickListener(new ShowDetailClickListener(cardHolder, label));

        }
        String logo = label.getLogo();

        cardHolder.adapter.followService.loadImage(cardHolder.icon.getContext(),
                logo, cardHolder.icon, R.drawable.ic_follow_default, R.drawable.ic_follow_default);

        cardHolder.nameText.setText(label.getName());
        cardHolder.followButton.setFollowed(label.isIsFollowed());
        // New listener objects are created on every bind, each capturing this holder and the label
        // at this position, so a click acts on the label bound last.
        cardHolder.followButton.setOnClickListener(new FollowToggleClickListener(cardHolder, label));

        cardHolder.rootView.setOnClickListener(new OpenFollowLabelClickListener(cardHolder, label));
    }

    /**
     * Caches one card's views, looked up once when the item layout is inflated, so later binds do
     * not search the view tree again.
     */
    final class CardViewHolder extends RecyclerView.ViewHolder {

        // owning adapter, reachable from the listener classes
        final FollowCardAdapter adapter = FollowCardAdapter.this;
        ConstraintLayout rootView;
        CircleImageView icon;
        TextView nameText;
        FollowButton followButton;
        AppCompatImageView closeButton;

        CardViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            icon = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_follow_name);
            followButton = itemView.findViewById(R.id.followButton);
            closeButton = itemView.findViewById(R.id.iv_close);
        }
    }
    /**
     * Called by DetailDismissListener after a card is removed; onAllLabelsRemoved follows
     * onLabelRemoved only when the list has become empty.
     */
    public interface OnLabelRemovedListener {
        void onLabelRemoved(FollowLabelData labelData);

        void onAllLabelsRemoved();
    }

    /**
     * Called by FollowToggleClickListener only after the server accepts the request, with the
     * label's followed flag already flipped.
     */
    public interface OnFollowChangedListener {
        void onFollowChanged(FollowLabelData labelData);
    }

    // the byte argument only selects this constructor, which shows the close button
    public FollowCardAdapter(Fragment fragment, Activity activity, byte marker) {
        this.showCloseButton = true;
        this.activity = activity;
        this.fragment = fragment;
        userId = AccountHelper.getInstance().userId;
    }
}
