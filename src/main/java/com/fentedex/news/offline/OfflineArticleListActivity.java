package com.fentedex.news.offline;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fentedex.news.base.BaseActivity;
import com.fentedex.news.db.AppDatabase;
import com.fentedex.news.db.dao.OfflineArticleListDao;
import com.fentedex.news.db.entity.Article;
import com.fentedex.news.util.ThreadUtils;
import com.transsnet.news.more.R;

import java.util.Collections;
import java.util.List;

/**
 * All stored offline articles of one channel (key_channel_id, titled key_channel_name), newest
 * first. Returns RESULT_OK when an article was opened, so the caller redraws its read marks.
 */
public class OfflineArticleListActivity extends BaseActivity {

    /** Set by {@link OfflineArticleAdapter} when a row is opened. */
    public boolean articleRead;

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_article_list);
        setTitle(getIntent().getStringExtra("key_channel_name"));
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        final String channelId = getIntent().getStringExtra("key_channel_id");
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<Article> articles = AppDatabase.getInstance().offlineArticleListDao.queryBuilder()
                        .where(OfflineArticleListDao.Properties.channelId.eq(channelId))
                        .orderAsc(OfflineArticleListDao.Properties.id).list();
                // Stored oldest first, shown newest first as on the offline screen.
                Collections.reverse(articles);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            recyclerView.setAdapter(new OfflineArticleAdapter(OfflineArticleListActivity.this, articles));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        if (articleRead) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
