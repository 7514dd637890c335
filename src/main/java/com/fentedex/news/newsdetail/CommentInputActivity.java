/*
 * Full-screen input for posting a comment or a reply on a post. onCreate reads the post id and
 * reply target from the intent and wires up the editor, the emoji toggle and the send button.
 * Tapping send checks for login, non-blank text and connectivity, then Base64-encodes the text and
 * posts it with the intent's ids through the shared Retrofit service. The server's result code
 * decides between finishing with RESULT_OK and showing a toast. A busy state set by setSending
 * blocks resends and back navigation while a request is out.
 */
package com.fentedex.news.newsdetail;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.BaseActivity;
import com.fentedex.news.comment.ResizeRelativeLayout;
import com.fentedex.news.data.ReplyMatchPostsResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.service.AccountHandler;
import com.fentedex.news.util.KeyboardUtils;
import com.fentedex.news.util.LinkTextBuilder;
import com.fentedex.news.widget.emojicon.EmojiKeyboardToggle;
import com.fentedex.news.widget.emojicon.EmojiSelectLayout;
import com.fentedex.news.widget.emojicon.EmojiconEditText;
import com.netease.tech.plugin.utils.Tools;
import com.transsnet.news.more.R;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentInputActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    private EmojiSelectLayout emojiLayout;
    private ProgressBar progressBar;
    private EmojiKeyboardToggle emojiController;
    private EmojiconEditText inputEditText;
    private ImageView emojiIcon;
    private TextView countText;
    private TextView sendButton;
    private ResizeRelativeLayout rootLayout;
    /**
     * Created together with the instance, which triggers ApiFactory's static setup if this is its
     * first use.
     */
    private ApiService apiService = ApiFactory.createService(ApiService.class);
    /**
     * A single Toast is reused by showToast, so a new message replaces the visible one instead of
     * queuing behind it.
     */
    private Toast toast;
    private String postId;
    /**
     * The latest reply request. It is kept so a new send can cancel it, and its callbacks check
     * whether it was cancelled.
     */
    private Call<ReplyMatchPostsResponse> replyCall;
    private String replyToName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_input);
        postId = getIntent().getStringExtra("key_post_id");
        replyToName = getIntent().getStringExtra("to_reply_name");
        // Slide animation on opening; finish() plays the same pair when the screen closes.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        progressBar = findViewById(R.id.progress_bar);
        // Both branches make the indeterminate spinner white: a support tint wrap on pre-Lollipop
        // drawables, and a SRC_IN color filter otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
            Drawable wrapDrawable = DrawableCompat.wrap(indeterminateDrawable);
            DrawableCompat.setTint(wrapDrawable, Color.WHITE);
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        findViewById(R.id.blank_area).setOnClickListener(this);
        rootLayout = findViewById(R.id.root_layout);
        inputEditText = findViewById(R.id.input_comment);
        // Hard cap of 280 characters counted in UTF-16 units, so an emoji outside the basic plane
        // uses two of them.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(280)});
        inputEditText.addTextChangedListener(this);
        emojiLayout = findViewById(R.id.emoji_container);
        emojiIcon = findViewById(R.id.icon_emoji);
        emojiIcon.setTag(R.drawable.icon_emoji);
        countText = findViewById(R.id.input_count);
        sendButton = findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);
        // Pre-Lollipop has no emoji panel: the icon is hidden and disabled, the keyboard opens
        // straight away, and emojiController stays null. Newer versions hand the icon, layout and
        // editor to EmojiKeyboardToggle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            emojiIcon.setVisibility(View.GONE);
            emojiIcon.setEnabled(false);
            KeyboardUtils.showKeyboard(inputEditText);
        } else {
            emojiIcon.setVisibility(View.VISIBLE);
            emojiController = new EmojiKeyboardToggle(this, rootLayout,
                    emojiLayout, emojiIcon, inputEditText);
        }
        // When replying to someone, the hint names that person using the reply_to_prefix format
        // string.
        if (!TextUtils.isEmpty(replyToName)) {
            inputEditText.setHint(getString(R.string.reply_to_prefix, replyToName));
        }
    }

    /**
     * Switches the send button between idle and busy. Clearing its text leaves room for the
     * spinner, and disabling it blocks a second tap. onBackPressed treats a visible spinner as
     * busy.
     */
    final void setSending(boolean isSending) {
        if (isSending) {
            progressBar.setVisibility(View.VISIBLE);
            sendButton.setText("");
            sendButton.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            sendButton.setText(R.string.send);
            sendButton.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard so it is not left open after this screen is gone.
        KeyboardUtils.hideKeyboard(inputEditText);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_btn:
                // Sending requires a signed-in account; without one, the login flow is started and
                // nothing is sent.
                Account account = AccountHelper.getInstance().getAccount();
                if (account != null) {
                    if (account != null) {
                        String input = inputEditText.getText().toString();
                        // Whitespace-only input counts as empty, but the untrimmed text is what
                        // gets sent.
                        if (TextUtils.isEmpty(input.trim())) {
                            showToast(CommentInputActivity.this, getString(R.string.empty_comment));
                            return;
                        }
                        if (!Tools.isNetworkAvailable(CommentInputActivity.this)) {
                            showToast(CommentInputActivity.this, getString(R.string.network_error_hint));
                            return;
                        } else {
                            // Any earlier request is cancelled first; its callbacks then see
                            // isCanceled() and return without touching the UI.
                            if (replyCall != null) {
                                replyCall.cancel();
                            }
                            // The text is encoded from its platform-default-charset bytes.
                            // Base64.DEFAULT wraps lines and ends with a newline, so "hi" becomes
                            // "aGk=" followed by a line break.
                            byte[] encode = Base64.encode(input.getBytes(), Base64.DEFAULT);
                            String encodedComment = new String(encode);
                            setSending(true);
                            if (!TextUtils.isEmpty(postId)) {
                                // A post id containing NEWS logs the news engagement event; any
                                // other id logs the video event.
                                AnalyticsHelper.logEvent(postId
                                                .contains("NEWS") ?
                                                "act_positive_news" :
                                                "act_positive_video",
                                        "id",
                                        "comments");
                            }
                            // Ids from the intent are added only when non-empty, so a missing
                            // extra produces no key. product is always 3.
                            Map<String, String> postStateParams = new HashMap<String, String>();
                            putIfNotEmpty(postStateParams, "postId", postId);
                            putIfNotEmpty(postStateParams,
                                    "commentId", getIntent().getStringExtra("key_comment_id"));
                            putIfNotEmpty(postStateParams,
                                    "toUserId", getIntent().getStringExtra("to_user_id"));
                            putIfNotEmpty(postStateParams,
                                    "toCommentId", getIntent().getStringExtra(
                                            "key_to_comment_id"));
                            putIfNotEmpty(postStateParams,
                                    "text", encodedComment);
                            postStateParams.put("product", "3");
                            replyCall = apiService.circleReplyPosts(postStateParams);
                            replyCall.enqueue(new Callback<ReplyMatchPostsResponse>() {
                                @Override
                                public void onResponse(Call<ReplyMatchPostsResponse> call,
                                                       Response<ReplyMatchPostsResponse> response) {
                                    // After finish or cancellation the callback exits early and
                                    // leaves the busy state unchanged.
                                    if (isFinishing() || call.isCanceled()) {
                                        return;
                                    }
                                    setSending(false);
                                    // Non-2xx responses and null bodies only restore the button;
                                    // no toast is shown.
                                    if (response.isSuccessful()) {
                                        ReplyMatchPostsResponse resp = response.body();
                                        if (resp != null) {
                                            // Result 100 means success: a toast, RESULT_OK with
                                            // key_send_succeed set to true, then close. For
                                            // example, result 203 shows the failure text followed
                                            // by (203). Any other code shows resultDesc, or the
                                            // failure text when resultDesc is empty.
                                            if (resp.result == 100) {
                                                showToast(CommentInputActivity.this, getString(R.string.succeed_sent));
                                                Intent resultData = new Intent();
                                                resultData.putExtra("key_send_succeed", true);
                                                setResult(Activity.RESULT_OK, resultData);
                                                finish();
                                            } else {
                                                switch (resp.result) {
                                                    case 203:
                                                    case 204:
                                                        showToast(CommentInputActivity.this, getString(R.string.failed_send) + "(" + resp.result + ")");
                                                        break;
                                                    default:
                                                        String tips = TextUtils.isEmpty(resp.resultDesc) ?
                                                                getString(R.string.failed_send) : resp.resultDesc;
                                                        showToast(CommentInputActivity.this, tips);
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ReplyMatchPostsResponse> call, Throwable t) {
                                    // Network or conversion failure: the same early exit for
                                    // finishing or cancelled calls, then the button is restored
                                    // and the generic failure text is shown.
                                    if (isFinishing() || call.isCanceled()) {
                                        return;
                                    }
                                    setSending(false);
                                    showToast(CommentInputActivity.this, getString(R.string.failed_send));
                                }
                            });
                        }
                    } else {
                        inputEditText.getText().toString();
                    }

                } else {
                    AccountHelper.getInstance().login(this, new AccountHandler() {
                        @Override
                        public void handleAccount(Account account) {

                        }
                    });
                }
                break;
            // Tapping the blank area hides the keyboard and closes the screen without sending.
            case R.id.blank_area:
                KeyboardUtils.hideKeyboard(inputEditText);
                finish();
                break;
        }
    }

    /**
     * Skips null and empty values, so the request never carries an empty parameter.
     */
    private static void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        map.put(key, value);
    }

    /**
     * When the cached Toast exists, only its text is updated; the context from the first call
     * stays bound to it.
     */
    @SuppressLint("ShowToast")
    final void showToast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a send is in progress. Otherwise the first press closes an open
        // emoji panel, and only a later press leaves the screen.
        if (progressBar.isShown()) {
            return;
        } else {
            if (emojiLayout.isShown()) {
                emojiLayout.setVisibility(View.GONE);
            } else {
                KeyboardUtils.hideKeyboard(inputEditText);
                super.onBackPressed();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The counter stays blank up to 260 characters; above that it shows count/280 with the
        // count in red. Example: 265 characters display 265/280, with 265 in red.
        if (inputEditText != null && s != null) {
            int eachTextLength = s.toString().length();
            if (eachTextLength > 260) {
                LinkTextBuilder builder = new LinkTextBuilder("");
                String text = String.valueOf(eachTextLength);
                if (!TextUtils.isEmpty(text)) {
                    int start = builder.length();
                    builder.append(text);
                    builder.setSpan(new ForegroundColorSpan(Color.RED), start, builder.length()
                            , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                builder.append("/280");
                countText.setText(builder);
            } else {
                countText.setText("");
            }
            // Backstop for text over 280: truncates it and moves the cursor to the end. The
            // setText call re-enters this method with exactly 280 characters, which does not
            // truncate again.
            if (s.toString().length() > 280) {
                inputEditText.setText(s.toString().substring(0, 280));
                inputEditText.setSelection(280);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }
}
