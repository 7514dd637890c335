package com.fentedex.news.followlabel;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.widget.FollowButton;
import com.netease.tech.uibus.UIBusService;
import com.transsnet.news.more.R;

import java.util.List;

/**
 * Rows of the label page: 0 header (the label), 1 article with one picture or none, 2 article with
 * several pictures, 3 placeholder (data -1 empty, -2 failed), 4 end, 5 load-more, 6 load-more
 * failed (a tap retries). Binding the load-more row requests the next page after the last article.
 */
public final class FollowArticleAdapter extends RecyclerView.Adapter<FollowArticleAdapter.RowHolder> {
    /**
     * Articles asked for per load-more page; a page this long is followed by another load-more row.
     */
    private static final int MORE_PAGE_SIZE = 10;

    final FollowLabelActivity activity;
    final List<FollowListItem> items;
    String followId;
    // Cursor of the next page; null until a load-more page kept an article
    String lastArticleId;
    // Whether the failure toast showed since the last successful page
    boolean toastShown;
    private boolean followed;
    // The load-more row whose page is being requested, so a rebind doesn't ask twice
    private FollowListItem loadingItem;
    private final ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);

    public FollowArticleAdapter(FollowLabelActivity activity, List<FollowListItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Follow state drawn by the header row.
     */
    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    void addItem(int position, FollowListItem item) {
        items.add(position, item);
    }

    void addItems(int position, List<FollowListItem> newItems) {
        items.addAll(position, newItems);
    }

    /**
     * Drops a trailing load-more or load-more-failed row.
     */
    static void removeLoadingItem(FollowArticleAdapter adapter) {
        if (!adapter.items.isEmpty()) {
            int type = adapter.items.get(adapter.items.size() - 1).type;
            if (type == 5 || type == 6) {
                adapter.items.remove(adapter.items.size() - 1);
            }
        }
    }

    /**
     * True when no load-more row waits at the end any more, so a late failure has nothing to
     * replace.
     */
    static boolean isLoadStopped(FollowArticleAdapter adapter) {
        return adapter.items.isEmpty() || adapter.items.get(adapter.items.size() - 1).type != 5;
    }

    private void loadMore(FollowListItem item) {
        if (item == loadingItem) {
            return;
        }
        loadingItem = item;
        String lastId = lastArticleId;
        if (lastId == null) {
            // The first page (loaded by the activity) leaves no cursor: continue after its last article.
            for (int i = items.size() - 1; i >= 0 && lastId == null; i--) {
                if (items.get(i).data instanceof ListArticle) {
                    lastId = ((ListArticle) items.get(i).data).id;
                }
            }
        }
        ApiFactory.createService(ApiService.class)
                .getFollowArticles(followId, lastId, MORE_PAGE_SIZE)
                .enqueue(new MoreArticlesCallback(this));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case 0:
                layout = R.layout.item_follow_label_header;
                break;
            case 1:
                layout = R.layout.list_single_pic;
                break;
            case 2:
                layout = R.layout.list_multi_pic;
                break;
            case 5:
                layout = R.layout.list_loading;
                break;
            default:
                layout = R.layout.item_follow_label_status;
        }
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        FollowListItem item = items.get(position);
        holder.itemView.setOnClickListener(null);
        switch (item.type) {
            case 0:
                FollowLabelData label = (FollowLabelData) item.data;
                holder.title.setText(label.name);
                imageLoader.loadImage(activity, label.logo, holder.images[0], R.drawable.ic_follow_default, R.drawable.ic_follow_default);
                holder.followButton.setFollowed(followed);
                // Same toggle as the top bar's button
                holder.followButton.setOnClickListener(v -> activity.followButton.performClick());
                break;
            case 1:
            case 2:
                bindArticle(holder, (ListArticle) item.data);
                break;
            case 3:
                holder.title.setText((Integer) item.data == -1 ? R.string.no_related_content : R.string.load_failed);
                if ((Integer) item.data == -2) {
                    // loadArticles replaces this row with the page or a new error row
                    holder.itemView.setOnClickListener(v -> activity.loadArticles());
                }
                break;
            case 4:
                holder.title.setText(R.string.no_more_info);
                break;
            case 5:
                loadMore(item);
                break;
            case 6:
                holder.title.setText(R.string.load_failed);
                holder.itemView.setOnClickListener(v -> {
                    loadingItem = null;
                    item.type = 5;
                    notifyItemChanged(items.indexOf(item));
                });
                break;
            default:
        }
    }

    private void bindArticle(RowHolder holder, ListArticle article) {
        holder.title.setText(article.title);
        if (holder.source != null && article.publisher != null) {
            holder.source.setText(article.publisher.name);
        }
        List<String> urls = article.imgUrls;
        for (int i = 0; i < holder.images.length; i++) {
            if (holder.images[i] == null) {
                continue;
            }
            boolean hasImage = urls != null && i < urls.size() && !TextUtils.isEmpty(urls.get(i));
            holder.images[i].setVisibility(hasImage ? View.VISIBLE : View.GONE);
            if (hasImage) {
                imageLoader.loadImage(activity, urls.get(i), holder.images[i], R.drawable.ic_default, R.drawable.ic_default);
            }
        }
        holder.itemView.setOnClickListener(v -> ServiceLocator.getService(UIBusService.class)
                .openUri(Uri.parse("morebuzz://news_article_detail?id=" + article.id), null));
    }

    /**
     * Holds whichever of the row views the inflated layout has.
     */
    static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView source;
        final ImageView[] images;
        final FollowButton followButton;

        RowHolder(View itemView) {
            super(itemView);
            TextView text = itemView.findViewById(R.id.title);
            if (text == null) {
                text = itemView.findViewById(R.id.tv_follow_name);
            }
            if (text == null) {
                text = itemView.findViewById(R.id.tv_text);
            }
            title = text;
            source = itemView.findViewById(R.id.source);
            ImageView single = itemView.findViewById(R.id.pic);
            if (single == null) {
                single = itemView.findViewById(R.id.iv_icon);
            }
            images = single != null ? new ImageView[]{single}
                    : new ImageView[]{itemView.findViewById(R.id.image_1), itemView.findViewById(R.id.image_2), itemView.findViewById(R.id.image_3)};
            followButton = itemView.findViewById(R.id.followButton);
        }
    }
}
