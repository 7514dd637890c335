/*
 * Entry activity for account screens: when setup is incomplete it relaunches through
 * SplashActivity, otherwise it adds one fragment chosen from intent extras to the content view,
 * hides the keyboard on pause and slides out downward on finish.
 */
package com.fentedex.news.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fentedex.news.App;
import com.fentedex.news.activity.SplashActivity;
import com.fentedex.news.auth.account.EnterPasswordFragment;
import com.fentedex.news.auth.account.OldPasswordFragment;
import com.fentedex.news.auth.account.PhoneInputFragment;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.util.KeyboardUtils;
import com.transsnet.news.more.R;

public class AuthActivity extends AccountAuthActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Exceptions from the base onCreate are swallowed so the checks below still run.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception ignored) {
        }
        // Without app initialization, or with country code "none", the activity closes and starts
        // SplashActivity as a new task instead.
        if (!App.instance.initialized || "none".equals(CountryUtils.getCountryCode())) {
            finish();
            startActivity(new Intent(this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }

        // On recreation the fragment manager restores the earlier fragment, so adding another
        // would stack a duplicate.
        if (null != savedInstanceState) {
            return;
        }
        // The change-password extra takes precedence over sign-up; with neither, the password
        // screen opens with the last account as its "mobile" argument.
        if (getIntent().getBooleanExtra("KEY_IS_CHANGE_PASSWORD", false)) {
            addFragment(new OldPasswordFragment());
            return;
        }
        if (getIntent().getBooleanExtra("KEY_IS_SIGN_UP", false)) {
            addFragment(new PhoneInputFragment());
            return;
        }
        Fragment fragment = new EnterPasswordFragment();
        Bundle args = new Bundle();
        args.putString("mobile", AccountHelper.getInstance().lastAccount);
        fragment.setArguments(args);
        addFragment(fragment);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(findViewById(android.R.id.content));
    }

    private void addFragment(final Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
    }
}
