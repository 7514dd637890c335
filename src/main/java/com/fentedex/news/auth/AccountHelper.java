/*
 * Keeps the signed-in user's state as a lazily created singleton, reconciling three stores: the
 * AccountManager account (refresh token as password, access token as auth token), the
 * "accountHelper" preferences, and in-memory fields filled from server replies. Sign-in runs
 * through LoginActivity or AccountManager.addAccount, and saveAccount then writes the account,
 * removes other accounts, sets up sync and starts the profile, account-info and push-binding
 * requests. refreshAccessToken swaps the stored refresh token for new tokens and logs out on HTTP
 * 403. logout and onAccountsUpdated clear fields and preferences once the account is gone.
 */
package com.fentedex.news.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.data.AccountInfo;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.service.AccountHandler;
import com.fentedex.news.service.AccountObserver;
import com.fentedex.news.service.UserProfile;
import com.fentedex.news.storage.DeviceIdProvider;
import com.fentedex.news.userdata.FavoriteManager;
import com.fentedex.news.userdata.FollowCache;
import com.fentedex.news.util.JsonUtils;
import com.fentedex.news.util.UrlUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.daemon.sdk.core.service.DaemonServiceHelper;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonObject;
import com.transsnet.news.more.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountHelper implements OnAccountsUpdateListener {
    /**
     * Set by AccountInfoCallback from getAssetsInfo; cleared on logout or when onAccountsUpdated
     * sees a different account.
     */
    UserProfile userProfile;
    private final Context appContext;
    private final AccountManager accountManager;
    /**
     * ThirdPartyInfo writes its own keys into this same preferences file.
     */
    public final SharedPreferences preferences;
    private final List<Object> listeners = new ArrayList<>();
    final List<AccountObserver> observers = new ArrayList<>();

    public AccountInfo accountInfo;
    /**
     * volatile so a token written by fetchAuthToken on one thread is seen by getUserToken and
     * logout on another.
     */
    private volatile String accessToken;
    public String nickName;
    public String avatarUrl;
    /**
     * lastAccount and lastUserId survive logout, which removes only userId and the profile keys.
     */
    public String lastAccount;
    public String userId;
    private String lastUserId;
    /**
     * Set by login; signUp's callback and saveAccount (for social logins) report the account to
     * it.
     */
    private AccountHandler accountListener;
    public boolean signUpFlag;

    public ThirdPartyInfo thirdPartyInfo;


    private AccountHelper() {
        appContext = App.instance;
        accountManager = AccountManager.get(appContext);
        // A null handler delivers callbacks on the main thread; false means no immediate call with
        // the current accounts.
        accountManager.addOnAccountsUpdatedListener(this, null, false);
        preferences = appContext.getSharedPreferences("accountHelper", Context.MODE_PRIVATE);
        lastAccount = preferences.getString("lastAccount", null);
        userId = preferences.getString("userId", null);
        lastUserId = preferences.getString("lastUserId", null);
        nickName = preferences.getString("lastNickName", null);
        avatarUrl = preferences.getString("lastAvatarUrl", "");
        thirdPartyInfo = new ThirdPartyInfo(preferences);
        // Reconciles preferences with AccountManager at start: a stored userId without an account
        // is dropped, an account without a userId is removed, and only when both exist is account
        // info fetched.
        Account account = getAccount();
        if (account == null) {
            if (userId != null) {
                userId = null;
                preferences.edit().remove("userId").apply();
            }
        } else if (userId == null) {
            // The removal reaches onAccountsUpdated through the listener registered above.
            AccountManager.get(App.instance).removeAccount(account, null, null);
        } else {
            fetchAccountInfo(null);
        }
        if ("none".endsWith(CountryUtils.getCountryCode())) {
        }
    }

    private volatile static AccountHelper instance;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * helper.
     */
    public static AccountHelper getInstance() {
        if (instance == null) {
            synchronized (AccountHelper.class) {
                if (instance == null) {
                    instance = new AccountHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Tries in order: server nickname, first and last name, third-party display name, a
     * temporary-user label plus the provider token hash, then the account name.
     */
    public final String getDisplayName() {
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.nickname)) {
            return accountInfo.nickname;
        }
        // The constructor is private, so getInstance() returns this same object and this reads the
        // field checked above.
        AccountInfo accountInfo = getInstance().accountInfo;
        if (accountInfo != null && (!TextUtils.isEmpty(accountInfo.firstName) || !TextUtils.isEmpty(accountInfo.lastName))) {
            // For example, firstName "Ada" with a null lastName gives "Ada " with a trailing
            // space.
            return nullToEmpty(accountInfo.firstName) + " " + nullToEmpty(accountInfo.lastName);
        }
        if (thirdPartyInfo.hasProvider()) {
            if (!TextUtils.isEmpty(thirdPartyInfo.displayName)) {
                return thirdPartyInfo.displayName;
            }
            // String plus int concatenation: the label text followed by the decimal digits of
            // tokenHash.
            return appContext.getString(R.string.temp_user) + thirdPartyInfo.tokenHash;
        }
        Account account = getAccount();
        String accountName = account.name;
        // Example: "12345678" becomes "12***678"; names of five or fewer digits, or with any
        // non-digit, are returned unchanged.
        if (TextUtils.isDigitsOnly(accountName) && accountName.length() > 5) {
            // mask every digit except the first two and the last three
            String pattern = "(?<=\\d{2})\\d(?=\\d{3})";
            return accountName.replaceAll(pattern, "*");
        }
        return accountName;
    }

    private static String nullToEmpty(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }


    /**
     * The cached token is only handed out while getAccount finds an account, so a value left after
     * the account was removed elsewhere is not returned.
     */
    public final String getUserToken() {
        if (getAccount() != null) {
            return accessToken;
        } else {
            return null;
        }
    }

    /**
     * Falls back to lastUserId, which logout keeps, so after sign-out this still returns the last
     * user's id.
     */
    public final String getUserId() {
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        return lastUserId;
    }

    /**
     * blockingGetAuthToken goes through AccountAuthenticator.getAuthToken and blocks, so it must
     * not run on the main thread; each listed exception is printed and null is returned.
     */
    public final String fetchAuthToken() {
        Account account = getAccount();
        if (account != null) {
            try {
                accessToken = accountManager.blockingGetAuthToken(account, "access_token", false);
                return accessToken;
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * synchronized, so callers that hit an expired token refresh one at a time. The old token is
     * invalidated, the stored refresh token is posted, and on a full success both new tokens are
     * stored; every other path returns null.
     */
    public final synchronized String refreshAccessToken(String oldToken) throws IOException {
        Account account = getAccount();
        if (account == null) {
            return null;
        }
        // Invalidating first means getAuthToken stops returning the old token even when the
        // refresh fails.
        accountManager.invalidateAuthToken(appContext.getString(R.string.account_type), oldToken);
        // saveAccount stores the refresh token as the account password.
        String refreshToken = accountManager.getPassword(account);
        // execute() runs synchronously on the calling thread, and its IOException propagates to
        // the caller.
        Response<BaseResponse<JsonObject>> bizResponseResponse = ApiFactory.createService(ApiService.class)
                .refreshAccessToken(refreshToken).execute();
        final BaseResponse response = bizResponseResponse.body();
        // Only HTTP success with bizCode 10000 and a data object is used; any other reply except
        // 403 returns null and keeps the account.
        if (bizResponseResponse.isSuccessful() && response != null && response.bizCode == 10000 && response.data != null) {
            JsonObject jsonObject = (JsonObject) response.data;
            String newAccessToken = JsonUtils.getString(jsonObject, "accessToken");
            String newRefreshToken = JsonUtils.getString(jsonObject, "refreshToken");
            if (!TextUtils.isEmpty(newAccessToken) && !TextUtils.isEmpty(newRefreshToken)) {
                String accountName = account.name;
                // Same name and type as the current account, and Account equality uses only these,
                // so the writes target the existing account.
                Account renewedAccount = new Account(accountName, appContext.getString(R.string.account_type));
                accountManager.setPassword(renewedAccount, newRefreshToken);
                accountManager.setAuthToken(renewedAccount, "access_token", newAccessToken);
                return newAccessToken;
            }
        } else if (bizResponseResponse.code() == 403) {
            // the refresh token was rejected: drop the account if it still holds that token
            AccountHelper helper = getInstance();
            Account currentAccount = helper.getAccount();
            if (currentAccount != null && TextUtils.equals(refreshToken, helper.accountManager.getPassword(currentAccount))) {
                helper.accountManager.removeAccount(currentAccount, null, null);
            }
            helper.logout();
        }
        return null;
    }

    /**
     * Returns the first account of the app's type other than the placeholder; any exception from
     * AccountManager yields null.
     */
    public final Account getAccount() {
        try {
            Account[] accounts = accountManager.getAccountsByType(appContext.getString(R.string.account_type));
            for (Account account : accounts) {
                // skip the placeholder account named after the package
                if (!"com.transsnet.news".equals(account.name)) {
                    return account;
                }
            }
        } catch (Exception e) {
            // ignored.
        }
        return null;
    }

    /**
     * If already signed in, the handler gets the account at once; otherwise
     * FollowCache.saveDeviceFollows runs and LoginActivity opens, with the handler kept for later.
     */
    public final void login(FragmentActivity activity, AccountHandler accountListener) {
        this.accountListener = accountListener;
        Account account = getAccount();
        if (account == null) {
            FollowCache.saveDeviceFollows();
            activity.startActivity(new Intent(activity, LoginActivity.class));
        } else {
            if (accountListener != null) {
                accountListener.handleAccount(account);
            }
        }
    }

    /**
     * AccountAuthenticator.addAccount answers with the AuthActivity intent, which AccountManager
     * starts because an activity is passed; the callback runs when that flow ends.
     */
    public final void signUp(FragmentActivity activity, boolean isSignUp) {
        Bundle args = new Bundle();
        args.putBoolean("KEY_IS_SIGN_UP", isSignUp);
        accountManager.addAccount(appContext.getString(R.string.account_type), null, null, args, activity, new AccountManagerCallback<Bundle>() {
            @Override
            public final void run(AccountManagerFuture<Bundle> future) {
                try {
                    // getResult throws if the flow was cancelled or failed; the catch then falls
                    // through to handleAccount(null).
                    Bundle result = future.getResult();
                    String authAccount = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                    String accountType = result.getString(AccountManager.KEY_ACCOUNT_TYPE);
                    //不为空表示 登录成功
                    if (!TextUtils.isEmpty(authAccount) && !TextUtils.isEmpty(accountType)) {
                        // Finishes the passed activity before notifying the handler, then
                        // broadcasts "JsPluginAccount" locally and refetches favorites.
                        activity.finish();
                        if (accountListener != null) {
                            accountListener.handleAccount(new Account(authAccount, accountType));
                        }
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("JsPluginAccount"));
                        FavoriteManager.getInstance().fetchFavorites();
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on an exception or when the result lacks an account name or type.
                if (accountListener != null) {
                    accountListener.handleAccount(null);
                }
            }
        }, null);
    }

    /**
     * Non-social sign-in: the stored third-party profile is cleared and no LoginCallback is used.
     */
    public final void saveLogin(AccountAuthActivity activity, String authAccount, String accessToken, String refreshToken, String userId) {
        saveAccount(activity, authAccount, accessToken, refreshToken, userId, false, null);
    }


    public final void saveAccount(AccountAuthActivity activity, String authAccount, String accessToken, String refreshToken, final String userId, boolean socialLogin, final LoginCallback callback) {
        Bundle bundle = new Bundle();
        // tokenHash is not reset here and is written back unchanged by saveToPreferences.
        if (!socialLogin) {
            thirdPartyInfo.provider = null;
            thirdPartyInfo.displayName = null;
            thirdPartyInfo.avatarUrl = null;
            thirdPartyInfo.saveToPreferences();
        }
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, authAccount);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, appContext.getString(R.string.account_type));

        // userId is written with apply(), while the lastAccount and lastUserId below use commit(),
        // which writes synchronously.
        this.userId = userId;
        preferences.edit().putString("userId", this.userId).apply();
        lastAccount = authAccount;
        lastUserId = userId;
        preferences.edit().putString("lastAccount", lastAccount).putString("lastUserId", lastUserId).commit();
        Account account = new Account(authAccount, appContext.getString(R.string.account_type));
        AccountManager accountManager = AccountManager.get(appContext);

        // Social logins notify the login handler here, before the account is added to
        // AccountManager.
        if (socialLogin && accountListener != null) {
            accountListener.handleAccount(account);
        }
        // The refresh token becomes the account password that refreshAccessToken reads; if the
        // account already exists, addAccountExplicitly changes nothing, while setAuthToken still
        // overwrites the cached access token.
        accountManager.addAccountExplicitly(account, refreshToken, null);
        accountManager.setAuthToken(account, "access_token", accessToken);
        ContentResolver.setIsSyncable(account, "com.fentedex.news.datasync.provider", 1);
        ContentResolver.setSyncAutomatically(account, "com.fentedex.news.datasync.provider", true);
        // addPeriodicSync takes seconds: 900000 ms converted to 900 s, i.e. 15 minutes.
        ContentResolver.addPeriodicSync(account, "com.fentedex.news.datasync.provider", new Bundle(), 900000 / 1000);
        Account[] accounts = accountManager.getAccountsByType(appContext.getString(R.string.account_type));
        // Leaves a single account of this type; each removal also reaches onAccountsUpdated.
        for (Account other : accounts) {
            if (!authAccount.equals(other.name)) {
                accountManager.removeAccount(other, null, null);
            }
        }
        // remove the daemon's account
        App app = App.instance;
        AccountManager daemonAccountManager = AccountManager.get(app);
        if (daemonAccountManager != null) {
            Account daemonAccount = DaemonServiceHelper.findAccount(app, daemonAccountManager);
            if (daemonAccount != null) {
                try {
                    daemonAccountManager.removeAccount(daemonAccount, null, null);
                } catch (Exception e) {
                    // ignored.
                }
            }
        }
        // Hands the account name and type bundle to the activity's result field.
        activity.result = bundle;

        // Re-read through getAccount so the placeholder name is skipped; AccountInfoCallback
        // ignores the reply if the account has changed by then.
        account = getAccount();
        if (account != null) {
            Call<BaseResponse<UserProfile>> call = ApiFactory.createService(ApiService.class).getAssetsInfo();
            call.enqueue(new AccountInfoCallback(this, account));
        }
        fetchAccountInfo(callback);
        // Sends the Firebase instance-id token to bindUser through BindUserListener.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new BindUserListener(this));
    }

    /**
     * The server logout request ignores its reply; local state is cleared whatever happens to it.
     */
    public final void logout() {
        // Reads the volatile field once, so a concurrent clear cannot null it between the check
        // and the call.
        String accessToken = this.accessToken;
        if (!TextUtils.isEmpty(accessToken)) {
            ApiFactory.createService(ApiService.class).logout(accessToken).enqueue(new Callback<ResponseBody>() {
                @Override
                public final void onFailure(Call<ResponseBody> call, Throwable t) {
                    // ignored.
                }

                @Override
                public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // ignored.
                }
            });
        }

        Account account = getAccount();
        if (account != null) {
            // The removal reaches onAccountsUpdated, which calls logout again if no account of the
            // type is left; that run finds no account and no token and repeats the clearing.
            AccountManager.get(App.instance).removeAccount(account, null, null);
            FavoriteManager.getInstance().clearFavorites();
        }

        DaemonServiceHelper.stopDaemon(App.instance);

        // userId is removed but lastUserId and lastAccount stay, so getUserId keeps returning the
        // last id.
        accountInfo = null;
        this.userId = null;
        preferences.edit().remove("userId").apply();
        userProfile = null;
        this.accessToken = null;
        nickName = null;
        avatarUrl = null;
        // Only provider is reset in memory; once hasProvider is false, getDisplayName and
        // getAvatarUrl no longer use the other third-party fields.
        thirdPartyInfo.provider = null;
        preferences.edit().remove("lastNickName").
                remove("lastAvatarUrl").
                remove("thirdpartProvider").
                remove("thirdpartSrcAvatarUrl").
                remove("thirdpartDisplayName").
                apply();
        // Favorites are fetched again once the user state is cleared.
        FavoriteManager.getInstance().fetchFavorites();
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        Account account = null;
        if (accounts != null && accounts.length > 0) {
            for (Account act : accounts) {
                if (TextUtils.equals(act.type, appContext.getString(R.string.account_type))) {
                    account = act;
                    break;
                }
            }
        }
        if (account == null) {
            logout();
        } else {
            // Drops a profile that belongs to another account so its data is not shown for the new
            // one.
            if (userProfile != null && !account.equals(userProfile.account)) {
                userProfile = null;
            }
        }

        for (Object object : listeners) {
        }
    }

    /**
     * On a reply with bizCode 10000 and data, stores the info, nickname and avatar, calls
     * onSuccess and broadcasts ACCOUNTINFO_BROADCAST locally; any other outcome calls onFailure.
     * The callback may be null.
     */
    public final void fetchAccountInfo(final LoginCallback callback) {
        ApiFactory.createService(ApiService.class).getAccountInfo().enqueue(new Callback<BaseResponse<AccountInfo>>() {
            @Override
            public final void onResponse(Call<BaseResponse<AccountInfo>> call, Response<BaseResponse<AccountInfo>> response) {
                if (response.isSuccessful()) {
                    BaseResponse<AccountInfo> info = response.body();
                    if (info != null && info.bizCode == 10000 && info.data != null) {
                        AccountHelper instance = AccountHelper.this;
                        instance.accountInfo = info.data;
                        instance.avatarUrl = instance.accountInfo.avatar;
                        instance.nickName = instance.accountInfo.nickname;
                        // Persisted so the constructor can restore nickname and avatar on the next
                        // start, before this fetch completes.
                        instance.preferences.edit().putString("lastAvatarUrl", instance.avatarUrl).putString("lastNickName", instance.nickName).apply();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        Intent broadIntent = new Intent();
                        broadIntent.setAction("com.transsnet.news.ACCOUNTINFO_BROADCAST");
                        LocalBroadcastManager.getInstance(instance.appContext).sendBroadcast(broadIntent);
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public final void onFailure(Call<BaseResponse<AccountInfo>> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * In-flight flags that allow one bind request of each kind at a time; BindCallback clears the
     * matching flag on response or failure.
     */
    private boolean bindingDevice;
    private boolean bindingUser;

    /**
     * Does nothing until the app is initialized; the device bind always runs unless one is in
     * flight, the user bind only while an account exists.
     */
    public final void bindPushToken() {
        if (!App.instance.initialized) {
            return;
        }
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public final void onSuccess(InstanceIdResult result) {
                String pushToken = result.getToken();
                if (!bindingDevice) {
                    bindingDevice = true;
                    ApiService apiService = ApiFactory.createService(ApiService.class);
                    Call<ResponseBody> deviceCall = apiService.bindDevice(DeviceIdProvider.getDeviceId(), pushToken);
                    deviceCall.enqueue(new BindCallback(true));

                }
                if (!bindingUser && getAccount() != null) {
                    bindingUser = true;
                    Call<ResponseBody> userCall = ApiFactory.createService(ApiService.class).bindUser(DeviceIdProvider.getDeviceId(), pushToken);
                    userCall.enqueue(new BindCallback(false));
                }
            }
        });
    }

    /**
     * Server avatar first, then the third-party avatar when a provider is set, otherwise a fixed
     * default image URL.
     */
    public final String getAvatarUrl() {
        if (TextUtils.isEmpty(avatarUrl)) {
            if (thirdPartyInfo.hasProvider()) {
                return thirdPartyInfo.avatarUrl;
            } else {
                return "https://www.cdnmore.com/default_avatar.png";
            }
        }
        return avatarUrl;
    }

    /**
     * Updates memory, the loaded accountInfo and preferences, then sends the new name through
     * syncCircleLogin.
     */
    public final void setNickName(String nickName) {
        this.nickName = nickName;
        if (accountInfo != null && !TextUtils.equals(this.nickName, accountInfo.nickname)) {
            accountInfo.nickname = this.nickName;
        }
        preferences.edit().putString("lastNickName", nickName).apply();
        syncCircleLogin();
    }

    /**
     * TreeMap keeps keys sorted, giving signParameters a fixed order; account id and token are
     * added only while signed in, and the reply is ignored.
     */
    public final void syncCircleLogin() {
        ApiService service = ApiFactory.createService(ApiService.class);
        String avatar = getAvatarUrl();
        String nickName = this.nickName;
        TreeMap<String, String> paramsMap = new TreeMap<String, String>();
        if (AccountHelper.getInstance().getAccount() != null) {
            paramsMap.put("accountId", AccountHelper.getInstance().getUserId());
            paramsMap.put("userToken", AccountHelper.getInstance().getUserToken());
        }
        String countryCode = CountryUtils.getCountryCode();
        paramsMap.put("productId", countryCode.toUpperCase());
        paramsMap.put("avatarUrl", AccountHelper.getInstance().getAvatarUrl());
        paramsMap.put("nickName", AccountHelper.getInstance().nickName);
        Call<CircleBaseResponse> repliesCall = service.circleLogin(avatar, nickName, UrlUtils.signParameters(paramsMap));
        repliesCall.enqueue(new Callback<CircleBaseResponse>() {
            @Override
            public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
            }

            @Override
            public void onFailure(Call<CircleBaseResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Handles bindPushToken replies: logs a "Bind" event with success 1 or 0 and clears the
     * in-flight flag for its kind.
     */
    private final class BindCallback implements Callback<ResponseBody> {
        /**
         * true for the bindDevice request, false for bindUser.
         */
        boolean isDevice;

        public BindCallback(boolean isDevice) {
            this.isDevice = isDevice;
        }

        @Override
        public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            Answers.getInstance()
                    .logCustom(new CustomEvent("Bind").putCustomAttribute("success", Integer.valueOf(response.isSuccessful() ? 1 : 0)));
            if (isDevice) {
                bindingDevice = false;
            } else {
                bindingUser = false;
            }
        }

        @Override
        public final void onFailure(Call<ResponseBody> call, Throwable t) {
            Answers.getInstance().logCustom(new CustomEvent("Bind").putCustomAttribute("success", Integer.valueOf(0)));
            if (isDevice) {
                bindingDevice = false;
            } else {
                bindingUser = false;
            }
        }
    }

    /**
     * Result of fetchAccountInfo, passed in through saveAccount and also used by
     * AuthBroadcastReceiver.
     */
    public interface LoginCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Third-party login profile mirrored to the shared preferences; with nothing saved, strings
     * load as empty and tokenHash as 0.
     */
    public static final class ThirdPartyInfo {
        public String provider;
        public String displayName;
        public String avatarUrl;
        public int tokenHash;
        SharedPreferences preferences;

        ThirdPartyInfo(SharedPreferences sharedPreferences) {
            preferences = sharedPreferences;
            provider = sharedPreferences.getString("thirdpartProvider", "");
            displayName = sharedPreferences.getString("thirdpartDisplayName", "");
            avatarUrl = sharedPreferences.getString("thirdpartSrcAvatarUrl", "");
            tokenHash = sharedPreferences.getInt("thirdpartSrcTokenHash", 0);
        }

        public final boolean hasProvider() {
            return !TextUtils.isEmpty(provider);
        }

        /**
         * Empty values remove their keys rather than storing them, so a later load gets the empty
         * default either way; tokenHash is always written.
         */
        public final void saveToPreferences() {
            SharedPreferences.Editor editor = preferences.edit();
            if (!TextUtils.isEmpty(provider)) {
                editor.putString("thirdpartProvider", provider);
            } else {
                editor.remove("thirdpartProvider");
            }
            if (!TextUtils.isEmpty(displayName)) {
                editor.putString("thirdpartDisplayName", displayName);
            } else {
                editor.remove("thirdpartDisplayName");
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
                editor.putString("thirdpartSrcAvatarUrl", avatarUrl);
            } else {
                editor.remove("thirdpartSrcAvatarUrl");
            }
            editor.putInt("thirdpartSrcTokenHash", tokenHash);
            editor.apply();
        }

    }
}
