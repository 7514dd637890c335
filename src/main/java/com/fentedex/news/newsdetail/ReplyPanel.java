/*
 * Compact block showing up to two replies, each with an avatar, nickname and text, plus a
 * view-replies line when the total is larger. bindComments always fills the first row, and shows
 * or hides the second row and the count based on the list size and the total. loadAvatar fetches
 * each avatar through an ImageLoader obtained from ServiceLocator.
 */
package com.fentedex.news.newsdetail;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.data.Comment;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util.CountFormatter;
import com.fentedex.news.util.LinkTextBuilder;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.widget.CircleImageView;
import com.transsnet.news.more.R;

import java.util.List;

public class ReplyPanel extends ConstraintLayout {
    private CircleImageView avatar1;
    private CircleImageView avatar2;
    private View content1Container, content2Container;
    private TextView nickName1, nickName2;
    private TextView content1, content2;
    private TextView replyCount;

    public ReplyPanel(Context context) {
        this(context, null);
    }

    public ReplyPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and caches the child views that bindComments fills.
     */
    public ReplyPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.panel_reply_item, this);
        avatar1 = findViewById(R.id.reply_img_1);
        avatar2 = findViewById(R.id.reply_img_2);
        content1Container = findViewById(R.id.reply_content_1_container);
        content2Container = findViewById(R.id.reply_content_2_container);
        nickName1 = findViewById(R.id.nick_name_1);
        nickName2 = findViewById(R.id.nick_name_2);
        content1 = findViewById(R.id.reply_content_1);
        content2 = findViewById(R.id.reply_content_2);
        replyCount = findViewById(R.id.reply_count);
    }


    /**
     * The list must hold at least one comment, because element 0 is read without a check. A
     * nickname is written only when non-empty, so an empty name leaves the view's previous text.
     */
    public final void bindComments(List<Comment> comments, int replyTotal) {
        LinkTextBuilder builder = new LinkTextBuilder("");
        Comment firstComment = comments.get(0);
        if (!TextUtils.isEmpty(firstComment.replyerNickName)) {
            nickName1.setText(firstComment.replyerNickName);
        }
        if (!TextUtils.isEmpty(firstComment.toNickName)) {
            // A reply aimed at someone starts with the to_nickname_prefix string naming that
            // person.
            builder.append(getContext().getString(R.string.to_nickname_prefix, firstComment.toNickName));
        }
        // U+202B is the Unicode right-to-left embedding mark. It is placed between the prefix and
        // the text so the text that follows is laid out as an embedded right-to-left run.
        builder.append("\u202B");
        builder.append(firstComment.text);
        content1.setText(builder);
        loadAvatar(getContext(), firstComment, avatar1);
        if (comments.size() >= 2) {
            // The builder is reused for the second row, so it is cleared first.
            builder.clear();
            Comment secondComment = comments.get(1);
            if (!TextUtils.isEmpty(secondComment.replyerNickName)) {
                nickName2.setText(secondComment.replyerNickName);
            }
            if (!TextUtils.isEmpty(secondComment.toNickName)) {
                builder.append(getContext().getString(R.string.to_nickname_prefix, secondComment.toNickName));
            }
            builder.append("\u202B");
            builder.append(secondComment.text);
            content2.setText(builder);
            content2Container.setVisibility(VISIBLE);
            avatar2.setVisibility(VISIBLE);
            loadAvatar(getContext(), secondComment, avatar2);
            // The count appears only when there are more replies than the two shown. Example:
            // replyTotal 5 shows the view-replies text with CountFormatter's form of 5, while 2
            // hides it.
            if (replyTotal > 2) {
                replyCount.setText(getContext().getString(R.string.view_replies_prefix,
                        CountFormatter.formatCount(replyTotal)));
                replyCount.setVisibility(VISIBLE);
            } else {
                replyCount.setVisibility(GONE);
            }
        } else {
            // A single reply hides the whole second row and the count.
            content2Container.setVisibility(GONE);
            avatar2.setVisibility(GONE);
            replyCount.setVisibility(GONE);
        }
    }

    /**
     * Falls back to the default avatar drawable when no ImageLoader is registered or the URL is
     * empty. Otherwise the loader receives the default avatar for both of its drawable arguments.
     */
    private static void loadAvatar(Context context, Comment comment, CircleImageView avatar) {
        ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
        if (imageLoader == null ||
                TextUtils.isEmpty(comment.replyerAvatarUrl)) {
            avatar.setImageDrawable(AppCompatResources.getDrawable(
                    context.getApplicationContext(),
                    R.drawable.ic_avatar_default));
            return;
        }
        imageLoader.loadImage(context, comment.replyerAvatarUrl, avatar, R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
    }
}
