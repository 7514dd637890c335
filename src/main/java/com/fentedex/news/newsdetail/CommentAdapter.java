/*
 * Drives the article screen's list from ListItem rows, each carrying a view type and the data
 * object that type expects; binding casts the data by type, so the two must match. The list passed
 * in is kept as is and shared with the caller, and the adapter itself changes it when a page of
 * comments arrives. Holders call back into the adapter: comment rows open the replies screen or
 * send likes, the load-more row fetches the next page, and the article row forwards WebView events
 * to callback. Network results are applied only while the host activity is not finishing.
 */
package com.fentedex.news.newsdetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.comment.RepliesActivity;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.types.NewsContentJS;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util.CountFormatter;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.base.ShareLikeRegionView;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows of the article screen: the reader-mode article (1), hot comments (2), comments (3), load
 * more (4), the like and share row (5), recommended articles (6) and "no comments" (7).
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The JavaScript name the reader template calls NewsContentJS by. */
    static final String JS_NAME = "NewsContent";

    /** What the article row asks of its screen. */
    public interface WebModeCallback {
        void switchToWebMode();

        void onShowCustomView(View v);

        void exitFullscreen();

        void hideLoading();
    }

    /**
     * Set by the screen; every use checks it for null, so events that arrive before it is set are
     * dropped.
     */
    public WebModeCallback callback;

    private final FragmentActivity host;
    private final List<ListItem> items;
    private final String topicId;
    /**
     * When true, the article row hides the button that switches to the web page.
     */
    private final boolean offline;
    private final ApiService apiService = ApiFactory.createService(ApiService.class);

    /**
     * items is stored without copying, so the adapter and the caller work on one list.
     */
    public CommentAdapter(String articleId, FragmentActivity host, List<ListItem> items, String topicId, boolean offline) {
        this.host = host;
        this.items = items;
        this.topicId = topicId;
        this.offline = offline;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read per row from the item itself, so rows of any types can be mixed in any
        // order.
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                return new ArticleHolder(inflater.inflate(R.layout.item_detail_article, parent, false));
            // Hot comments and ordinary comments share one layout; bind shows the hot label only
            // for type 2.
            case 2:
            case 3:
                return new CommentHolder(inflater.inflate(R.layout.item_detail_comment, parent, false));
            case 4:
                return new LoadMoreHolder(inflater.inflate(R.layout.item_detail_load_more, parent, false));
            // The like and share row has no layout resource; it is built in code and needs
            // RecyclerView layout params to fill the list width.
            case 5:
                ShareLikeRegionView likeRow = new ShareLikeRegionView(parent.getContext());
                likeRow.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                likeRow.setActivity(host);
                return new RecyclerView.ViewHolder(likeRow) {
                };
            case 6:
                return new RecommendHolder(inflater.inflate(R.layout.item_detail_recommend, parent, false));
            // Type 7 and any unknown type get the plain no-comment view, which binding leaves
            // untouched.
            default:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_detail_no_comment, parent, false)) {
                };
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each case casts data to the type its view type promises; a mismatch throws
        // ClassCastException.
        Object data = items.get(position).data;
        switch (getItemViewType(position)) {
            case 1:
                ((ArticleHolder) holder).bind((NewsContentJS) data);
                break;
            case 2:
            case 3:
                ((CommentHolder) holder).bind((CommentItem) data, getItemViewType(position) == 2);
                break;
            case 4:
                ((LoadMoreHolder) holder).bind((CommentPageInfo) data);
                break;
            // The like and share view is the holder's itemView itself, so it is fed directly
            // without a holder class.
            case 5:
                ((ShareLikeRegionView) holder.itemView).setArticleBean((ArticleState) data);
                break;
            case 6:
                ((RecommendHolder) holder).bind((ListArticle) data);
                break;
            default:
                break;
        }
    }

    /** Opens the replies of a comment; input opens at once when showInput is set. */
    final void openReplies(Comment comment, boolean showInput) {
        // Replies are keyed by the topic and the comment id, and the intent also carries the total
        // reply count and the commenter's nickname for the reply prompt.
        Intent intent = new Intent(host, RepliesActivity.class);
        intent.putExtra("key_post_id", topicId);
        intent.putExtra("key_comment_id", comment.commentId);
        intent.putExtra("key_total_reply", comment.replyCnt);
        intent.putExtra("key_show_comment", showInput);
        intent.putExtra("key_to_reply_name", comment.replyerNickName);
        // The screen reloads its comments when the replies screen reports a post.
        host.startActivityForResult(intent, 123);
    }

    /** Replaces the load-more row with the next page of comments (and a new load-more row). */
    final void loadMore(final CommentPageInfo pageInfo, final TextView hint) {
        hint.setText(R.string.loading);
        // The page starts after the last comment already shown; the lastCommentId of the row being
        // replaced is the cursor.
        apiService.getAllComments(topicId, null, pageInfo.lastCommentId, "3").enqueue(new Callback<MatchPostInfoResponse>() {
            @Override
            public void onResponse(Call<MatchPostInfoResponse> call, Response<MatchPostInfoResponse> response) {
                // Results that arrive after the screen has begun finishing are ignored.
                if (host.isFinishing()) {
                    return;
                }
                MatchPostInfoResponse result = response.body();
                // The row is found again by identity because its position may have changed while
                // the call was pending, or it may be gone; an index of -1 counts as failure.
                int index = indexOf(pageInfo);
                if (index < 0 || result == null || result.result != 100 || result.post == null) {
                    // The load-more row keeps its page info, so a tap retries the same page.
                    hint.setText(R.string.retry);
                    return;
                }
                List<ListItem> page = new ArrayList<>();
                if (result.post.comments != null) {
                    for (Comment comment : result.post.comments) {
                        CommentItem ci = new CommentItem();
                        ci.comment = comment;
                        ListItem item = new ListItem();
                        item.viewType = 3;
                        item.data = ci;
                        page.add(item);
                    }
                }
                items.remove(index);
                // Twenty or more comments is taken to mean there may be more. With 20 comments
                // returned, 20 rows plus a new load-more row replace the old row; with 7 comments,
                // 7 rows are inserted and the list ends.
                if (page.size() >= 20) {
                    CommentPageInfo next = new CommentPageInfo();
                    next.hasMore = true;
                    // The new cursor is the id of this page's last comment; at this point page
                    // holds only comment rows, so the cast holds.
                    next.lastCommentId = ((CommentItem) page.get(page.size() - 1).data).comment.commentId;
                    ListItem more = new ListItem();
                    more.viewType = 4;
                    more.data = next;
                    page.add(more);
                }
                items.addAll(index, page);
                // Removal and then insertion at the same index mirror the list edit, so the old
                // row is replaced in place; an empty page just removes it.
                notifyItemRemoved(index);
                notifyItemRangeInserted(index, page.size());
            }

            @Override
            public void onFailure(Call<MatchPostInfoResponse> call, Throwable t) {
                // A network failure leaves the row and its cursor untouched for another try.
                hint.setText(R.string.retry);
            }
        });
    }

    private int indexOf(Object data) {
        for (int i = 0; i < items.size(); i++) {
            // Compares references, not equals, so it finds the exact object a holder or callback
            // captured.
            if (items.get(i).data == data) {
                return i;
            }
        }
        return -1;
    }

    static void loadAvatar(ImageView view, String url) {
        ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
        // Without a registered ImageLoader, or with an empty url, the default avatar is shown
        // directly; otherwise the default drawable is passed for both drawable arguments of the
        // load.
        if (imageLoader == null || TextUtils.isEmpty(url)) {
            view.setImageResource(R.drawable.ic_avatar_default);
        } else {
            imageLoader.loadImage(view.getContext(), url, view, R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
        }
    }

    /** The article in reader mode: the template page in a WebView, fed by NewsContentJS. */
    final class ArticleHolder extends RecyclerView.ViewHolder {
        final WebView webView;
        private NewsContentJS bound;

        @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
        ArticleHolder(View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.news_detail_web);
            WebSettings settings = webView.getSettings();
            // JavaScript is needed because the template page reaches NewsContentJS through
            // JS_NAME.
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            // The screen's loading indicator is hidden once the template page has finished
            // loading.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (callback != null) {
                        callback.hideLoading();
                    }
                }
            });
            // Fullscreen content such as video is handed to the screen to show, and its end is
            // reported through exitFullscreen.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                    if (callback != null) {
                        callback.onShowCustomView(view);
                    }
                }

                @Override
                public void onHideCustomView() {
                    if (callback != null) {
                        callback.exitFullscreen();
                    }
                }
            });
            View original = itemView.findViewById(R.id.view_original);
            // Offline there is no web page to fall back to.
            original.setVisibility(offline ? View.GONE : View.VISIBLE);
            original.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.switchToWebMode();
                    }
                }
            });
        }

        void bind(NewsContentJS content) {
            // The interface is replaced only when a different content object arrives. The old one
            // is removed first, so only the current object answers to JS_NAME; rebinding the same
            // object keeps it in place.
            if (bound != content) {
                if (bound != null) {
                    webView.removeJavascriptInterface(JS_NAME);
                }
                webView.addJavascriptInterface(content, JS_NAME);
                bound = content;
            }
            // A rebind (after a font size change) loads the template again, which reads the size.
            webView.loadUrl(content.getContentUrl());
        }
    }

    /** A comment (or hot comment) with its like count and its first replies. */
    final class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final CircleImageView avatar;
        final TextView name;
        final TextView time;
        final TextView text;
        final TextView likeCount;
        final TextView replyButton;
        final ReplyPanel replyPanel;
        final View hotLabel;
        private CommentItem item;

        CommentHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.comment_avatar);
            name = itemView.findViewById(R.id.comment_name);
            time = itemView.findViewById(R.id.comment_time);
            text = itemView.findViewById(R.id.comment_text);
            likeCount = itemView.findViewById(R.id.comment_like);
            replyButton = itemView.findViewById(R.id.comment_reply);
            replyPanel = itemView.findViewById(R.id.reply_panel);
            hotLabel = itemView.findViewById(R.id.comment_hot);
            // The like count sends a like; the reply button opens replies with input already open,
            // and the reply panel or the row opens them without input.
            likeCount.setOnClickListener(this);
            replyButton.setOnClickListener(this);
            replyPanel.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void bind(CommentItem commentItem, boolean hot) {
            item = commentItem;
            Comment comment = commentItem.comment;
            hotLabel.setVisibility(hot ? View.VISIBLE : View.GONE);
            name.setText(comment.replyerNickName);
            time.setText(comment.createTime);
            text.setText(comment.text);
            // Only the first comment of each section shows its whole text; the replies screen
            // shows the others in full.
            text.setMaxLines(commentItem.expanded ? Integer.MAX_VALUE : 4);
            loadAvatar(avatar, comment.replyerAvatarUrl);
            // A like count that is empty or not all digits counts as zero. For example, "12" shows
            // as 12 formatted by CountFormatter, and "0" shows no text.
            int likes = TextUtils.isEmpty(comment.likeCount) || !TextUtils.isDigitsOnly(comment.likeCount) ? 0 : Integer.parseInt(comment.likeCount);
            likeCount.setText(likes > 0 ? CountFormatter.formatCount(likes) : "");
            // The like button reads as selected only when like is "1".
            likeCount.setSelected("1".equals(comment.like));
            replyButton.setText(comment.replyCnt > 0 ? CountFormatter.formatCount(comment.replyCnt) : "");
            // The reply panel appears only when there is at least one inline reply, and it
            // receives the total reply count alongside them.
            if (comment.replies != null && comment.replies.size() > 0) {
                replyPanel.setVisibility(View.VISIBLE);
                replyPanel.bindComments(comment.replies, comment.replyCnt);
            } else {
                replyPanel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks that come before the first bind have no comment and are ignored.
            if (item == null) {
                return;
            }
            if (v == likeCount) {
                like(item.comment);
            } else {
                openReplies(item.comment, v == replyButton);
            }
        }

        private void like(final Comment comment) {
            // The request asks for the opposite state: "0" removes a like already given, and "1"
            // adds one.
            final boolean liked = "1".equals(comment.like);
            // The item is captured now because the holder may be rebound to another comment before
            // the answer arrives.
            final CommentItem likedItem = item;
            apiService.circleLike(topicId, comment.commentId, liked ? "0" : "1").enqueue(new Callback<CircleBaseResponse>() {
                @Override
                public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                    // Only a result of 100 changes anything; other answers and failures leave the
                    // row as it was, without a message.
                    if (host.isFinishing() || response.body() == null || response.body().result != 100) {
                        return;
                    }
                    int count = TextUtils.isEmpty(comment.likeCount) || !TextUtils.isDigitsOnly(comment.likeCount) ? 0 : Integer.parseInt(comment.likeCount);
                    // The count is adjusted locally instead of reloaded: "5" becomes "4" on unlike
                    // and "6" on like, and Math.max keeps "0" from going to "-1".
                    comment.likeCount = String.valueOf(Math.max(0, liked ? count - 1 : count + 1));
                    comment.like = liked ? "0" : "1";
                    // The row is refreshed at its position at response time, found by identity; a
                    // row no longer in the list is skipped.
                    int index = indexOf(likedItem);
                    if (index >= 0) {
                        notifyItemChanged(index);
                    }
                }

                @Override
                public void onFailure(Call<CircleBaseResponse> call, Throwable t) {
                }
            });
        }
    }

    /** The row that loads the next page of comments. */
    final class LoadMoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView hint;
        private CommentPageInfo pageInfo;

        LoadMoreHolder(View itemView) {
            super(itemView);
            hint = itemView.findViewById(R.id.load_more_hint);
            itemView.setOnClickListener(this);
        }

        /**
         * Each bind restores the idle hint, clearing any loading or retry text left on a recycled
         * row.
         */
        void bind(CommentPageInfo info) {
            pageInfo = info;
            hint.setText(R.string.loading_more_news);
        }

        @Override
        public void onClick(View v) {
            // Taps do nothing when the page info says there is no more; rows created by loadMore
            // always have hasMore set.
            if (pageInfo != null && pageInfo.hasMore) {
                loadMore(pageInfo, hint);
            }
        }
    }

    /** A recommended article; a tap opens it. */
    final class RecommendHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView source;
        final ImageView image;
        private ListArticle article;

        RecommendHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.recommend_title);
            source = itemView.findViewById(R.id.recommend_source);
            image = itemView.findViewById(R.id.recommend_image);
            itemView.setOnClickListener(this);
        }

        void bind(ListArticle listArticle) {
            article = listArticle;
            title.setText(listArticle.title);
            // The source line falls back to empty text when the article has no publisher.
            source.setText(listArticle.publisher != null ? listArticle.publisher.name : "");
            ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
            // The image is shown only when an ImageLoader is registered and the article has at
            // least one image url, and then only the first url is used.
            if (imageLoader != null && listArticle.imgUrls != null && listArticle.imgUrls.size() > 0) {
                image.setVisibility(View.VISIBLE);
                imageLoader.loadImage(image.getContext(), listArticle.imgUrls.get(0), image, R.drawable.ic_default, R.drawable.ic_default);
            } else {
                image.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (article == null) {
                return;
            }
            // The new article screen gets this article's id and the channel_id this screen was
            // started with.
            Intent intent = new Intent(host, NewsDetailActivity.class);
            intent.putExtra("key_news_id", article.id);
            intent.putExtra("channel_id", host.getIntent().getStringExtra("channel_id"));
            host.startActivity(intent);
        }
    }
}
