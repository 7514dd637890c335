/*
 * Shows the sign-in dialog: mobile sign-up and account login, plus Facebook, Google and Twitter
 * sign-in when the country code is "ng". Each provider flow ends in loginWithThirdParty, which
 * sends the provider credential to the server's third-party account check. On a complete success
 * reply it caches the provider profile and saves the account through AccountHelper. Provider
 * results come back through onActivityResult, which routes each request code to the matching SDK
 * or handler. Closing or cancelling the dialog finishes the host activity.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.constraint.Group;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.auth.AccountAuthActivity;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.AnalyticsTracker;
import com.fentedex.news.util.JsonUtils;
import com.fentedex.news.util.ToastUtils;
import com.fentedex.news.widget.ProgressButtonStroke;
import com.fentedex.news.widget.WelcomeDialog;
import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.transsnet.news.more.R;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LoginDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set only in initViews, and then used by onActivityResult to hand Facebook results to the
     * registered FacebookLoginCallback.
     */
    CallbackManager callbackManager;

    /**
     * The Facebook SDK's login request code, compared in onActivityResult to pick out Facebook
     * results.
     */
    public static final int loginRequestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    @Override
    void initViews(Dialog dialog) {
        dialog.setContentView(R.layout.fragment_login);
        dialog.findViewById(R.id.close).setOnClickListener(this);
        dialog.findViewById(R.id.img_login_facebook).setOnClickListener(this);
        // The callback is registered when the views are built, before any click can start a
        // Facebook login, so the first result already has a receiver.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
        dialog.findViewById(R.id.img_login_google).setOnClickListener(this);
        dialog.findViewById(R.id.img_login_twitter).setOnClickListener(this);
        ProgressButtonStroke mBtnMobileSignUp = dialog.findViewById(R.id.join_number_btn);
        mBtnMobileSignUp.setText(R.string.join_with_mobile_number);
        mBtnMobileSignUp.setOnClickListener(this);
        dialog.findViewById(R.id.login_in_btn).setOnClickListener(this);
        dialog.findViewById(R.id.have_account).setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(true);

        Group group = dialog.findViewById(R.id.group);
        TextView orTV = dialog.findViewById(R.id.or);
        // Every country other than "ng" hides the provider group. The "or" label becomes INVISIBLE
        // rather than GONE, so it still takes its space in the layout.
        if ("ng".equals(CountryUtils.getCountryCode())) {
            // 显示第三方登录
            group.setVisibility(View.VISIBLE);
            orTV.setVisibility(View.VISIBLE);
        } else {
            group.setVisibility(View.GONE);
            orTV.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Canceling, including a touch outside the dialog, closes the whole host activity unless
        // it is already finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * openId holds the provider credential: the Facebook access token, the Google ID token or the
     * Twitter auth token. token is the Twitter secret, or null for the other two providers.
     */
    void loginWithThirdParty(final String platform, final String openId, final String token) {
        // Only a non-empty credential updates tokenHash, using String.hashCode, so a null or empty
        // one keeps the previous hash.
        if (!TextUtils.isEmpty(openId)) {
            AccountHelper.getInstance().thirdPartyInfo.tokenHash = openId.hashCode();
        }

        ApiService apiService = ApiFactory.createService(ApiService.class);
        Call<BaseResponse<JsonObject>> call = apiService.checkThirdAccount(platform, openId, token);
        call.enqueue(new Callback<BaseResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                Activity activity = getActivity();
                // A reply that arrives after the activity began finishing or the dialog was
                // detached is dropped entirely, with no toast or alert.
                if (activity != null && !activity.isFinishing() && !LoginDialog.this.isDetached()) {
                    final BaseResponse<JsonObject> baseResponse = response.body();
                    // A non-2xx status or an empty body skips the switch and falls through to the
                    // connectivity alert below.
                    if (response.isSuccessful() && baseResponse != null) {
                        switch (baseResponse.bizCode) {
                            case 10000:
                                if (baseResponse.data != null) {
                                    final String accessToken = JsonUtils.getString(baseResponse.data, "accessToken");
                                    final String refreshToken = JsonUtils.getString(baseResponse.data, "refreshToken");
                                    final String userId = JsonUtils.getString(baseResponse.data, "userId");
                                    final String name = JsonUtils.getString(baseResponse.data, "name");
                                    String avatarUrl = JsonUtils.getString(baseResponse.data, "avatarUrl");
                                    // All three of accessToken, refreshToken and userId must be
                                    // non-empty. If any is missing, or data is null, case 10000
                                    // breaks and ends at the connectivity alert.
                                    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)
                                            && !TextUtils.isEmpty(userId)) {
                                        AnalyticsTracker.trackEmpty();
                                        // 缓存第三方登陆成功信息
                                        AccountHelper.getInstance().thirdPartyInfo.provider = platform;
                                        // Only non-null server values overwrite the name and
                                        // avatar, so a profile cached earlier from Google or
                                        // Facebook survives a reply that lacks them.
                                        if (name != null) {
                                            AccountHelper.getInstance().thirdPartyInfo.displayName = name;
                                        }

                                        if (avatarUrl != null) {
                                            AccountHelper.getInstance().thirdPartyInfo.avatarUrl = avatarUrl;
                                        }
                                        AccountHelper.getInstance().thirdPartyInfo.saveToPreferences();

                                        // The cast requires the host activity to be an
                                        // AccountAuthActivity, otherwise a ClassCastException is
                                        // thrown here.
                                        AccountHelper.getInstance()
                                                .saveAccount((AccountAuthActivity) getActivity(), platform, accessToken,
                                                        refreshToken,
                                                        userId, true, new AccountHelper.LoginCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        // An account with an empty nickname is treated as
                                                        // new: a WelcomeDialog shows the server's name
                                                        // instead of the activity finishing.
                                                        if (AccountHelper.getInstance().accountInfo != null
                                                                && TextUtils.isEmpty(AccountHelper.getInstance().accountInfo.nickname)) {
                                                            WelcomeDialog welcomeDialog = new WelcomeDialog(getActivity());
                                                            welcomeDialog.isNewUser = true;
                                                            welcomeDialog.nameView.setText(name);
                                                            welcomeDialog.show();
                                                        } else {
                                                            if (getActivity() != null) {
                                                                getActivity().finish();
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure() {
                                                        if (getActivity() != null) {
                                                            getActivity().finish();
                                                        }
                                                    }
                                                });
                                        ToastUtils.showToastResource(R.string.third_login_successful);
                                        // Returning here skips the connectivity alert that the
                                        // break paths reach.
                                        return;
                                    }
                                }
                                break;
                            case 11608:
                                // registration required; nothing more to do when a token came back
                                if (baseResponse.data != null
                                        && !TextUtils.isEmpty(JsonUtils.getString(baseResponse.data, "token"))) {
                                    // If data or its token is missing, the break below leads to
                                    // the connectivity alert.
                                    return;
                                }
                                break;
                            case 11607:
                                // The platform name is formatted into the message. getActivity()
                                // was checked non-null at the top of onResponse.
                                ToastUtils.showToast(getActivity().getString(R.string.thirdpart_error, platform));
                                return;
                            default:
                                // Any bizCode not handled above, such as an error code, gets the
                                // generic failure toast.
                                ToastUtils.showToastResource(R.string.login_failed);
                                return;
                        }
                    }
                    // Reached for a failed HTTP status, a null body, case 10000 missing data or
                    // fields, or case 11608 without a token. The alert can only be closed with its
                    // OK button, since outside touches are disabled.
                    if (getActivity() != null) {
                        Dialog dialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.no_connectivity)
                                .setPositiveButton(R.string.ok, null).create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                // A transport failure only shows a toast; unlike onResponse it does not check
                // whether the activity is still alive.
                ToastUtils.showToastResource(R.string.login_failed);
            }
        });
    }

    /**
     * Created on the first Twitter click. onActivityResult forwards request code 140 only while
     * this is non-null.
     */
    TwitterAuthClient twitterAuthClient;

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.join_number_btn:
                // Mobile sign-up and the two login buttons below call the same signUp, differing
                // only in the boolean flag.
                AccountHelper.getInstance().signUp(getActivity(), true);
                break;
            case R.id.img_login_facebook:
                // Logging out first clears any current Facebook access token before a new login is
                // requested. The result returns under loginRequestCode and goes through
                // callbackManager.
                LoginManager.getInstance().logOut();
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
                break;
            case R.id.img_login_google: {
                // The server client id comes from default_web_client_id.
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();
                // An ID token is requested because the result handler sends account.getIdToken()
                // as the openId. The result returns under request code 9001.
                Intent signInIntent = GoogleSignIn.getClient(getActivity(), options).getSignInIntent();
                startActivityForResult(signInIntent, 9001);
                break;
            }
            case R.id.img_login_twitter: {
                if (twitterAuthClient == null) {
                    twitterAuthClient = new TwitterAuthClient();
                }

                // A missing activity throws. A finishing activity just returns, and no login
                // starts. The result arrives under request code 140.
                twitterAuthClient.authorize(getActivity(), new TwitterLoginCallback(this));
                break;
            }
            case R.id.login_in_btn:
            case R.id.have_account:
                AccountHelper.getInstance().signUp(getActivity(), false);
                break;

            case R.id.close:
                // Closing ends the host activity directly, the same outcome as canceling the
                // dialog.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 140) { // twitter oauth authorize
            if (twitterAuthClient != null) {
                twitterAuthClient.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 9001) { // google sign
            // A missing or unsuccessful result becomes a failed task. getResult then throws, and
            // the catch shows the Google error toast.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // The Google name and photo URL are cached and saved before the server check
                // starts, so they persist even if that check fails. A null photo stores a null
                // avatarUrl.
                AccountHelper.getInstance().thirdPartyInfo.displayName = account.getDisplayName();
                AccountHelper.getInstance().thirdPartyInfo.avatarUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
                AccountHelper.getInstance().thirdPartyInfo.saveToPreferences();
                // The ID token doubles as the openId, so tokenHash is derived from it.
                loginWithThirdParty("google", account.getIdToken(), null);
            } catch (ApiException e) {
                ToastUtils.showToast(getActivity().getString(R.string.thirdpart_error, "google"));
            }
        } else if (requestCode == loginRequestCode) {
            // This depends on initViews having set callbackManager; it dispatches to the
            // FacebookLoginCallback registered there.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
