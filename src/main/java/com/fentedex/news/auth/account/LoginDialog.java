package com.fentedex.news.auth.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.constraint.Group;
import android.support.v4.app.FragmentActivity;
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
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.r;
import com.google.gson.JsonObject;
import com.transsnet.news.more.R;
import com.twitter.sdk.android.core.internal.scribe.y;
import com.twitter.sdk.android.core.m;
import com.twitter.sdk.android.core.p;
import com.twitter.sdk.android.core.q;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login choices: mobile sign-up, account login, and Facebook, Google or Twitter login. Third-party
 * results come back through onActivityResult and end in loginWithThirdParty. Cancelling the dialog
 * finishes the host activity.
 */
public final class LoginDialog extends BaseDialog implements View.OnClickListener {

    CallbackManager callbackManager;

    /**
     * Request code that Facebook login results arrive with. onActivityResult sends it to
     * callbackManager, so it must differ from 140 (Twitter) and 9001 (Google).
     */
    public static final int loginRequestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    @Override
    void initViews(Dialog dialog) {
        dialog.setContentView(R.layout.fragment_login);
        dialog.findViewById(R.id.close).setOnClickListener(this);
        dialog.findViewById(R.id.img_login_facebook).setOnClickListener(this);
        // The manager must exist before a Facebook result arrives, because onActivityResult
        // forwards to it directly.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
        dialog.findViewById(R.id.img_login_google).setOnClickListener(this);
        dialog.findViewById(R.id.img_login_twitter).setOnClickListener(this);
        ProgressButtonStroke mBtnMobileSignUp = (ProgressButtonStroke) dialog.findViewById(R.id.join_number_btn);
        mBtnMobileSignUp.setText(R.string.join_with_mobile_number);
        mBtnMobileSignUp.setOnClickListener(this);
        dialog.findViewById(R.id.login_in_btn).setOnClickListener(this);
        dialog.findViewById(R.id.have_account).setOnClickListener(this);
        // A touch outside cancels the dialog, and onCancel then closes the whole activity.
        dialog.setCanceledOnTouchOutside(true);

        Group group = (Group) dialog.findViewById(R.id.group);
        TextView orTV = (TextView) dialog.findViewById(R.id.or);
        // Third-party buttons show only for country code "ng". Otherwise the "or" label is
        // INVISIBLE rather than GONE, so it still keeps its space in the layout.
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
        // Cancelling closes the host activity too. The finishing check avoids a second finish().
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    /**
     * Asks the server whether this third-party account is known. platform is "facebook", "google"
     * or "twitter". token is null for Facebook and Google. Results: 10000 logs in; 11608 with a
     * token returns quietly; 11607 shows a platform error; any other code shows a failed toast.
     * Other outcomes end in the no-connectivity dialog.
     */
    void loginWithThirdParty(final String platform, final String openId, final String token) {
        // Stores only the hash of openId. A null or empty openId leaves the previous id in place.
        if (!TextUtils.isEmpty(openId)) {
            AccountHelper.getInstance().thirdPartyInfo.tokenHash = openId.hashCode();
        }

        ApiService apiService = ApiFactory.createService(ApiService.class);
        Call<BaseResponse<JsonObject>> call = apiService.checkThirdAccount(platform, openId, token);
        call.enqueue(new Callback<BaseResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                Activity activity = getActivity();
                // The reply can arrive after the dialog or activity is gone. In that case no UI is
                // touched at all.
                if (activity != null && !activity.isFinishing() && !LoginDialog.this.isDetached()) {
                    final BaseResponse<JsonObject> baseResponse = response.body();
                    if (response.isSuccessful() && baseResponse != null) {
                        switch (baseResponse.bizCode) {
                            case 10000:
                                if (baseResponse.data != null) {
                                    final String accessToken = JsonUtils.getString(baseResponse.data, "accessToken");
                                    final String refreshToken = JsonUtils.getString(baseResponse.data, "refreshToken");
                                    final String userId = JsonUtils.getString(baseResponse.data, "userId");
                                    final String name = JsonUtils.getString(baseResponse.data, "name");
                                    String avatarUrl = JsonUtils.getString(baseResponse.data, "avatarUrl");
                                    // All three values are required. If any is empty, the code
                                    // breaks out to the no-connectivity dialog.
                                    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)
                                            && !TextUtils.isEmpty(userId)) {
                                        AnalyticsTracker.trackEmpty();
                                        // 缓存第三方登陆成功信息
                                        AccountHelper.getInstance().thirdPartyInfo.provider = platform;
                                        // A null name or avatar keeps the value cached earlier
                                        // from the Facebook profile or Google account.
                                        if (name != null) {
                                            AccountHelper.getInstance().thirdPartyInfo.displayName = name;
                                        }

                                        if (avatarUrl != null) {
                                            AccountHelper.getInstance().thirdPartyInfo.avatarUrl = avatarUrl;
                                        }
                                        AccountHelper.getInstance().thirdPartyInfo.saveToPreferences();

                                        // The host activity must be an AccountAuthActivity, or
                                        // this cast fails.
                                        AccountHelper.getInstance()
                                                .saveAccount((AccountAuthActivity) getActivity(), platform, accessToken,
                                                        refreshToken,
                                                        userId, true, new AccountHelper.LoginCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        // An empty nickname counts as a new user, who gets
                                                        // the welcome dialog instead of the activity
                                                        // closing.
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
                                        // The toast appears when saveAccount is called, before its
                                        // callback reports success or failure.
                                        ToastUtils.showToastResource(R.string.third_login_successful);
                                        return;
                                    }
                                }
                                break;
                            case 11608:
                                // registration required; nothing more to do when a token came back
                                if (baseResponse.data != null
                                        && !TextUtils.isEmpty(JsonUtils.getString(baseResponse.data, "token"))) {
                                    return;
                                }
                                break;
                            case 11607:
                                // getActivity() was already checked non-null at the top of this
                                // callback.
                                ToastUtils.showToast(getActivity().getString(R.string.thirdpart_error, platform));
                                return;
                            default:
                                ToastUtils.showToastResource(R.string.login_failed);
                                return;
                        }
                    }
                    // Reached for a non-2xx reply, a null body, a 10000 reply missing fields, or
                    // an 11608 reply without a token.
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
                // A transport failure only toasts. Nothing is shown on the activity.
                ToastUtils.showToastResource(R.string.login_failed);
            }
        });
    }

    /**
     * Created on the first Twitter tap and then reused, so the result for request 140 finds the
     * same pending handler.
     */
    com.twitter.sdk.android.core.identity.h twitterAuthClient;

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.join_number_btn:
                AccountHelper.getInstance().signUp(getActivity(), true);
                break;
            case R.id.img_login_facebook:
                // Logging out first clears any earlier Facebook session before the new login
                // starts.
                LoginManager.getInstance().logOut();
                // Passing this fragment makes the result arrive in its own onActivityResult under
                // loginRequestCode.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
                break;
            case R.id.img_login_google: {
                GoogleSignInOptions.a_2 builder = new GoogleSignInOptions.a_2(GoogleSignInOptions.f);
                String serverClientId = getString(R.string.default_web_client_id);
                builder.b = true;
                // The server client id comes from default_web_client_id. The check rejects a
                // builder that already holds a different id.
                r.a(serverClientId);
                r.b(builder.c == null || builder.c.equals(serverClientId), "two different server client ids provided");
                builder.c = serverClientId;
                builder.a.add(GoogleSignInOptions.b);
                GoogleSignInOptions options = builder.b();
                com.google.android.gms.auth.api.signin.b_2 signInClient =
                        new com.google.android.gms.auth.api.signin.b_2(getActivity(), r.a(options));
                Context context = signInClient.a;
                Intent signInIntent;
                switch (com.google.android.gms.auth.api.signin.h.a[signInClient.a() - 1]) {
                    case 1:
                        signInIntent = com.google.android.gms.auth.api.signin.internal.i.b(context, signInClient.c);
                        break;
                    case 2:
                        signInIntent = com.google.android.gms.auth.api.signin.internal.i.a(context, signInClient.c);
                        break;
                    default:
                        signInIntent = com.google.android.gms.auth.api.signin.internal.i.c(context, signInClient.c);
                        break;
                }
                // 9001 is the code onActivityResult matches for Google sign-in.
                startActivityForResult(signInIntent, 9001);
                break;
            }
            case R.id.img_login_twitter: {
                if (twitterAuthClient == null) {
                    twitterAuthClient = new com.twitter.sdk.android.core.identity.h();
                }

                FragmentActivity activity = getActivity();
                TwitterLoginCallback callback = new TwitterLoginCallback(this);
                // A missing activity throws. A finishing activity just returns, and no login
                // starts.
                if (activity == null) {
                    throw new IllegalArgumentException("Activity must not be null.");
                }
                if (activity.isFinishing()) {
                    m.b();
                    return;
                }
                // The impression event is logged only when a scribe client has been set.
                com.twitter.sdk.android.core.internal.scribe.a_2 scribeClient = y.a;
                if (scribeClient != null) {
                    com.twitter.sdk.android.core.internal.scribe.e.a_2 namespaceBuilder =
                            new com.twitter.sdk.android.core.internal.scribe.e.a_2();
                    namespaceBuilder.a = "android";
                    namespaceBuilder.b = "login";
                    namespaceBuilder.c = "";
                    namespaceBuilder.d = "";
                    namespaceBuilder.e = "";
                    namespaceBuilder.f = "impression";
                    scribeClient.a(namespaceBuilder.a());
                }
                com.twitter.sdk.android.core.identity.h.b_2 callbackWrapper =
                        new com.twitter.sdk.android.core.identity.h.b_2(twitterAuthClient.c, callback);
                PackageManager packageManager = activity.getPackageManager();
                boolean authorizeStarted = false;
                // single sign-on is only tried when an official Twitter app is installed
                if (com.twitter.sdk.android.core.identity.g.a(packageManager, "com.twitter.android",
                        "3082025d308201c6a00302010202044bd76cce300d06092a864886f70d01010505003073310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f31163014060355040a130d547769747465722c20496e632e310f300d060355040b13064d6f62696c65311630140603550403130d4c656c616e6420526563686973301e170d3130303432373233303133345a170d3438303832353233303133345a3073310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f31163014060355040a130d547769747465722c20496e632e310f300d060355040b13064d6f62696c65311630140603550403130d4c656c616e642052656368697330819f300d06092a864886f70d010101050003818d003081890281810086233c2e51c62232d49cc932e470713d63a6a1106b38f9e442e01bc79ca4f95c72b2cb3f1369ef7dea6036bff7c4b2828cb3787e7657ad83986751ced5b131fcc6f413efb7334e32ed9787f9e9a249ae108fa66009ac7a7932c25d37e1e07d4f9f66aa494c270dbac87d261c9668d321c2fba4ef2800e46671a597ff2eac5d7f0203010001300d06092a864886f70d0101050500038181003e1f01cb6ea8be8d2cecef5cd2a64c97ba8728aa5f08f8275d00508d64d139b6a72c5716b40a040df0eeeda04de9361107e123ee8d3dc05e70c8a355f46dbadf1235443b0b214c57211afd4edd147451c443d49498d2a7ff27e45a99c39b9e47429a1dae843ba233bf8ca81296dbe1dc5c5434514d995b0279246809392a219b")
                        || com.twitter.sdk.android.core.identity.g.a(packageManager, "com.twitter.android.beta",
                        "308203523082023aa00302010202044fd0006b300d06092a864886f70d0101050500306b310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f3110300e060355040a130754776974746572310f300d060355040b13064d6f62696c65311430120603550403130b4a6f6e617468616e204c65301e170d3132303630373031313431395a170d3339313032343031313431395a306b310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f3110300e060355040a130754776974746572310f300d060355040b13064d6f62696c65311430120603550403130b4a6f6e617468616e204c6530820122300d06092a864886f70d01010105000382010f003082010a028201010089e6cbdfed4288a9c0a215d33d4fa978a5bdd20be426ef4b497d358a9fd1c6efec9684f059f6955e60e5fda1b5910bb2d097e7421a78f9c81e95cd8ef3bf50add7f8d9f073c0478736a6c7fd38c5871559783a76420d37f3f874f2114ec02532e85587791d24037485b1b95ec8cbc75b52042867988b51c7c3589d5b5972fd20a2e8a7c9ced986873f5008a418b2921daa7cfb78afc174eecdb8a79dc0961bea9740d09c4656ac9b8c86263a788e35af1d4a3f86ce053a1aefb5369def91614a390219f896f378712376baa05934a341798950e229f4f735b86004952b259f23cc9fc3b8c1bc8171984884dc92940e91f2e9a78a84a78f0c2946b7e37bbf3b9b0203010001300d06092a864886f70d010105050003820101001cf15250365e66cc87bb5054de1661266cf87907841016b20dfa1f9f59842020cbc33f9b4d41717db0428d11696a0bade6a4950a48cc4fa8ae56c850647379a5c2d977436b644162c453dd36b7745ccb9ff0b5fc070125024de73dab6dcda5c69372e978a49865f569927199ed0f61d7cbee1839079a7da2e83f8c90f7421a8c81b3f17f1cc05d52aedac9acd6e092ffd9ad572960e779a5b91a78e1aeb2b3c7b24464bd223c745e40abd74fc586310809520d183443fcca3c6ade3be458afedbd3325df9c0e552636e35bb55b240eb8c0ba3973c4fb81213f22363be2d70e85014650c2f4fc679747a7ec31ea7b08da7dd9b9ba279a7fbbc1bd440fbe831bf4")) {
                    m.b();
                    authorizeStarted = twitterAuthClient.b.a(activity,
                            new com.twitter.sdk.android.core.identity.g(twitterAuthClient.d, callbackWrapper, p.a()));
                }
                // If single sign-on was not tried or did not start, the second authorize handler
                // is tried. If that also fails, the callback is told "Authorize failed.".
                if (!authorizeStarted) {
                    m.b();
                    if (!twitterAuthClient.b.a(activity,
                            new com.twitter.sdk.android.core.identity.d_2(twitterAuthClient.d, callbackWrapper, p.a()))) {
                        callbackWrapper.a(new q("Authorize failed."));
                    }
                }
                break;
            }
            case R.id.login_in_btn:
            case R.id.have_account:
                AccountHelper.getInstance().signUp(getActivity(), false);
                break;

            case R.id.close:
                // Close finishes the whole activity, not only the dialog.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Twitter result is handled only if an earlier tap created twitterAuthClient.
        if (requestCode == 140) { // twitter oauth authorize
            if (twitterAuthClient != null) {
                m.b();
                new StringBuilder("onActivityResult called with ").append(requestCode).append(" ").append(resultCode);
                if (!twitterAuthClient.b.a()) {
                    m.b();
                    return;
                }
                com.twitter.sdk.android.core.identity.a_2 authHandler = twitterAuthClient.b.a.get();
                // The pending handler is cleared only when it reports that it consumed this
                // result.
                if (authHandler != null && authHandler.a(requestCode, resultCode, data)) {
                    twitterAuthClient.b.a.set(null);
                }
            }
        } else if (requestCode == 9001) { // google sign
            com.google.android.gms.e.h<GoogleSignInAccount> task;
            com.google.android.gms.auth.api.signin.c_2 googleSignInResult = com.google.android.gms.auth.api.signin.internal.i.a(data);
            // A null result, an unsuccessful status or a missing account all become a failed task.
            // task.a then throws, and the catch shows the Google error toast.
            if (googleSignInResult == null) {
                task = com.google.android.gms.e.k.a(com.google.android.gms.common.internal.b_2.a(Status.c));
            } else if (googleSignInResult.a.b() && googleSignInResult.b != null) {
                task = com.google.android.gms.e.k.a(googleSignInResult.b);
            } else {
                task = com.google.android.gms.e.k.a(com.google.android.gms.common.internal.b_2.a(googleSignInResult.a));
            }
            try {
                GoogleSignInAccount account = task.a(com.google.android.gms.common.api.b_2.class);
                // Name and avatar are cached before the server check. loginWithThirdParty keeps
                // them when the server sends none.
                AccountHelper.getInstance().thirdPartyInfo.displayName = account.c;
                AccountHelper.getInstance().thirdPartyInfo.avatarUrl = account.d.toString();
                AccountHelper.getInstance().thirdPartyInfo.saveToPreferences();
                loginWithThirdParty("google", account.a, null);
            } catch (com.google.android.gms.common.api.b_2 e) {
                ToastUtils.showToast(getActivity().getString(R.string.thirdpart_error, "google"));
            }
        } else if (requestCode == loginRequestCode) {
            // Any other request code is ignored here.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
