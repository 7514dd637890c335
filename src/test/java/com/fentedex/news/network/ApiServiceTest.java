/*
 * Logs in through the app's ApiService, stores the tokens in AccountManager the way the app's
 * sign-in does, then calls backend.expireAccessTokens() before getAccountInfo. That call must
 * still answer 200 with the account's nickname. The refresh token kept as the account password
 * must have changed, and the new one must itself be accepted by refreshAccessToken. setUp and
 * tearDown clear AccountHelper's static singleton by reflection, so each test's helper is built
 * with that test's Application.
 */
package com.fentedex.news.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.AccountInfo;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.util.CryptoUtils;
import com.google.gson.JsonObject;
import com.transsnet.news.more.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;

import retrofit2.Response;

/**
 * Through the app's own ApiService client (ApiFactory) against the stub backend: an expired access
 * token is renewed by TokenAuthenticator and AccountHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    @Rule
    public final StubBackend backend = new StubBackend();

    /**
     * Built in setUp after the singleton is cleared, so each test gets a new client.
     */
    private ApiService api;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // AccountHelper keeps the Application it was first made with; each test has a new one
        dropAccountHelper();
        api = ApiFactory.createService(ApiService.class);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        dropAccountHelper();
    }

    private static void dropAccountHelper() throws ReflectiveOperationException {
        // Looks the field up by the name "instance"; if that field is renamed, setUp fails with
        // NoSuchFieldException.
        Field instance = AccountHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void expiredAccessTokenIsRenewedAndTheCallRetried() throws IOException {
        // The password goes through CryptoUtils.encrypt before login, as the client expects.
        JsonObject login = api.login("2348030000001", CryptoUtils.encrypt("news1234")).execute().body().data;
        String refreshToken = login.get("refreshToken").getAsString();
        // stored as the app's sign-in stores it (AccountHelper.saveAccount)
        Context app = RuntimeEnvironment.getApplication();
        AccountManager manager = AccountManager.get(app);
        Account account = new Account("2348030000001", app.getString(R.string.account_type));
        // The refresh token is stored as the account password and the access token under the
        // "access_token" type, which is where the renewal path reads them.
        manager.addAccountExplicitly(account, refreshToken, null);
        manager.setAuthToken(account, "access_token", login.get("accessToken").getAsString());
        backend.expireAccessTokens();

        Response<BaseResponse<AccountInfo>> info = api.getAccountInfo().execute();

        assertEquals(200, info.code());
        assertEquals("Tunde", info.body().data.nickname);
        // Reading the password back shows whether the renewal wrote a new refresh token into
        // AccountManager.
        String renewed = manager.getPassword(account);
        assertNotEquals(refreshToken, renewed);
        // The renewed token must work for a later refresh, not only differ from the old one.
        assertEquals(200, api.refreshAccessToken(renewed).execute().code());
    }
}
