/*
 * Fetches the first page of messages with a null cursor. A good result is appended to the adapter;
 * a failure or an empty list puts text into the hint view instead. The hint view also carries the
 * language notice, so a later failure or empty result overwrites that notice.
 */
package com.fentedex.news.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.adapter.MessageAdapter;
import com.fentedex.news.base.BaseActivity;
import com.fentedex.news.data.MessageResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.transsnet.news.more.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's messages (replies and likes to their comments). It loads the first page
 * into MessageAdapter, whose footer pages on from there. Opened from a reply push in another
 * language with the extra "language_not_match", it says so above the list.
 */
public class MessageActivity extends BaseActivity {

    MessageAdapter adapter;
    TextView hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hint = findViewById(R.id.message_hint);
        // Shown before the load starts, so if the load then sets the hint, this notice is
        // replaced.
        if (getIntent().getBooleanExtra("language_not_match", false)) {
            showHint(R.string.language_not_match);
        }
        RecyclerView list = findViewById(R.id.message_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter(this);
        list.setAdapter(adapter);
        loadFirstPage();
    }

    private void loadFirstPage() {
        // null asks for the first page; Retrofit on Android runs these callbacks on the main
        // thread, so the views can be changed directly.
        ApiFactory.createService(ApiService.class).getMessageList(null).enqueue(new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                MessageResponse body = response.body();
                // An HTTP error, a missing body, a server-side failure flag or a missing list all
                // count as a failure.
                if (!response.isSuccessful() || body == null || !body.isSuccessful() || body.messages == null) {
                    showHint(R.string.failed);
                } else if (body.messages.isEmpty()) {
                    showHint(R.string.no_messages);
                } else {
                    // Appends rather than replaces; this runs once per activity, into the empty
                    // adapter made in onCreate.
                    adapter.messages.addAll(body.messages);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                showHint(R.string.failed);
            }
        });
    }

    /**
     * text is a string resource id.
     */
    private void showHint(int text) {
        hint.setText(text);
        hint.setVisibility(View.VISIBLE);
    }
}
