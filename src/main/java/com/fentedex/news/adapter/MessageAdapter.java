/*
 * Shows a paged list of reply and like messages, ending in a load-more footer row that fetches the
 * next page itself. The public messages list is shared state: the owner fills the first page, and
 * the footer's LoadingViewHolder appends later pages and calls notifyDataSetChanged. Every row
 * holder extends MessageViewHolder and reads its message from messages by adapter position. Reply
 * and like rows keep the message detail as the row's tag, so a tap opens the replies detail URI
 * for that post and its first comment.
 */
package com.fentedex.news.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.Message;
import com.fentedex.news.data.MessageDetail;
import com.fentedex.news.data.MessageInfo;
import com.fentedex.news.data.MessageResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.util.TimeAgoUtils;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.LoadingMoreNew;
import com.netease.tech.uibus.UIBusService;
import com.transsnet.news.more.R;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class MessageAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The owner must fill this before rows appear, because an empty list shows no footer and so
     * never starts paging.
     */
    public List<Message> messages = new ArrayList<>();

    public MessageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        // An empty list shows no footer at all, and that matters because the footer's bind reads
        // the last message.
        if (messages.size() == 0) {
            return 0;
        }
        // one extra row for the load-more footer
        return messages.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Message type 1 maps to view type 1 (reply) and type 4 to view type 2 (like). Any
        // position past the last message is view type 3 (footer). For example, 3 messages give 4
        // rows, and position 3 is the footer. Other message types map to -1, which
        // onCreateViewHolder shows as an empty row.
        if (position < messages.size()) {
            if (messages.get(position).type == 1) {
                return 1;
            } else if (messages.get(position).type == 4) {
                return 2;
            }
            return -1;
        } else {
            return 3;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 1 is a reply, 2 is a like and 3 is the footer.
        switch (viewType) {
            case 1:
                return new ReplyViewHolder(LayoutInflater.from(context).inflate(R.layout.message_reply
                        , parent, false));
            case 2:
                return new LikeViewHolder(LayoutInflater.from(context).inflate(R.layout.message_like
                        , parent, false));
            case 3:
                return new LoadingViewHolder(LayoutInflater.from(context).inflate(R.layout.message_load
                        , parent, false));
            // Type -1, any unknown message type, gets a bare View with an empty bind, so the row
            // takes up no content.
            default:
                return new MessageViewHolder(new View(context)) {
                    @Override
                    void bind(int position) {
                    }
                };
        }
    }

    /**
     * The cast holds because every holder built by onCreateViewHolder extends MessageViewHolder.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MessageViewHolder) holder).bind(position);
    }

    /**
     * The footer row owns the paging state: the request in flight, the cursor for the next page
     * and whether automatic loading should go on.
     */
    private final class LoadingViewHolder extends MessageViewHolder {

        LoadingMoreNew loadingView;
        /**
         * The in-flight call is kept so that a newer loadMore can cancel it. The cancelled call's
         * onFailure then sees isCanceled and returns.
         */
        Call<MessageResponse> request;
        /**
         * The ID of the last message shown, sent to getMessageList as the page cursor.
         */
        String lastMessageId;
        /**
         * Starts true and turns false when a page fails or comes back empty. It gates loading on
         * bind only, so a tap on the footer still loads.
         */
        private boolean hasMore = true;

        private LoadingViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading);
            // A tap always calls loadMore whatever hasMore is, which gives the retry path after an
            // error.
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadMore();
                }
            });
        }

        @Override
        public void bind(int position) {
            // Each bind takes the cursor from the current end of the list. For example, with 20
            // messages it sends the ID of message 20, even if an earlier page had moved the
            // cursor.
            lastMessageId = messages.get(messages.size() - 1).messageId;
            if (hasMore) {
                loadMore();
            }
        }

        private void loadMore() {
            if (request != null) {
                request.cancel();
            }
            loadingView.showLoading();
            AccountHelper.getInstance().getAccount();
            ApiService service = ApiFactory.createService(ApiService.class);
            request = service.getMessageList(lastMessageId);
            request.enqueue(new Callback<MessageResponse>() {
                @Override
                public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                    // An HTTP error, a missing body or an unsuccessful body stops automatic
                    // paging and shows the failed text.
                    if (!response.isSuccessful() || response.body() == null || !response.body().isSuccessful()) {
                        hasMore = false;
                        loadingView.showError(context.getString(R.string.failed));
                        return;
                    }
                    // An empty page ends paging in one of two ways. With more than 20 messages
                    // loaded, say 25, the footer shows its empty state. With 20 or fewer, say 12,
                    // the footer view is hidden instead.
                    if (response.body().messages.size() == 0 && messages.size() > 20) {
                        loadingView.showEmpty(null);
                        hasMore = false;
                    } else if (response.body().messages.size() == 0) {
                        loadingView.setVisibility(View.GONE);
                        hasMore = false;
                    } else {
                        hasMore = true;
                        loadingView.setVisibility(View.GONE);
                        // The new page is appended and the cursor moves to its last message.
                        // notifyDataSetChanged then rebinds the footer at its new position, and
                        // because hasMore is true that bind requests the following page.
                        messages.addAll(response.body().messages);
                        lastMessageId = messages.get(messages.size() - 1).messageId;
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(Call<MessageResponse> call, Throwable t) {
                    // A cancelled call was replaced by a newer request and is ignored. Any other
                    // failure stops automatic paging. Only a ConnectException offers retry;
                    // other errors show the failed text.
                    if (call.isCanceled()) {
                        return;
                    }
                    hasMore = false;
                    if (t instanceof ConnectException) {
                        loadingView.showErrorWithRetry();
                    } else {
                        loadingView.showError(context.getString(R.string.failed));
                    }

                }
            });
        }

    }

    /**
     * A like row shows who liked, an official badge, a relative time and the quoted own text.
     * Unlike a reply row it has no reply content.
     */
    private final class LikeViewHolder extends MessageViewHolder {

        private TextView nickName;
        private CircleImageView avatar;
        private TextView likeTime;
        private TextView likeSign;
        private TextView replyQuote;
        private TextView official;
        private ImageView replyImage;

        private LikeViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            nickName = itemView.findViewById(R.id.nick_name);
            likeTime = itemView.findViewById(R.id.like_time);
            likeSign = itemView.findViewById(R.id.like_sign);
            replyQuote = itemView.findViewById(R.id.reply_quote);
            replyImage = itemView.findViewById(R.id.reply_img);
            official = itemView.findViewById(R.id.official);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the MessageDetail set in bind, so a tap opens the post and first
                    // comment of the message bound at that moment.
                    MessageDetail messageDetail = (MessageDetail) v.getTag();
                    ServiceLocator.getService(UIBusService.class).openUri("morebuzz://replies_detail?postId=" + messageDetail.postId + "&commentId=" + messageDetail.firstCommentId, null);
                }
            });
        }

        @Override
        public void bind(int position) {
            MessageInfo messageInfo = messages.get(position).detail.info;
            // Role 1 marks an official account. Both branches set the typeface and badge, so a
            // recycled row never keeps the previous row's style.
            boolean official = messages.get(position).role == 1;
            itemView.setTag(messages.get(position).detail);
            ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);

            if (official) {
                nickName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                this.official.setVisibility(View.VISIBLE);
            } else {
                nickName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                this.official.setVisibility(View.GONE);
            }
            this.nickName.setText(messageInfo.name);
            // Without an image loader or an avatar URL, the default avatar drawable is shown so
            // that a recycled row drops the old picture.
            if (imageLoader != null && !TextUtils.isEmpty(messageInfo.avatar)) {
                imageLoader.loadImage(context, messageInfo.avatar, avatar
                        , R.drawable.avatar, R.drawable.avatar);
            } else {
                avatar.setImageResource(R.drawable.avatar);
            }
            this.likeTime.setText(TimeAgoUtils.getRelativeTime(messageInfo.displayTime, false));
            // The quote is the me_line string followed by the trimmed original text.
            this.replyQuote.setText(context.getString(R.string.me_line) + messageInfo.ctt.trim());
            // This only decides whether replyImage is visible: it shows when a loader exists and
            // the first URL is non-empty.
            if (imageLoader == null || null == messageInfo.url || messageInfo.url.size() == 0 || TextUtils.isEmpty(messageInfo.url.get(0))) {
                this.replyImage.setVisibility(View.GONE);
            } else {
                this.replyImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A reply row shows the same header and quote as a like row, plus the trimmed reply text. Its
     * time comes from getTimeAgo rather than getRelativeTime.
     */
    private final class ReplyViewHolder extends MessageViewHolder {

        private TextView nickName;
        private CircleImageView avatar;
        private TextView replyTime;
        private TextView replySign;
        private TextView replyQuote;
        private TextView replyContent;
        private TextView official;
        private ImageView replyImage;

        private ReplyViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            nickName = itemView.findViewById(R.id.nick_name);
            replyTime = itemView.findViewById(R.id.reply_time);
            replySign = itemView.findViewById(R.id.reply_sign);
            replyQuote = itemView.findViewById(R.id.reply_quote);
            replyImage = itemView.findViewById(R.id.reply_img);
            replyContent = itemView.findViewById(R.id.reply_content);
            official = itemView.findViewById(R.id.official);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageDetail messageDetail = (MessageDetail) v.getTag();
                    ServiceLocator.getService(UIBusService.class).openUri("morebuzz://replies_detail?postId=" + messageDetail.postId + "&commentId=" + messageDetail.firstCommentId, null);
                }
            });
        }

        @Override
        public void bind(int position) {
            MessageInfo messageInfo = messages.get(position).detail.info;
            boolean official = messages.get(position).role == 1;
            itemView.setTag(messages.get(position).detail);
            ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
            if (official) {
                this.nickName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                this.official.setVisibility(View.VISIBLE);
            } else {
                this.official.setVisibility(View.GONE);
                this.nickName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            this.nickName.setText(messageInfo.name);
            if (imageLoader != null && !TextUtils.isEmpty(messageInfo.avatar)) {
                imageLoader.loadImage(context, messageInfo.avatar, avatar
                        , R.drawable.avatar, R.drawable.avatar);
            } else {
                avatar.setImageResource(R.drawable.avatar);
            }
            this.replyTime.setText(TimeAgoUtils.getTimeAgo(messageInfo.displayTime));
            this.replyQuote.setText(context.getString(R.string.me_line) + messageInfo.ctt.trim());
            this.replyContent.setText(messageInfo.reply.trim());
            if (imageLoader == null || null == messageInfo.url || messageInfo.url.size() == 0 || TextUtils.isEmpty(messageInfo.url.get(0))) {
                this.replyImage.setVisibility(View.GONE);
            } else {
                this.replyImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The base for all row holders. onBindViewHolder calls bind with the adapter position, and
     * each subclass looks up messages itself.
     */
    public abstract class MessageViewHolder extends RecyclerView.ViewHolder {
        abstract void bind(int position);

        public MessageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
