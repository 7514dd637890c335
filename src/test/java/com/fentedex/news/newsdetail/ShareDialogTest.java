/*
 * Registers an activity that takes ACTION_SEND of text/plain in Robolectric's package manager,
 * opens article 1001 and presses share in the comment bar. It then taps the first target in the
 * share panel. It checks that the started intent is an ACTION_SEND to that component, that its
 * text holds the article's path, and that the panel no longer shows.
 */
package com.fentedex.news.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;

import com.fentedex.news.network.StubBackend;
import com.transsnet.news.more.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Share: the article page's share button opens the share panel with the apps that take
 * text; choosing one sends it the article's link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    @Rule
    public final StubBackend backend = new StubBackend();

    @Test
    public void choosingAnAppSendsItTheArticleLink() throws Exception {
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity and its filter (ACTION_SEND, default category, text/plain) form what a
        // query for text-sharing apps matches, so this target shows in the panel.
        packages.addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(whatsapp, filter);
        NewsDetailActivity activity = NewsDetailActivityTest.open("1001");

        activity.commentBottomView.findViewById(R.id.share).performClick();
        // Idling the main looper runs the fragment transaction that shows the dialog before it is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment panel = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share_dialog");
        assertTrue(panel.getDialog().isShowing());
        RecyclerView targets = panel.getDialog().findViewById(R.id.recommend_recycler);
        // A measure and layout pass makes the recycler create its item views; child 0 is expected
        // to be the registered target.
        targets.measure(0, 0);
        targets.layout(0, 0, 1000, 200);
        targets.getChildAt(0).performClick();

        // The share intent must have been started from the activity, addressed to the registered
        // component.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(whatsapp, sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/article/1001"));
        shadowOf(Looper.getMainLooper()).idle();
        // After the choice the dialog must be gone or hidden; either state passes.
        assertFalse(panel.getDialog() != null && panel.getDialog().isShowing());
    }
}
