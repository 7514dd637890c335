/*
 * Checks MessageActivity against the stub backend. One test signs in a seed user, opens the screen
 * with the language-mismatch extra and polls until the first page of replies is listed. The other
 * adds a message straight to the adapter and lays out the list. signIn logs in through ApiService,
 * stores the tokens in AccountManager and the user id in preferences, then clears AccountHelper's
 * cached instance so the next getInstance reads them. signIn runs before the activity is built.
 */
package com.fentedex.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.Message;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.network.StubBackend;
import com.fentedex.news.util.CryptoUtils;
import com.google.gson.JsonObject;
import com.transsnet.news.more.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Messages: a signed-in user's first page of replies comes from quanzi/messages into the
 * list; opened from a reply push in another language the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Rule
    public final StubBackend backend = new StubBackend();

    @Test
    public void firstPageOfRepliesIsListed() throws Exception {
        signIn();
        // With language_not_match true, the hint shows the mismatch text, which is checked at the
        // end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("language_not_match", true);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.message_list);
        // Polls for up to 20 seconds, idling the main looper every 20 ms, because replies arrive
        // asynchronously; the loop stops as soon as the adapter has any item.
        long end = System.nanoTime() + 20_000_000_000L;
        while (list.getAdapter().getItemCount() == 0 && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The seed data yields exactly one reply, and its sender and text fill the first row.
        assertEquals(1, activity.adapter.messages.size());
        View row = list.getChildAt(0);
        assertNotNull(row);
        assertEquals("Amina", ((TextView) row.findViewById(R.id.nick_name)).getText().toString());
        assertEquals("Agreed, and the objection window is fair.", ((TextView) row.findViewById(R.id.reply_content)).getText().toString());
        TextView hint = (TextView) activity.findViewById(R.id.message_hint);
        // isShown needs the hint and all of its parents to be visible.
        assertTrue(hint.isShown());
        assertEquals(activity.getString(R.string.language_not_match), hint.getText().toString());
    }

    @Test
    public void aMessageOfAnotherTypeDoesNotBreakTheList() {
        // No sign-in here; the list is filled by hand and never from the server.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.message_list);
        Message message = new Message();
        message.messageId = "m1";
        // A type 2 message goes into the adapter directly, bypassing the network.
        message.type = 2;
        activity.adapter.messages.add(message);
        activity.adapter.notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // One message gives two child views, so the adapter has one row beyond the messages; the
        // test needs layout of this type to complete.
        assertEquals(2, list.getChildCount());
    }

    /** Signs the first seed user in as the app's sign-in stores it (AccountHelper.saveAccount). */
    private static void signIn() throws Exception {
        // Logs in through the same ApiService interface, with the password passed through
        // CryptoUtils.encrypt; body().data holds the token JSON.
        JsonObject login = ApiFactory.createService(ApiService.class)
                .login("2348030000001", CryptoUtils.encrypt("news1234")).execute().body().data;
        Context app = RuntimeEnvironment.getApplication();
        Account account = new Account("2348030000001", app.getString(R.string.account_type));
        AccountManager manager = AccountManager.get(app);
        // The refresh token is stored as the account password, and the access token under the auth
        // token type "access_token".
        manager.addAccountExplicitly(account, login.get("refreshToken").getAsString(), null);
        manager.setAuthToken(account, "access_token", login.get("accessToken").getAsString());
        // commit writes the id synchronously, so it is stored before the helper is rebuilt.
        app.getSharedPreferences("accountHelper", Context.MODE_PRIVATE).edit().putString("userId", "5001").commit();
        // the helper made before the account existed read no user id; the next one reads it
        Field instance = AccountHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A non-null token shows that the rebuilt helper sees the new account.
        assertNotNull(AccountHelper.getInstance().fetchAuthToken());
    }
}
