/*
 * Drives the comment input screen for one post through a single emoji round trip. It seeds the
 * input with text and puts the cursor at its end, then opens the emoji panel and lays out the
 * window so the panel's pager builds its pages. It taps the first emoji and then the delete key on
 * the same page. The asserts check that the panel starts hidden, that the emoji goes in at the
 * cursor, and that one delete removes both chars of the emoji.
 */
package com.fentedex.news.newsdetail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.transsnet.news.more.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The emoji panel of comment writing: the emoji button swaps the keyboard for the panel, a
 * tapped emoji goes into the comment at the cursor, and the panel's delete key takes it out whole.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentEmojiTest {

    @Test
    public void tappedEmojiGoesIntoTheCommentAndDeleteTakesItOutWhole() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentInputActivity.class)
                .putExtra("key_post_id", "NEWS_1001");
        CommentInputActivity activity = Robolectric.buildActivity(CommentInputActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.input_comment);
        input.setText("Nice ");
        // The cursor goes to the end so the emoji lands after "Nice "; both equality checks below
        // depend on that position.
        input.setSelection(input.length());
        View panel = activity.findViewById(R.id.emoji_container);
        assertEquals(View.GONE, panel.getVisibility());

        // The Robolectric system clock moves one second ahead before the emoji button is clicked,
        // so the click comes after the activity's start time rather than at it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.icon_emoji).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        ViewPager pager = panel.findViewById(R.id.emoji_pager);
        View root = activity.getWindow().getDecorView();
        // The pager's page views exist only after a measure and layout pass; an exact 1080 by 1920
        // pass lets getChildAt(0) below return the first page.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        TableLayout page = (TableLayout) pager.getChildAt(0);
        TextView first = (TextView) ((TableRow) page.getChildAt(0)).getChildAt(0);
        String emoji = first.getText().toString();
        // A length of 2 means the emoji is one surrogate pair in UTF-16, so a delete that took a
        // single char would leave half of it and fail the last assert.
        assertEquals(2, emoji.length());
        first.performClick();
        assertEquals("Nice " + emoji, input.getText().toString());

        // The delete key is taken as the last child of the page's third row (index 2).
        ViewGroup lastRow = (ViewGroup) page.getChildAt(2);
        ImageView delete = (ImageView) lastRow.getChildAt(lastRow.getChildCount() - 1);
        delete.performClick();
        assertEquals("Nice ", input.getText().toString());
    }
}
