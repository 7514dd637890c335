/*
 * Hosts the login dialog as a fragment tagged "LoginDialogFragment", forwards selected activity
 * results to it and closes without a transition animation.
 */
package com.fentedex.news.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fentedex.news.auth.account.LoginDialog;

public class LoginActivity extends AccountAuthActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transaction is posted to this thread's queue, so it runs after onCreate returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final FragmentManager fragmentManager = getSupportFragmentManager();
                final FragmentTransaction ft = fragmentManager.beginTransaction();
                Fragment fragment = fragmentManager.findFragmentByTag("LoginDialogFragment");
                // Checking the tag first keeps a restored dialog from being added twice; an
                // existing one is only shown.
                if (fragment == null) {
                    ft.add(new LoginDialog(), "LoginDialogFragment");
                } else {
                    ft.show(fragment);
                }
                // Allowing state loss avoids an exception when state is already saved, though this
                // transaction may then be lost.
                ft.commitAllowingStateLoss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 140 and 9001 reach the dialog; other results stop at the base class.
        if (requestCode == 140 || requestCode == 9001) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("LoginDialogFragment");
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

}
