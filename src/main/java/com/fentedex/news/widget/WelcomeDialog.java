package com.fentedex.news.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.transsnet.news.more.R;

/**
 * Greets a user who has just signed in or signed up. A new user also sees the name taken from the
 * sign-in; closing the dialog closes the sign-in screen behind it.
 */
public class WelcomeDialog extends Dialog implements DialogInterface.OnDismissListener {

    public boolean isNewUser;
    public TextView nameView;
    private final Activity activity;

    public WelcomeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_welcome);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        nameView = findViewById(R.id.welcome_name);
        findViewById(R.id.welcome_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(this);
    }

    @Override
    public void show() {
        nameView.setVisibility(isNewUser && nameView.length() > 0 ? View.VISIBLE : View.GONE);
        super.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
