package com.fentedex.news.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.adapter.ChannelEditAdapter;
import com.fentedex.news.adapter.HolderCallback;
import com.fentedex.news.adapter.ItemMoveCallback;
import com.fentedex.news.base.BaseActivity;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.userdata.ChannelManager;
import com.transsnet.news.more.R;

/**
 * Channel editor: shown and hidden channels in ChannelEditAdapter, a long press starts dragging a
 * channel, the edit button switches the remove buttons on and off. Whatever way it closes, the
 * edited list is saved and the caller (ChannelPagerFragment, request 1000) gets RESULT_OK.
 */
public class TabAdjustActivity extends BaseActivity implements HolderCallback, View.OnClickListener {

    private ChannelEditAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private TextView editButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_adjust);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new ChannelEditAdapter(this, this);
        recyclerView.setAdapter(adapter);
        itemTouchHelper = new ItemTouchHelper(new ItemMoveCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        editButton = findViewById(R.id.tv_edit);
        editButton.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        setResult(RESULT_OK);
    }

    @Override
    public void onHolderAction(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
            return;
        }
        // The header text and the remove buttons follow editMode, so every row is rebound.
        adapter.editMode = !adapter.editMode;
        editButton.setText(adapter.editMode ? R.string.feed_edit_done : R.string.edit);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        ChannelManager.saveUserChannels(ChannelItem.getChannelItems());
        super.finish();
    }
}
