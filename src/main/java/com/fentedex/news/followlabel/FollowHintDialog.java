/*
 * A confirmation dialog for following. It inflates its own layout in the constructor so the title,
 * confirm and cancel views can be reached before the dialog is shown. It installs that layout and
 * the click handling in onCreate. Both buttons only close the dialog.
 */
package com.fentedex.news.followlabel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.transsnet.news.more.R;

public final class FollowHintDialog extends AlertDialog implements View.OnClickListener {
    private View contentView;
    TextView cancelView;
    TextView confirmView;
    TextView titleView;

    public FollowHintDialog(@NonNull Context context) {
        super(context);
        // Inflated with a null parent because the dialog window takes this view as its whole
        // content in onCreate.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_follow_hint, null);
        // The title view is looked up with the title id from com.facebook.R, not from the app's R.
        this.titleView = this.contentView.findViewById(com.facebook.R.id.title);
        this.confirmView = this.contentView.findViewById(R.id.confirm);
        this.cancelView = this.contentView.findViewById(R.id.cancel);
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(this.contentView);
        this.confirmView.setOnClickListener(this);
        this.cancelView.setOnClickListener(this);
    }

    /**
     * Confirm and cancel both just dismiss; taps on any other view fall through the switch without
     * effect.
     */
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                this.dismiss();
                break;
            case R.id.confirm:
                this.dismiss();
        }

    }
}
