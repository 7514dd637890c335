/*
 * Drives the account screens through Robolectric against a stub backend and checks the result both
 * in the app's account state and straight on the server through a separate ApiService client.
 * Screens are opened through start, filled in by typing into their EditTexts and clicking their
 * buttons. Network replies arrive on other threads, so each step is followed by waitFor or idle,
 * which pump the main looper. Before and after each test the AccountHelper singleton is reset by
 * reflection and the stored country is forced to "ng", so local Nigerian numbers parse and no
 * account carries over between tests.
 */
package com.fentedex.news.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.auth.account.AddMobileNumberFragment;
import com.fentedex.news.auth.account.EnterPasswordFragment;
import com.fentedex.news.auth.account.ForgotPasswordFragment;
import com.fentedex.news.auth.account.OldPasswordFragment;
import com.fentedex.news.auth.account.PhoneInputFragment;
import com.fentedex.news.auth.account.ResetPasswordFragment;
import com.fentedex.news.auth.account.ResetPasswordFragment2;
import com.fentedex.news.auth.account.VerifySmsFragment2;
import com.fentedex.news.data.AccountInfo;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.network.StubBackend;
import com.fentedex.news.storage.FeatureSwitch;
import com.fentedex.news.user.ChangeAvatarActivity;
import com.fentedex.news.user.ChangeUserInfoActivity;
import com.fentedex.news.user.SettingActivity;
import com.fentedex.news.user.UserInfoActivity;
import com.fentedex.news.util.CryptoUtils;
import com.fentedex.news.widget.PasswordEditText;
import com.facebook.AccessToken;
import com.facebook.internal.CallbackManagerImpl;
import com.transsnet.news.more.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * The account screens against the stub backend, driven as a user drives them: sign-up with an SMS
 * code, password login, forgot and change password, profile edits, logout, and the token renewal
 * the signed-in requests rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    /** Seed user Tunde (2348030000001) as a Nigerian user types the number. */
    private static final String TUNDE = "08030000001";

    /**
     * Serves the API for each test; the tests read the SMS codes it sent through smsCode and end
     * sessions through expireAccessTokens.
     */
    @Rule
    public final StubBackend backend = new StubBackend();

    /**
     * Talks to the server directly, bypassing the screens, so the tests can check what the server
     * really stored.
     */
    private ApiService api;
    private Context app;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Clears the cached singleton first, so getInstance builds a fresh helper and no account
        // from an earlier test leaks in.
        dropAccountHelper();
        app = RuntimeEnvironment.getApplication();
        // CountryUtils keeps the preferences of the first Application it saw
        Field prefs = CountryUtils.class.getDeclaredField("prefs");
        // The value is written into that cached preferences object and committed at once, so it is
        // in place before any screen reads the country.
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(null)).edit().putString("country", "ng").commit();
        api = ApiFactory.createService(ApiService.class);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Reset again afterwards so the next test class also starts without a cached helper.
        dropAccountHelper();
    }

    private static void dropAccountHelper() throws ReflectiveOperationException {
        // The field is static, hence the null target on set.
        Field instance = AccountHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void signUpWithPhoneAndSmsCodeCreatesTheAccount() throws IOException {
        AuthActivity activity = signUpUntilCodeEntry("08031234567", "secret12");

        // The stub reports the code it sent to this number, so the test types exactly what a user
        // would have received.
        type(smsInput(activity), backend.smsCode("08031234567"));

        // The account is created by a reply on another thread, so the test polls for it instead of
        // asserting at once.
        waitFor(() -> AccountHelper.getInstance().getAccount() != null);
        assertEquals("08031234567", AccountHelper.getInstance().getAccount().name);
        // Logging in on the server with the encrypted password proves sign-up stored that
        // password, not only a local account.
        assertEquals(10000, api.login("08031234567", CryptoUtils.encrypt("secret12")).execute().body().bizCode);
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        AuthActivity activity = signUpUntilCodeEntry("08031234567", "secret12");
        String code = backend.smsCode("08031234567");

        // Keeps the first five characters and swaps the last for a different digit: for a code
        // 482910 this gives 482911, for 482913 it gives 482910, so the code is always wrong.
        type(smsInput(activity), code.substring(0, 5) + (code.endsWith("0") ? "1" : "0"));

        // latestMessage stays null until an alert dialog is showing.
        waitFor(() -> latestMessage() != null);
        assertEquals(app.getString(R.string.code_wrong), latestMessage());
        assertNull(AccountHelper.getInstance().getAccount());
    }

    @Test
    public void logInByPasswordStoresTheAccountAndItsTokens() {
        // logIn only clicks the button; the reply is awaited below.
        AuthActivity activity = logIn(TUNDE, "news1234");

        // The screen finishes only after a successful login, so this is the point at which the
        // account exists.
        waitFor(activity::isFinishing);
        Account account = AccountHelper.getInstance().getAccount();
        assertEquals(TUNDE, account.name);
        // The id the stub backend holds for the seed user.
        assertEquals("5001", AccountHelper.getInstance().getUserId());
        // The token is kept on the Android account under the auth-token type "access_token".
        assertNotNull(AccountManager.get(app).peekAuthToken(account, "access_token"));
    }

    @Test
    public void aWrongPasswordIsShownAndNothingIsStored() {
        // A failed login leaves the screen open, so the test waits on the error view instead of on
        // finishing.
        AuthActivity activity = logIn(TUNDE, "wrong123");

        TextView error = activity.findViewById(R.id.error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.wrong_password), error.getText().toString());
        assertNull(AccountHelper.getInstance().getAccount());
    }

    @Test
    public void forgotPasswordResetsItAndLogsIn() throws IOException {
        AuthActivity activity = start(new Intent());
        typeText(activity.findViewById(R.id.mobile), TUNDE);
        activity.findViewById(R.id.forgot_password).performClick();
        waitFor(() -> current(activity) instanceof ForgotPasswordFragment);
        // Runs the pending fragment transaction and view setup, so the lookups below find the new
        // screen's views and not the old ones.
        idle();
        // the number typed on the login screen is carried over
        activity.findViewById(R.id.log_in).performClick();
        waitFor(() -> current(activity) instanceof VerifySmsFragment2);
        idle();

        type(smsInput(activity), backend.smsCode(TUNDE));
        waitFor(() -> current(activity) instanceof ResetPasswordFragment2);
        idle();
        typeText(password(activity), "fresh123");
        activity.findViewById(R.id.reset).performClick();

        waitFor(activity::isFinishing);
        assertEquals(TUNDE, AccountHelper.getInstance().getAccount().name);
        // Both checks go to the server: the new password succeeds with 10000 and the old one now
        // gets 11603.
        assertEquals(10000, api.login(TUNDE, CryptoUtils.encrypt("fresh123")).execute().body().bizCode);
        assertEquals(11603, api.login(TUNDE, CryptoUtils.encrypt("news1234")).execute().body().bizCode);
    }

    @Test
    public void changePasswordTakesTheOldOneThenSetsTheNewOne() throws IOException {
        // The method reference runs logIn at once and binds its activity, so the test waits until
        // the login screen closes before changing the password.
        waitFor(logIn(TUNDE, "news1234")::isFinishing);
        // With this extra the screen opens on the old-password step; start has already idled, so
        // no wait is needed.
        AuthActivity activity = start(new Intent().putExtra("KEY_IS_CHANGE_PASSWORD", true));
        assertTrue(current(activity) instanceof OldPasswordFragment);
        typeText(password(activity), "news1234");
        activity.findViewById(R.id.log_in).performClick();
        waitFor(() -> current(activity) instanceof ResetPasswordFragment);
        idle();

        typeText(password(activity), "other123");
        activity.findViewById(R.id.reset).performClick();

        waitFor(activity::isFinishing);
        assertEquals(10000, api.login(TUNDE, CryptoUtils.encrypt("other123")).execute().body().bizCode);
    }

    @Test
    public void changePasswordToTheSamePasswordIsRefusedOnTheField() {
        waitFor(logIn(TUNDE, "news1234")::isFinishing);
        AuthActivity activity = start(new Intent().putExtra("KEY_IS_CHANGE_PASSWORD", true));
        typeText(password(activity), "news1234");
        activity.findViewById(R.id.log_in).performClick();
        waitFor(() -> current(activity) instanceof ResetPasswordFragment);
        idle();

        typeText(password(activity), "news1234");
        activity.findViewById(R.id.reset).performClick();

        TextView error = activity.findViewById(R.id.error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.same_passwd_error), error.getText().toString());
        // The refused change leaves the screen open.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void forgotPasswordOnTheChangePasswordScreenSendsTheResetCode() {
        waitFor(logIn(TUNDE, "news1234")::isFinishing);
        AuthActivity activity = start(new Intent().putExtra("KEY_IS_CHANGE_PASSWORD", true));

        activity.findViewById(R.id.forgot_password).performClick();

        waitFor(() -> current(activity) instanceof VerifySmsFragment2);
        // No number was typed on this screen, so a stored code for the seed number shows the
        // signed-in account's number was used.
        assertNotNull(backend.smsCode(TUNDE));
    }

    @Test
    public void profileEditsReachTheServer() throws IOException {
        waitFor(logIn(TUNDE, "news1234")::isFinishing);
        // The typed text ends up in the email field, as the server check at the end of the test
        // shows.
        ActivityController<ChangeUserInfoActivity> edit = Robolectric.buildActivity(ChangeUserInfoActivity.class,
                new Intent(app, ChangeUserInfoActivity.class).putExtra("title_property", 5).putExtra("key_name", ""))
                .setup();
        typeText(edit.get().findViewById(R.id.input), "tunde@example.com");
        edit.get().findViewById(R.id.save).performClick();
        waitFor(edit.get()::isFinishing);
        // The edit screen returns the saved value to its caller under "save_value".
        assertEquals("tunde@example.com", shadowOf(edit.get()).getResultIntent().getStringExtra("save_value"));

        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(app, UserInfoActivity.class).putExtra("account_number", TUNDE)).setup().get();
        // onClick goes by view id, so a plain View carrying R.id.female is enough to pick female.
        View female = new View(profile);
        female.setId(R.id.female);
        profile.onClick(female);
        // RESULT_OK is set only after the server reply, so the test waits for it.
        waitFor(() -> shadowOf(profile).getResultCode() == Activity.RESULT_OK);

        ChangeAvatarActivity avatars = Robolectric.buildActivity(ChangeAvatarActivity.class,
                new Intent(app, ChangeAvatarActivity.class).putExtra("prev_avatar", AccountHelper.getInstance().getAvatarUrl()))
                .setup().get();
        RecyclerView list = avatars.findViewById(R.id.avatar_list);
        // The RecyclerView has no child views until it is measured and laid out, so getChildAt
        // would return null without these two calls.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The third item, index 2, maps to avatar-3.png in the check below.
        list.getChildAt(2).findViewById(R.id.avatar_circle).performClick();
        avatars.findViewById(R.id.save).performClick();
        waitFor(avatars::isFinishing);

        AccountInfo info = api.getAccountInfo().execute().body().data;
        assertEquals("tunde@example.com", info.email);
        assertEquals(2, info.gender);
        // The stub serves images beside its API: a base URL ending in api/ becomes the same root
        // ending in img/avatar-3.png.
        assertEquals(backend.baseUrl().replace("api/", "img/avatar-3.png"), info.avatar);
        // The local helper must report the same avatar as the server.
        assertEquals(info.avatar, AccountHelper.getInstance().getAvatarUrl());
    }

    @Test
    public void logoutClearsTheAndroidAccount() {
        waitFor(logIn(TUNDE, "news1234")::isFinishing);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.log_out_item).performClick();
        // Logging out asks for confirmation first; the positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // No Android account of the app's type is left.
        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
        assertNull(AccountHelper.getInstance().getAccount());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aRefusedRenewalSignsTheUserOut() throws IOException {
        waitFor(logIn(TUNDE, "news1234")::isFinishing);
        Account account = AccountHelper.getInstance().getAccount();
        // Replaces the stored password with a value the server will not accept for renewal, and
        // expiring the access tokens forces that renewal on the next request.
        AccountManager.get(app).setPassword(account, "not-a-refresh-token");
        backend.expireAccessTokens();

        // The renewal is refused, so the request comes back as 401.
        assertEquals(401, api.getAccountInfo().execute().code());

        // The sign-out happens on the main looper, so it is run before checking.
        idle();
        assertNull(AccountHelper.getInstance().getAccount());
    }

    @Test
    public void theLoginDialogSpansTheScreenWidth() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The dialog fragment is shown through a transaction, so the looper runs before it is
        // looked up.
        idle();
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("LoginDialogFragment");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getDialog().getWindow().getAttributes().width);
    }

    @Test
    public void anUnboundFacebookLoginOnThePasswordScreenAsksForAMobileNumber() {
        AuthActivity activity = start(new Intent());
        activity.findViewById(R.id.facebook).performClick();
        idle();

        // Hands the password screen the result Facebook's login would deliver, with the token
        // "fb-1"; per this test that token is not bound to a mobile number.
        current(activity).onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                Activity.RESULT_OK, new Intent().putExtra(AccessToken.ACCESS_TOKEN_KEY, "fb-1"));

        waitFor(() -> current(activity) instanceof AddMobileNumberFragment);
        assertNull(AccountHelper.getInstance().getAccount());
    }

    @Test
    public void aSignedInAccountIsSyncedThroughTheStubProvider() {
        waitFor(logIn(TUNDE, "news1234")::isFinishing);
        Account account = AccountHelper.getInstance().getAccount();
        // The authority the sync settings are checked under.
        String authority = "com.fentedex.news.datasync.provider";
        assertEquals(1, ContentResolver.getIsSyncable(account, authority));
        assertTrue(ContentResolver.getSyncAutomatically(account, authority));
        // A one-element array lets the anonymous observer set a flag the test can read.
        boolean[] notified = new boolean[1];
        app.getContentResolver().registerContentObserver(StubProvider.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified[0] = true;
            }
        });
        // The service is created only to reach its syncAdapter field; onPerformSync is then called
        // directly with a null provider client.
        AccountSyncService service = Robolectric.buildService(AccountSyncService.class).create().get();

        service.syncAdapter.onPerformSync(account, new Bundle(), authority, null, new SyncResult());

        // Runs anything the sync posted before the flag is read.
        idle();
        assertTrue(notified[0]);
    }

    @Test
    public void settingsTurnNotificationsOffAndClearTheCache() throws IOException {
        File cached = new File(app.getCacheDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // A non-empty file, so the cache size shows before clearing.
            out.write(new byte[4096]);
        }
        // Read first, so the test holds whichever way the switch starts.
        boolean notificationsOn = FeatureSwitch.isNotificationOn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertNull(settings.getSupportActionBar());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cache_size).getVisibility());

        settings.findViewById(R.id.notification_switch).performClick();
        settings.findViewById(R.id.cache_item).performClick();
        // Clearing the cache asks for confirmation in a dialog; confirm runs the clear.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();

        assertEquals(!notificationsOn, FeatureSwitch.isNotificationOn());
        assertEquals(!notificationsOn, ((Switch) settings.findViewById(R.id.notification_switch_img)).isChecked());
        assertTrue(!cached.exists());
        // Once the cache is cleared, the size view is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.cache_size).getVisibility());
    }

    @Test
    public void theAuthenticatorOpensSignUpAndHandsOutTheStoredToken() throws Exception {
        AccountAuthenticator authenticator = new AccountAuthenticator(app);
        Bundle options = new Bundle();
        options.putBoolean("KEY_IS_SIGN_UP", true);

        // addAccount does not create the account; it returns an Intent in KEY_INTENT for the
        // sign-up screen.
        Intent addAccount = authenticator.addAccount(null, app.getString(R.string.account_type), null, null, options)
                .getParcelable(AccountManager.KEY_INTENT);

        assertTrue(current(start(addAccount)) instanceof PhoneInputFragment);
        waitFor(logIn(TUNDE, "news1234")::isFinishing);
        Account account = AccountHelper.getInstance().getAccount();
        // getAuthToken hands out the token stored on the account, the same one AccountManager
        // caches.
        Bundle token = authenticator.getAuthToken(null, account, "access_token", null);
        assertEquals(AccountManager.get(app).peekAuthToken(account, "access_token"), token.getString(AccountManager.KEY_AUTHTOKEN));
    }

    // ---- driving the screens ----

    private AuthActivity start(Intent extras) {
        App.instance.initialized = true;
        // putExtras copies only the extras, so any component set on the passed intent is replaced
        // by AuthActivity.
        Intent intent = new Intent(app, AuthActivity.class).putExtras(extras);
        // setup runs create, start and resume; idle then lets the first fragment be committed.
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private AuthActivity logIn(String mobile, String password) {
        AuthActivity activity = start(new Intent());
        // Without extras the screen opens on password login.
        assertTrue(current(activity) instanceof EnterPasswordFragment);
        typeText(activity.findViewById(R.id.mobile), mobile);
        typeText(password(activity), password);
        activity.findViewById(R.id.log_in).performClick();
        return activity;
    }

    private AuthActivity signUpUntilCodeEntry(String mobile, String password) {
        AuthActivity activity = start(new Intent().putExtra("KEY_IS_SIGN_UP", true));
        assertTrue(current(activity) instanceof PhoneInputFragment);
        typeText(activity.findViewById(R.id.mobile), mobile);
        typeText(password(activity), password);
        activity.findViewById(R.id.next).performClick();
        waitFor(() -> current(activity) instanceof VerifySmsFragment2);
        idle();
        // The code screen is also checked to show its call view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.call).getVisibility());
        return activity;
    }

    private static Fragment current(AuthActivity activity) {
        // Each step's fragment sits in android.R.id.content, so the one found there is the current
        // step.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static EditText password(Activity activity) {
        // Both fields are wrappers; the EditText inside them is what takes the text.
        return firstEditText(activity.findViewById(R.id.password_edit_text));
    }

    private static EditText smsInput(Activity activity) {
        return firstEditText(activity.findViewById(R.id.sms));
    }

    /**
     * Depth-first search; null when the view holds no EditText.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void typeText(View field, String text) {
        ((EditText) (field instanceof PasswordEditText ? firstEditText(field) : field)).setText(text);
    }

    private static void type(EditText field, String text) {
        field.setText(text);
    }

    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog counts, so a dismissed dialog or any other kind reads as no
        // message.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; network replies arrive on other threads. */
    private static void waitFor(Callable<Boolean> condition) {
        // Gives up after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                idle();
                // The short sleep lets background threads deliver their replies before the next
                // check.
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // A timeout passes through as it is; any other exception from the condition is wrapped
            // into an AssertionError.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
