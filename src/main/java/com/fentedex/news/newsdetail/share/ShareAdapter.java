/*
 * Builds a RecyclerView of apps that can receive a share, one row per ResolveInfo, and sends the
 * article to the tapped one. Binding stores each target's ResolveInfo as the row's tag and makes
 * the holder the row's click listener, so a tap runs share() with that tag. share() builds an
 * explicit ACTION_SEND intent from the text, link, subject and image given to the constructor,
 * starts it through the activity, then tells the listener.
 */
package com.fentedex.news.newsdetail.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsnet.news.more.R;

import java.util.List;

/**
 * One row of share targets: icon and label of each app; a tap sends the text to that app.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.TargetHolder> {

    /** Told after a target got the text, so the panel can close. */
    public interface OnTargetClickListener {
        void onTargetClicked();
    }

    /**
     * Optional; while it is null a share still starts but nobody is told.
     */
    public OnTargetClickListener listener;

    private final Activity activity;
    /**
     * Read on every bind, so its size is the item count and its order is the row order.
     */
    private final List<ResolveInfo> targets;
    /**
     * When true the rows show icons only; see onBindViewHolder.
     */
    private final boolean primary;
    private final String shareText;
    /**
     * A URI string; when non-empty the share carries it as a stream and becomes an image share.
     */
    private final String imageUri;
    private final String shareUrl;
    private final String subject;

    public ShareAdapter(Activity activity, List<ResolveInfo> targets, boolean primary, String shareText,
                        String imageUri, String shareUrl, String subject) {
        this.activity = activity;
        this.targets = targets;
        this.primary = primary;
        this.shareText = shareText;
        this.imageUri = imageUri;
        this.shareUrl = shareUrl;
        this.subject = subject;
    }

    @NonNull
    @Override
    public TargetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_target, parent, false);
        return new TargetHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TargetHolder holder, int position) {
        ResolveInfo info = targets.get(position);
        PackageManager pm = activity.getPackageManager();
        holder.icon.setImageDrawable(info.loadIcon(pm));
        // The first row shows the big three apps by icon alone.
        holder.label.setVisibility(primary ? View.GONE : View.VISIBLE);
        holder.label.setText(info.loadLabel(pm));
        // The tag is what TargetHolder.onClick hands to share(), so each bind must refresh it on
        // the recycled view.
        holder.itemView.setTag(info);
        holder.itemView.setOnClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return targets.size();
    }

    /**
     * Sends one explicit ACTION_SEND to the activity named by info, so no chooser appears. The
     * text is shareText with the link appended on a new line unless it already contains it: text
     * "headline" and link L give "headline\nL", text "see L" stays as is, and empty text sends L
     * alone.
     */
    final void share(ResolveInfo info) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Package and activity name together pick exactly the app the user tapped.
        intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        String text = shareText;
        if (TextUtils.isEmpty(text)) {
            text = shareUrl;
        } else if (!TextUtils.isEmpty(shareUrl) && !text.contains(shareUrl)) {
            text = text + "\n" + shareUrl;
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(imageUri)) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
            intent.setType("image/*");
        } else {
            intent.setType("text/plain");
        }
        activity.startActivity(intent);
        // Reached only after startActivity returns; if it throws, the listener is not told.
        if (listener != null) {
            listener.onTargetClicked();
        }
    }

    /** Icon and label of one target. */
    final class TargetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView label;

        TargetHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_icon);
            label = itemView.findViewById(R.id.share_label);
        }

        @Override
        public void onClick(View v) {
            share((ResolveInfo) v.getTag());
        }
    }
}
