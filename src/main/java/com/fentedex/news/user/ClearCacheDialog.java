/*
 * Confirmation dialog whose confirm button runs the caller's ConfirmListener and then closes,
 * while cancel only closes. With a null listener, confirm just closes.
 */
package com.fentedex.news.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.transsnet.news.more.R;

public final class ClearCacheDialog extends AlertDialog implements View.OnClickListener {

    private TextView confirmView;
    private TextView cancelView;
    private ConfirmListener listener;

    public ClearCacheDialog(@NonNull Context context, ConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clear_cache);
        confirmView = findViewById(R.id.confirm);
        cancelView = findViewById(R.id.cancel);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss, but only confirm calls the listener. It calls it before dismiss,
        // so the callback runs while the dialog is still showing.
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Callback run from the confirm button's click handler, so it runs on the UI thread.
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}
