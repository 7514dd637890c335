/*
 * Bottom-anchored dialog for entering a comment. onCreateDialog builds a full-width, wrap-height
 * window with a dimmed background and wires the back button, the send button and a text watcher.
 * When the dialog shows, ShowFocusListener focuses the edit text and ShowKeyboardTask raises the
 * keyboard. Send passes the trimmed text to the submit listener set by the creator, which decides
 * what happens next, including any dismissal. The keyboard is hidden again on pause and on
 * dismiss.
 */
package com.fentedex.news.detailmore;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.util.KeyboardUtils;
import com.fentedex.news.widget.ProgressButton;
import com.fentedex.news.widget.ToastUtils;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.transsnet.news.more.R;

/**
 * 评论对话框
 */

@Instrumented
public final class CommentDialog extends DialogFragment implements TextWatcher,
        View.OnClickListener {

    BackClearEditText editText;
    TextView countText;
    ProgressButton sendButton;
    ImageView backButton;
    ConstraintLayout containerLayout;

    View anchorView;
    ActionCallback callback;

    CommentSubmitListener listener;

    /**
     * Creates the dialog with an empty arguments bundle; the caller assigns the listener and
     * callback fields afterwards.
     */
    public static CommentDialog newInstance() {
        Bundle args = new Bundle();
        CommentDialog fragment = new CommentDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.comment_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        @SuppressLint("InflateParams")
        View view = View.inflate(getActivity(), R.layout.dialog_comment_other, null);
        dialog.setContentView(view);

        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Bottom gravity, MATCH_PARENT width and WRAP_CONTENT height place the dialog as a
        // full-width strip at the bottom of the screen; zeroing the decor view padding lets the
        // strip reach both side edges.
        window.setGravity(Gravity.BOTTOM);

        window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        containerLayout = view.findViewById(android.support.design.R.id.container);
        backButton = view.findViewById(R.id.more_back);
        editText = view.findViewById(R.id.more_edit);
        countText = view.findViewById(R.id.edit_cnt);
        sendButton = view.findViewById(R.id.more_send);
        anchorView = view.findViewById(R.id.anchor);

        // Focus and keyboard are requested only once the dialog is actually shown, not here while
        // the view is still being built.
        dialog.setOnShowListener(new ShowFocusListener(this));
        editText.addTextChangedListener(this);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // The back-click listener has an empty body, so a back click on the edit text triggers
        // nothing extra here.
        editText.setBackClickListener(() -> {});
        sendButton.setEnabled(true);
        sendButton.setLoadingText("");
        sendButton.setText(getString(R.string.send));
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The keyboard is hidden before the base class handles the dismissal.
        KeyboardUtils.hideKeyboard(editText);
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The trace enter and exit calls wrap super.onCreate, so the monitoring agent's trace
        // covers the base onCreate.
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        TraceMachine.exitMethod();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.more_back:
                dismiss();
                break;
            case R.id.more_send:
                // Content is trimmed first, so whitespace-only input counts as empty: "   " shows
                // the empty-comment toast and never reaches the listener. The dialog does not
                // dismiss itself on send; any dismissal is up to the listener.
                String content = editText.getText().toString().trim();
                if (content.length() == 0) {
                    if (getActivity() != null) {
                       ToastUtils.makeToast(getActivity(),
                            sendButton.getResources().getString(R.string.empty_comment)).show();
                    }
                } else if (listener != null && !TextUtils.isEmpty(content)) {
                    listener.onSubmit(content);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The task is posted to the edit text's message queue, so hiding runs on a later pass of
        // the main thread rather than inside onPause.
        editText.post(new HideKeyboardTask(this));
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        int length = s.length();
        sendButton.setEnabled(length >= 0);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // The counter stays hidden up to 260 characters and appears from 261 as "count/280"; for
        // example, 270 gives "270/280". At exactly 280, the span over characters 0 to 3 turns the
        // count "280" red in "280/280". Counts above 280, such as 290, show without red.
        int length = s.length();
        if (length > 260) {
            countText.setVisibility(View.VISIBLE);
            String msg = s.length()+"/280";
            if (s.length() == 280) {
                SpannableString ss = new SpannableString(msg);
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.lightish_red));
                ss.setSpan(span, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                countText.setText(ss);
            } else {
                countText.setText(msg);
            }
        } else {
            countText.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the trimmed, non-empty comment text when send is pressed.
     */
    interface CommentSubmitListener {

        void onSubmit(String content);

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onStop report to the monitoring agent's ApplicationStateMonitor under this
        // class name, after the base lifecycle call.
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);

    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);

    }
}
