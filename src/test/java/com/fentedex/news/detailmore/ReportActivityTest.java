/*
 * Drives ReportActivity, opened by open() for content 1001 in channel "news", through its report
 * and not-interested menus and through the MoreActionDialog bottom sheet, then checks what each
 * path sent out. Report reasons are read from the StubBackend rule's reports(). Not-interested and
 * bottom-sheet events are read from the last line of the news_data_events file in the app's files
 * directory. The receiver registered in setUp collects every "action_more_feed_back" intent into
 * feedback, which assertFeedbackAndClosed checks together with the host finishing. Each click is
 * wrapped in main-looper idles so posted work runs before the next step.
 */
package com.fentedex.news.detailmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.fentedex.news.network.StubBackend;
import com.transsnet.news.more.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Report and not interested through the more menu of an article: what reaches the backend
 * (or the data service), the feedback broadcast the feed removes the item on, and the host closing.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    /**
     * A JUnit rule runs around every test; reports() on it is what waitForReport polls and what
     * the not-interested test expects to stay empty.
     */
    @Rule
    public final StubBackend backend = new StubBackend();

    /**
     * Only the receiver from setUp fills this list. JUnit makes a new test instance per test
     * method, so it starts empty each time, and size 1 in assertFeedbackAndClosed means exactly
     * one broadcast in that test.
     */
    private final List<Intent> feedback = new ArrayList<>();

    @Before
    public void setUp() {
        // Registered before any activity opens, so a broadcast sent while the first tap is handled
        // is not missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                feedback.add(intent);
            }
        }, new IntentFilter("action_more_feed_back"));
    }

    @Test
    public void reportReasonReachesTheBackendAndRemovesTheItem() throws Exception {
        ReportActivity host = open();
        // The expected contentText below is the ad/spam string resource, so the check follows
        // whatever text that resource has in the current locale.
        tap(host, R.id.report);
        tap(host, R.id.ad);

        // Polled rather than read at once, because the report may reach the backend from another
        // thread after the tap returns.
        JSONObject report = waitForReport();
        assertEquals("1001", report.getString("contentId"));
        assertEquals(host.getString(R.string.ad_or_spam), report.getString("contentText"));
        assertFeedbackAndClosed(host);
    }

    @Test
    public void otherReasonOpensTheFreeTextPageWhoseTextReachesTheBackend() throws Exception {
        ReportActivity host = open();
        tap(host, R.id.report);
        tap(host, R.id.other);
        ((EditText) host.findViewById(R.id.more_edit)).setText("Wrong photo caption");
        tap(host, R.id.more_send);

        assertEquals("Wrong photo caption", waitForReport().getString("contentText"));
        assertFeedbackAndClosed(host);
    }

    @Test
    public void notInterestedReachesTheDataServiceAndRemovesTheItem() throws Exception {
        ReportActivity host = open();
        tap(host, R.id.not_interest);
        tap(host, R.id.show_less);

        // This path writes to the data-service file rather than the backend, which is why
        // reports() must stay empty.
        JSONObject event = lastUpload(host);
        assertEquals("1001", event.getString("itemId"));
        assertEquals("02", event.getString("action"));
        assertEquals("show_me_less_content_like_this", event.getString("actionParam"));
        assertTrue(backend.reports().isEmpty());
        assertFeedbackAndClosed(host);
    }

    @Test
    public void theBottomSheetReportUploadsTheTypedReason() throws Exception {
        ReportActivity host = open();
        // The label given here comes back as actionParam of the uploaded event, so the dialog
        // chain carries it down to the comment page.
        MoreActionDialog more = MoreActionDialog.newInstance("label-7");
        more.show(host.getSupportFragmentManager(), "more");
        // show() and each click commit fragment work through the main looper; without these idles
        // getView() or findFragmentByTag() would still return null.
        ShadowLooper.idleMainLooper();
        more.getView().findViewById(R.id.report).performClick();
        ShadowLooper.idleMainLooper();
        // The dialogs are nested: the report dialog sits in the bottom sheet's child manager under
        // "dialog", and the comment dialog sits in the report dialog's child manager under
        // "other".
        CommonReportDialog report = (CommonReportDialog) more.getChildFragmentManager().findFragmentByTag("dialog");
        report.getView().findViewById(R.id.other).performClick();
        ShadowLooper.idleMainLooper();
        CommentDialog comment = (CommentDialog) report.getChildFragmentManager().findFragmentByTag("other");
        ((EditText) comment.getDialog().findViewById(R.id.more_edit)).setText("Not a real club");
        comment.getDialog().findViewById(R.id.more_send).performClick();
        ShadowLooper.idleMainLooper();

        JSONObject event = lastUpload(host);
        assertEquals("label-7", event.getString("actionParam"));
        assertEquals("Not a real club", event.getString("contentText"));
    }

    /** The last event the data service wrote. */
    private static JSONObject lastUpload(ReportActivity host) throws Exception {
        // Reads the whole file as UTF-8 lines and parses only the last one. A missing file throws
        // from readAllLines, and an empty file makes get(-1) throw IndexOutOfBoundsException.
        File events = new File(host.getFilesDir(), "news_data_events");
        List<String> lines = Files.readAllLines(events.toPath(), StandardCharsets.UTF_8);
        return new JSONObject(lines.get(lines.size() - 1));
    }

    private void assertFeedbackAndClosed(ReportActivity host) {
        // Exactly one broadcast, carrying the same content id and channel that open() put in the
        // intent.
        assertEquals(1, feedback.size());
        assertEquals("1001", feedback.get(0).getStringExtra("contentId"));
        assertEquals("news", feedback.get(0).getStringExtra("channelId"));
        assertTrue(host.isFinishing());
    }

    private JSONObject waitForReport() throws Exception {
        // Deadline of 15 s of wall time. Each pass runs the main looper so callbacks posted to it
        // can land, then sleeps 10 ms. Only the first report is returned, and each test expects a
        // single one.
        long end = System.currentTimeMillis() + 15000;
        while (backend.reports().isEmpty()) {
            assertTrue("no report reached the backend", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return new JSONObject(backend.reports().get(0));
    }

    private static ReportActivity open() {
        // These are the extras the assertions compare against: "1001" as content id and "news" as
        // channel.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("contentId", "1001").putExtra("contentType", 0)
                .putExtra("channelId", "news").putExtra("isNewsDetail", true);
        // setup() takes the activity through create, start and resume, so its views exist for
        // tap().
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    private static void tap(ReportActivity host, int id) {
        // Idling before the click too lets layout or work posted by open() or the previous tap
        // finish first.
        ShadowLooper.idleMainLooper();
        host.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
