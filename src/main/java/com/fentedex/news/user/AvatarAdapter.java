/*
 * Shows a list of avatar image URLs and lets the user pick one. The pick is tracked as a URL
 * string, not a position. Binding draws a tick and a thick accent border on every row whose URL
 * equals selectedAvatar. A click stores that row's URL and rebinds all rows, so the old tick
 * clears and the new one appears.
 */
package com.fentedex.news.user;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.news.player.util.DisplayUtils;
import com.fentedex.news.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

public final class AvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Package-visible, so other classes in this package can fill it before display. Bind and click
     * both index it by adapter position.
     */
    List<String> avatars = new ArrayList<>();
    /**
     * Null or empty means nothing is selected. Matching uses equals, so two rows with the same URL
     * would both show the tick.
     */
    String selectedAvatar;
    private LayoutInflater inflater;
    private Context context;

    public AvatarAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AvatarViewHolder(inflater.inflate(R.layout.avatar_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AvatarViewHolder avatarViewHolder = (AvatarViewHolder) holder;
        String avatar = avatars.get(position);
        // Stores the position on the row so the holder's click handler can look up which URL was
        // tapped. It is set again on every bind because recycled rows change position.
        avatarViewHolder.itemView.setTag(position);
        if (TextUtils.isEmpty(selectedAvatar) || !selectedAvatar.equals(avatar)) {
            avatarViewHolder.tickView.setVisibility(View.GONE);
            avatarViewHolder.avatarCircle.setBorderWidth(0);
            avatarViewHolder.avatarCircle.setBorderColor(Color.WHITE);
        } else {
            avatarViewHolder.tickView.setVisibility(View.VISIBLE);
            avatarViewHolder.avatarCircle.setBorderWidth(DisplayUtils.dpToPx(context, 4));
            avatarViewHolder.avatarCircle.setBorderColor(Color.parseColor("#f70032"));
        }


        // An empty URL skips Glide and shows the default drawable directly. Otherwise the same
        // drawable is the placeholder while loading and the fallback on error.
        if (!TextUtils.isEmpty(avatar)) {
            Glide.with(context).load(avatar).apply(RequestOptions.errorOf(R.drawable.avatar)).apply(RequestOptions.placeholderOf(R.drawable.avatar)).into(avatarViewHolder.avatarCircle);
        } else {
            avatarViewHolder.avatarCircle.setImageResource(R.drawable.avatar);
        }
    }

    @Override
    public int getItemCount() {
        return avatars == null ? 0 :avatars.size();
    }

    private final class AvatarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView avatarCircle;
        private ImageView tickView;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatarCircle = itemView.findViewById(R.id.avatar_circle);
            tickView = itemView.findViewById(R.id.tick_avatar);
            avatarCircle.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the position saved by onBindViewHolder; the tag holds an Integer, which the
            // cast unboxes.
            int position = (int) itemView.getTag();
            String avatar = avatars.get(position);
            selectedAvatar = avatar;
            // A full refresh rather than a single-item change, because the previously selected row
            // must also lose its tick and border.
            notifyDataSetChanged();
        }
    }
}
