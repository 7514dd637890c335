package com.fentedex.news.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.AccountInfo;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

/**
 * The backend rules the jobs rest on, through the app's own ApiService client (ApiFactory) against
 * the stub backend: feed pages end, follows toggle, an SMS code is checked, an expired access token
 * is renewed by TokenAuthenticator and AccountHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    @Rule
    public final StubBackend backend = new StubBackend();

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
        Field instance = AccountHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void feedPagesServeEachArticleOnceThenEnd() {
        Set<String> seen = new HashSet<>();
        int pages = 0;
        List<ListArticle> page;
        do {
            BaseResponse<List<ListArticle>> response = api.getListArticle("for_you", null).blockingFirst();
            assertEquals(10000, response.bizCode);
            page = response.data;
            for (ListArticle article : page) {
                assertTrue("served twice: " + article.id, seen.add(article.id));
            }
            pages++;
        } while (!page.isEmpty() && pages < 20);

        assertTrue(page.isEmpty());
        assertTrue("one page held everything", pages > 2);
    }

    @Test
    public void followAndUnfollowChangeTheUsersFollows() {
        FollowLabelData label = api.recommendFollows(null, 10).blockingFirst().data.get(0);
        assertFalse(label.isIsFollowed());
        String ids = "[\"" + label.getId() + "\"]";

        assertEquals(10000, api.follow(ids).blockingFirst().bizCode);
        List<FollowLabelData> follows = api.userFollows().blockingFirst().data;
        assertEquals(1, follows.size());
        assertEquals(label.getId(), follows.get(0).getId());
        assertTrue(follows.get(0).isIsFollowed());

        assertEquals(10000, api.unFollow(ids).blockingFirst().bizCode);
        assertTrue(api.userFollows().blockingFirst().data.isEmpty());
    }

    @Test
    public void onlyTheSmsCodeSentCompletesTheSignUpOnce() throws IOException {
        String phone = "2348030000099";
        BaseResponse<JsonObject> sent = api.requestSmsCode(phone, "REGISTER", null).execute().body();
        assertEquals(10000, sent.bizCode);
        String token = sent.data.get("token").getAsString();
        String code = backend.smsCode(phone);
        String wrong = code.substring(0, code.length() - 1) + (code.endsWith("0") ? "1" : "0");

        assertNotEquals(10000, api.checkCode(phone, token, wrong).execute().body().bizCode);
        BaseResponse<JsonObject> done = api.checkCode(phone, token, code).execute().body();
        assertEquals(10000, done.bizCode);
        assertTrue(done.data.has("accessToken"));
        assertNotEquals(10000, api.checkCode(phone, token, code).execute().body().bizCode);
    }

    @Test
    public void expiredAccessTokenIsRenewedAndTheCallRetried() throws IOException {
        JsonObject login = api.login("2348030000001", CryptoUtils.encrypt("news1234")).execute().body().data;
        String refreshToken = login.get("refreshToken").getAsString();
        // stored as the app's sign-in stores it (AccountHelper.saveAccount)
        Context app = RuntimeEnvironment.getApplication();
        AccountManager manager = AccountManager.get(app);
        Account account = new Account("2348030000001", app.getString(R.string.account_type));
        manager.addAccountExplicitly(account, refreshToken, null);
        manager.setAuthToken(account, "access_token", login.get("accessToken").getAsString());
        backend.expireAccessTokens();

        Response<BaseResponse<AccountInfo>> info = api.getAccountInfo().execute();

        assertEquals(200, info.code());
        assertEquals("Tunde", info.body().data.nickname);
        String renewed = manager.getPassword(account);
        assertNotEquals(refreshToken, renewed);
        assertEquals(200, api.refreshAccessToken(renewed).execute().code());
    }
}
