/*
 * Hosts an account-authenticator flow: onCreate takes the AccountAuthenticatorResponse from the
 * launching intent, and finish answers it with either the result bundle or a cancellation. The UI
 * language comes from CountryUtils.getLanguage. It is applied in attachBaseContext on API 24 and
 * up, before onCreate runs. onCreate applies it again to both this activity and the application
 * context. Lifecycle events are reported to the monitoring agent through TraceMachine and
 * ApplicationStateMonitor.
 */
package com.fentedex.news.auth;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.locale.LocaleHelper;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;

import java.util.Locale;

@Instrumented
public class AccountAuthActivity extends AppCompatActivity {

    private AccountAuthenticatorResponse authenticatorResponse = null;
    /**
     * Bundle handed to the authenticator response in finish; nothing in this class sets it, so
     * while it stays null, finishing reports a cancellation.
     */
    Bundle result = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceMachine.enterMethod(this.getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (authenticatorResponse != null) {
            // Tells the AccountManager caller that the request is still being worked on, since
            // this activity answers it later from finish.
            authenticatorResponse.onRequestContinued();
        }
        LocaleHelper.getInstance();
        Locale locale = LocaleHelper.parseLocale(CountryUtils.getLanguage());
        // Arabic is the only language that mirrors the window: a parsed locale "ar" gives
        // LAYOUT_DIRECTION_RTL, and any other language gives LTR.
        int layoutDirection = "ar".equals(locale.getLanguage()) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
        getWindow().getDecorView().setLayoutDirection(layoutDirection);
        LocaleHelper.updateLocale(this, locale);
        LocaleHelper.updateLocale(this.getApplicationContext(), locale);
        TraceMachine.exitMethod();
    }

    @Override
    public void finish() {
        if (authenticatorResponse != null) {
            // send the result bundle back if set, otherwise send an error.
            if (result != null) {
                authenticatorResponse.onResult(result);
            } else {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared so that a second call to finish does not answer the same request twice.
            authenticatorResponse = null;
        }
        super.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleHelper.getInstance();
            String language = CountryUtils.getLanguage();
            Configuration config = newBase.getResources().getConfiguration();
            // Builds a context whose configuration carries the chosen locale, so resources loaded
            // from the very start of the activity resolve in that language; below API 24 the base
            // context is passed through unchanged.
            config.setLocale(LocaleHelper.parseLocale(language));
            config.setLocales(new LocaleList(Locale.forLanguageTag(language)));
            super.attachBaseContext(newBase.createConfigurationContext(config));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V", null, this);
    }
}
