/*
 * Two-button confirmation dialog built from a custom layout. Views are inflated in the constructor
 * so the title and confirm text can be set before showing. onCreate, which runs on first show,
 * installs the layout and the click handlers.
 */
package com.fentedex.news.newsdetail;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.transsnet.news.more.R;

public final class ReaderSwitchDialog extends AlertDialog implements View.OnClickListener {
    private View root;
    public TextView titleView;
    public TextView confirmView;
    private TextView cancelView;

    public ReaderSwitchDialog(@NonNull Context context) {
        super(context);
        root = LayoutInflater.from(context).inflate(R.layout.dialog_reader_switch, null);
        titleView = root.findViewById(R.id.title);
        confirmView = root.findViewById(R.id.confirm);
        cancelView = root.findViewById(R.id.cancel);
    }

    /**
     * Takes a String, so it overloads the dialog's own setTitle(CharSequence) rather than
     * replacing it; that method would not touch this view.
     */
    public final void setTitle(String title) {
        titleView.setText(title);
    }

    public final void setConfirmText(String title) {
        confirmView.setText(title);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(root);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // Either button notifies the listener if one is set and then dismisses the dialog, so with
        // a null listener the dialog just closes.
        switch (v.getId()){
            case R.id.cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
        }

    }

    public interface Callback2 {
        void onConfirm();
        void onCancel();
    }

    /**
     * Public and optional; assign it before the user can click.
     */
    public Callback2 listener;
}
