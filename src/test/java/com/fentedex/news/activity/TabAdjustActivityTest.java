/*
 * Exercises TabAdjustActivity on Nigeria's channel list. setUp resets ChannelItem's static list
 * and chosen index, reinitialises the channels, builds the activity and lays out its RecyclerView
 * so view holders exist. Drags go through ItemMoveCallback.onMove, removals through a row's remove
 * button in edit mode. Results are read back from ChannelItem's static list. ids appends a suffix
 * to hidden channels, so order and visibility show in one string.
 */
package com.fentedex.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fentedex.news.adapter.ChannelEditAdapter;
import com.fentedex.news.adapter.ItemMoveCallback;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.userdata.ChannelManager;
import com.transsnet.news.more.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel editor: channels come from the bundled list of the chosen country; a drag
 * reorders them, the edit mode removes one, and closing hands the saved order back.
 */
@RunWith(RobolectricTestRunner.class)
public class TabAdjustActivityTest {

    private ActivityController<TabAdjustActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() {
        CountryUtils.setCountryAndLanguage("ng", "en");
        ChannelItem.setChannelItems(new ArrayList<ChannelData>());
        // Resets the chosen index so a value left by another test in this JVM does not carry over.
        ChannelItem.setChosenChannel(0);
        ChannelManager.initChannels();
        controller = Robolectric.buildActivity(TabAdjustActivity.class).setup();
        list = controller.get().findViewById(R.id.recyclerView);
        layout();
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        // measure(0, 0) passes UNSPECIFIED specs of size zero; the layout call then gives the rows
        // their 480x2000 bounds.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
    }

    private static List<String> ids(List<ChannelData> channels) {
        List<String> ids = new ArrayList<>();
        for (ChannelData channel : channels) {
            // For example, a hidden football channel becomes "football-hidden".
            ids.add(channel.channelId + (channel.show ? "" : "-hidden"));
        }
        return ids;
    }

    @Test
    public void dragReordersAndClosingSavesTheOrderForThePager() {
        // Football is list index 2 but adapter position 3, so the adapter has one row before the
        // channels.
        assertEquals("[for_you, news, football, entertainment, world]", ids(ChannelItem.getChannelItems()).toString());

        // Drag "football" (row 3) below "entertainment" (row 4), as ItemTouchHelper reports it.
        ItemMoveCallback callback = new ItemMoveCallback((ChannelEditAdapter) list.getAdapter());
        // onMove returns true when the adapter accepts the move.
        assertTrue(callback.onMove(list, list.findViewHolderForAdapterPosition(3),
                list.findViewHolderForAdapterPosition(4)));
        // Lays out again so the moved rows are rebound before row 3 is read.
        layout();
        assertEquals("Entertainment",
                ((TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.channel_name)).getText());

        controller.get().findViewById(R.id.iv_back).performClick();

        // Back finishes with RESULT_OK, and the static list already holds the new order.
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals("[for_you, news, entertainment, football, world]", ids(ChannelItem.getChannelItems()).toString());
        // The next start reads the saved order.
        ChannelItem.setChannelItems(new ArrayList<ChannelData>());
        ChannelManager.initChannels();
        assertEquals("[for_you, news, entertainment, football, world]", ids(ChannelItem.getChannelItems()).toString());
    }

    @Test
    public void removingFromAFullListBringsBackTheMoreChannelsHeader() {
        // Edit mode shows each row's remove button.
        controller.get().findViewById(R.id.tv_edit).performClick();
        layout();
        // The rows the list is told about must add up to the rows the adapter has.
        final int[] notified = {list.getAdapter().getItemCount()};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notified[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notified[0] -= itemCount;
            }
        });
        // Removes football, at adapter position 3.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.remove_channel).performClick();
        layout();

        assertEquals(list.getAdapter().getItemCount(), notified[0]);

        // Seven rows: the leading row, the four shown channels at positions 1 to 4, the
        // more_channels header at 5 and hidden football at 6, that is 1 + 4 + 1 + 1.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(7, list.getChildCount());
        assertEquals(controller.get().getString(R.string.more_channels),
                ((TextView) list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.tap_edit)).getText());
        assertEquals("Football",
                ((TextView) list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.channel_name)).getText());
        // Football moves to the end of the static list with show set to false.
        assertEquals("[for_you, news, entertainment, world, football-hidden]", ids(ChannelItem.getChannelItems()).toString());
        assertFalse(ChannelItem.getChannelItems().get(4).show);
    }

    @Test
    public void lockedChannelIsNotDisplaced() {
        ItemMoveCallback callback = new ItemMoveCallback((ChannelEditAdapter) list.getAdapter());
        // Drags football onto position 2, which holds news; the order stays as bundled, so news is
        // not displaced.
        callback.onMove(list, list.findViewHolderForAdapterPosition(3), list.findViewHolderForAdapterPosition(2));
        assertEquals("[for_you, news, football, entertainment, world]", ids(ChannelItem.getChannelItems()).toString());
    }
}
