/*
 * Shows a centered dialog on a transparent background, with a hint line and a single button; the
 * caller supplies both texts. The button only dismisses the dialog. newInstance puts the two
 * strings into the fragment arguments, onCreate reads them back along with the host activity, and
 * onCreateDialog builds the views from them, so the texts survive when the fragment is re-created.
 * onCreate, onStart and onStop also report to the monitoring agent's tracing and lifecycle hooks.
 */
package com.fentedex.news.fcm;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.transsnet.news.more.R;

@Instrumented
public final class CheckReplyDialog extends DialogFragment {

    private String hintText;
    private String clickText;
    private Activity host;

    /**
     * Create the dialog through this factory rather than the constructor, because onCreate only
     * reads the texts from the arguments, under hint_text and click_text.
     */
    public static CheckReplyDialog newInstance(String hintText, String clickText) {
        CheckReplyDialog dialog = new CheckReplyDialog();
        Bundle bundle = new Bundle();
        bundle.putString("hint_text", hintText);
        bundle.putString("click_text", clickText);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // enterMethod and exitMethod bracket the body for the tracing agent, so any code added
        // between them is counted inside the traced span.
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        // The fragment lifecycle runs onCreate before onCreateDialog, so host is already set when
        // the dialog is built on it.
        host = getActivity();
        // Without arguments, both texts stay null and the dialog shows no caller text.
        if (getArguments() != null) {
            hintText = getArguments().getString("hint_text");
            clickText = getArguments().getString("click_text");
        }
        TraceMachine.exitMethod();

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(host, R.style.check_reply_dialog);
        dialog.setContentView(R.layout.fragment_check_reply_dialog);

        final Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background removes the default dialog backdrop, so only the
            // inflated layout is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        TextView hintView = dialog.findViewById(R.id.tv_check_hint);
        hintView.setText(hintText);
        TextView clickView = dialog.findViewById(R.id.tv_ok);
        clickView.setText(clickText);
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V", null, this );
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V", null, this );
    }

}
