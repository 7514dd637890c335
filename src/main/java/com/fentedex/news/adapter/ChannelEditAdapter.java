/*
 * Backs the channel editing screen with one list in which the first shownCount entries are the
 * shown channels and the rest are hidden ones. The list is laid out as a hint header, the shown
 * channels, a "more channels" header and then the hidden channels. Outside edit mode, tapping a
 * shown channel picks it, saves and closes the screen. The remove and add buttons move an entry
 * across the shown/hidden boundary and write the list back through ChannelItem.setChannelItems.
 * chosenIndex is recomputed whenever entries shift, so the chosen marker stays on the same
 * channel.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.userdata.ChannelManager;
import com.news.player.util.DisplayUtils;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChannelEditAdapter extends RecyclerView.Adapter implements OnItemMoveListener {
    /**
     * Shown channels sit at indices 0..shownCount-1 and hidden ones follow. Adapter position p
     * maps to index p-1 in the shown section and to p-2 after the second header.
     */
    private List<ChannelData> channels = new ArrayList();
    private Activity activity;
    private HolderCallback callback;
    /**
     * Set to false at construction and changed only from outside. It is read on bind to pick the
     * hint text and to show remove buttons.
     */
    public boolean editMode;
    /**
     * Index in channels of the chosen channel; its row sits at adapter position chosenIndex + 1.
     */
    private int chosenIndex;
    private int lockedCount;
    private int shownCount;

    public ChannelEditAdapter(Activity activity, HolderCallback callback) {
        this.callback = callback;
        this.activity = activity;
        this.channels.clear();
        this.channels.addAll(ChannelItem.getChannelItems());
        this.chosenIndex = ChannelItem.getChosenChannel();

        this.shownCount = 0;
        this.lockedCount = 0;
        this.editMode = false;
        for (ChannelData item : this.channels) {
            if (item.lock) {
                this.lockedCount++;
            }
            if (item.show) {
                this.shownCount++;
            }
        }
    }

    @Override
    public final int getItemCount() {
        // One hint header plus every channel, plus the second header only while some channel is
        // hidden. Example: 5 channels with 3 shown gives 7 items; with all 5 shown it gives 6.
        return this.shownCount == this.channels.size() ? this.channels.size() + 1 : this.channels.size() + 2;
    }

    @Override
    public final void onItemMoved(int fromPosition, int toPosition) {
        // A channel cannot be dropped onto a locked one; such moves are ignored and the adapter is
        // not notified.
        if (!this.channels.get(toPosition - 1).lock) {
            // The chosen channel is tracked by id because the swap may change its index.
            // Afterwards it is looked up among the shown entries, and if it is no longer there the
            // first channel becomes chosen.
            String chosenChannelId = this.channels.get(this.chosenIndex).channelId;
            Collections.swap(this.channels, fromPosition - 1, toPosition - 1);
            notifyItemMoved(fromPosition, toPosition);
            ChannelItem.setChannelItems(this.channels);

            boolean chosenFound = false;
            for (int i = 0; i < this.shownCount; i++) {
                if (this.channels.get(i).channelId.equals(chosenChannelId)) {
                    this.chosenIndex = i;
                    ChannelItem.setChosenChannel(this.chosenIndex);
                    chosenFound = true;
                    break;
                }
            }

            if (!chosenFound) {
                this.chosenIndex = 0;
                ChannelItem.setChosenChannel(0);
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Position 0 is the hint header (type 1), 1..shownCount are shown channels (2),
        // shownCount+1 is the "more channels" header (1), and the rest are hidden channels (3).
        // With 3 shown, position 4 is the second header and 5 onward are hidden.
        if (position == 0) {
            return 1;
        }
        if (position <= this.shownCount) {
            return 2;
        }
        if (position == this.shownCount + 1) {
            return 1;
        }
        return 3;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new EditHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_edit, parent, false));
            case 2:
                return new ChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_item, parent, false));
            case 3:
                return new OtherChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.other_channel_item, parent, false));
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Every holder type extends ChannelViewHolder, so binding goes to its bind with the raw
     * adapter position.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChannelViewHolder) holder).bind(position);
    }

    /**
     * Saves the list held by ChannelItem through ChannelManager. Here it runs only when a channel
     * is picked; edits only update ChannelItem.
     */
    private static void persistChannels() {
        ChannelManager.saveUserChannels(ChannelItem.getChannelItems());
    }

    abstract class ChannelViewHolder extends RecyclerView.ViewHolder {
        ChannelViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }

    private final class EditHeaderHolder extends ChannelViewHolder {
        private TextView label;

        EditHeaderHolder(View itemView) {
            super(itemView);
            this.label = itemView.findViewById(R.id.tap_edit);
        }

        /**
         * One holder type serves both headers, so every attribute is reset on each bind. Position
         * 0 gets the small grey hint, whose text follows editMode. Any other position gets the
         * bold "more channels" title with larger margins.
         */
        void bind(int position) {
            RelativeLayout.LayoutParams params;
            if (position == 0) {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(DisplayUtils.dpToPx(ChannelEditAdapter.this.activity, 14), DisplayUtils.dpToPx(ChannelEditAdapter.this.activity, 10), 0, DisplayUtils.dpToPx(ChannelEditAdapter.this.activity, 10));
                params.setMarginStart(DisplayUtils.dpToPx(ChannelEditAdapter.this.activity, 14));
                this.label.setLayoutParams(params);
                this.label.setTypeface(Typeface.DEFAULT);
                this.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                this.label.setTextColor(Color.parseColor("#9ca0ab"));
                if (ChannelEditAdapter.this.editMode) {
                    this.label.setText(R.string.edit_hint);
                    return;
                } else {
                    this.label.setText(R.string.tap_channel);
                    return;
                }
            }
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(DisplayUtils.dpToPx(ChannelEditAdapter.this.activity, 14), DisplayUtils.dpToPx(ChannelEditAdapter.this.activity, 25), 0, DisplayUtils.dpToPx(ChannelEditAdapter.this.activity, 20));
            params.setMarginStart(DisplayUtils.dpToPx(ChannelEditAdapter.this.activity, 14));
            this.label.setLayoutParams(params);
            this.label.setTypeface(Typeface.DEFAULT_BOLD);
            this.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
            this.label.setText(R.string.more_channels);
            this.label.setTextColor(Color.parseColor("#1b1e25"));
        }
    }

    private final class ChannelHolder extends ChannelViewHolder {
        /**
         * Lets the anonymous listeners below pass the holder itself, since this inside them refers
         * to the listener.
         */
        private ChannelViewHolder holder = this;
        private ImageView chosenIcon;
        private ImageView removeButton;
        private TextView nameView;
        private ImageView addIcon;
        private ImageView newSign;

        private ChannelHolder(View itemView) {
            super(itemView);
            this.chosenIcon = itemView.findViewById(R.id.chosen_channel);
            this.removeButton = itemView.findViewById(R.id.remove_channel);
            this.nameView = itemView.findViewById(R.id.channel_name);
            this.addIcon = itemView.findViewById(R.id.add_channel);
            this.newSign = itemView.findViewById(R.id.new_sign);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Outside edit mode a tap picks the channel at index position-1, saves the
                    // list and closes the screen with RESULT_OK. Taps during edit mode, or on a
                    // holder that is no longer bound, do nothing.
                    if (!ChannelEditAdapter.this.editMode && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        ChannelItem.setChosenChannel(getAdapterPosition() - 1);
                        ChannelEditAdapter.persistChannels();
                        ChannelEditAdapter.this.activity.setResult(Activity.RESULT_OK);
                        ChannelEditAdapter.this.activity.finish();
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    // Every path returns true, so the long press is consumed. Locked channels and
                    // unbound holders are ignored; others are handed to the callback.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return true;
                    }
                    if (channels.get(getAdapterPosition() - 1).lock) {
                        return true;
                    }
                    callback.onHolderAction(holder);
                    return true;
                }
            });
            this.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        ChannelData item = channels.get(getAdapterPosition() - 1);
                        // If the removed entry is the chosen channel, the first channel becomes
                        // chosen. If it lies before the chosen one, chosenIndex drops by one to
                        // follow the shift. Example: with chosen index 2, removing index 1 gives
                        // chosen index 1.
                        if (getAdapterPosition() - 1 == ChannelEditAdapter.this.chosenIndex) {
                            ChannelEditAdapter.this.chosenIndex = 0;
                            ChannelItem.setChosenChannel(ChannelEditAdapter.this.chosenIndex);
                        } else if (getAdapterPosition() - 1 < ChannelEditAdapter.this.chosenIndex) {
                            ChannelEditAdapter.this.chosenIndex--;
                            ChannelItem.setChosenChannel(ChannelEditAdapter.this.chosenIndex);
                        }
                        // The entry is marked hidden and moved to index shownCount, the first
                        // hidden slot, right after the shrunk shown section.
                        item.show = false;
                        ChannelEditAdapter.this.shownCount--;
                        channels.remove(getAdapterPosition() - 1);
                        channels.add(ChannelEditAdapter.this.shownCount, item);
                        // Refreshes the row that now carries the chosen marker, since chosenIndex
                        // may have changed.
                        ChannelEditAdapter.this.notifyItemChanged(ChannelEditAdapter.this.chosenIndex + 1);
                        ChannelEditAdapter.this.notifyItemRemoved(getAdapterPosition());
                        // With every channel shown before, the "more channels" header comes back
                        // at shownCount + 1.
                        if (ChannelEditAdapter.this.shownCount == channels.size() - 1) {
                            ChannelEditAdapter.this.notifyItemInserted(ChannelEditAdapter.this.shownCount + 1);
                        }
                        // The moved entry appears at shownCount + 2, the first hidden-channel row.
                        // Example: with 3 shown, removing position 2 leaves 2 shown, the header at
                        // 3 and the entry at 4.
                        ChannelEditAdapter.this.notifyItemInserted(ChannelEditAdapter.this.shownCount + 2);
                        ChannelItem.setChannelItems(channels);
                    }
                }
            });
        }

        final void bind(int position) {
            // Marker, remove button and new sign are set on every bind because holders are reused.
            // The remove button appears only in edit mode and never on locked channels.
            if (position == ChannelEditAdapter.this.chosenIndex + 1) {
                this.chosenIcon.setVisibility(View.VISIBLE);
            } else {
                this.chosenIcon.setVisibility(View.GONE);
            }

            if (ChannelEditAdapter.this.editMode && !ChannelEditAdapter.this.channels.get(position - 1).lock) {
                this.removeButton.setVisibility(View.VISIBLE);
            } else {
                this.removeButton.setVisibility(View.GONE);
            }

            if (ChannelEditAdapter.this.channels.get(position - 1).isNew) {
                this.newSign.setVisibility(View.VISIBLE);
            } else {
                this.newSign.setVisibility(View.GONE);
            }

            this.nameView.setText(ChannelEditAdapter.this.channels.get(position - 1).channelName);
        }


    }

    private final class OtherChannelHolder extends ChannelViewHolder {
        private TextView channelName;
        private ImageView addButton;

        private OtherChannelHolder(View itemView) {
            super(itemView);
            this.channelName = itemView.findViewById(R.id.channel_name);
            this.addButton = itemView.findViewById(R.id.add_channel);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Hidden entries sit two positions above their list index because of the two
                    // headers.
                    ChannelData adapterItem = channels.get(getAdapterPosition() - 2);
                    adapterItem.show = true;
                    ChannelEditAdapter.this.shownCount++;
                    channels.remove(getAdapterPosition() - 2);
                    // The entry is appended to the end of the shown section. Example: with 5
                    // channels and 3 shown, tapping position 5 (index 3) makes 4 shown and keeps
                    // the entry at index 3. Its row is inserted at position 4, which pushes the
                    // header to 5.
                    channels.add(ChannelEditAdapter.this.shownCount - 1, adapterItem);
                    notifyItemRemoved(getAdapterPosition());
                    notifyItemInserted(ChannelEditAdapter.this.shownCount);
                    // Once no channel is hidden the second header is removed, matching
                    // getItemCount, which then leaves it out.
                    if (ChannelEditAdapter.this.shownCount == channels.size()) {
                        notifyItemRemoved(ChannelEditAdapter.this.shownCount + 1);
                    }
                    ChannelItem.setChannelItems(channels);
                }
            });

        }

        final void bind(int position) {
            this.channelName.setText(ChannelEditAdapter.this.channels.get(position - 2).channelName);
        }
    }


}
