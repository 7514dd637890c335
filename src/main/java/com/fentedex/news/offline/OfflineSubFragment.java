/*
 * Shows offline articles grouped by channel and downloads new ones channel by channel. Stored rows
 * are read from the database on a background thread and swapped into articlesByChannel on the UI
 * thread; the adapter shares that map. A run starts from the settings screen result, the download
 * panel callback or the update button, each of which fills selectedChannels and articleUnit before
 * calling downloadNextChannel. That method sends one request per channel and calls itself again
 * from the response, so at most one request is in flight. Each success is prepended to the
 * in-memory map and written to the database off the UI thread, and finishDownload restores the
 * views and reports the count.
 */
package com.fentedex.news.offline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.db.AppDatabase;
import com.fentedex.news.db.entity.Article;
import com.fentedex.news.db.dao.OfflineArticleListDao;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.ReaderSwitchDialog;
import com.fentedex.news.storage2.PrefsProvider;
import com.fentedex.news.util.StringFormatUtils;
import com.fentedex.news.util.ThreadUtils;
import com.fentedex.news.widget.ToastUtils;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final public class OfflineSubFragment extends BaseFragment implements View.OnClickListener, DownloadPanel.Callback {
    private RecyclerView recyclerView;
    private OfflineChannelAdapter adapter;
    private DownloadPanel downloadPanel;
    private ProgressView progressView;
    private TextView progressText;

    /**
     * Set after a selection comes back from the settings screen; while the map is empty it makes
     * refreshViewState show the top settings bar instead of the download panel. resetDownloadUi
     * and the clear dialog set it back to false.
     */
    private boolean hasPendingDownload;
    private View progressContainer;
    private View topSettingContainer;

    protected View rootView;

    /**
     * Holds the most recent request so that tapping the progress view can cancel it; it stays null
     * until the first download.
     */
    private Call<BaseResponse<List<ListArticle>>> downloadCall;
    private LayoutInflater layoutInflater;

    /**
     * Channels to download, in order, with label holding the channel id and text the name; the
     * update button reuses it as long as it is not empty.
     */
    private List<OfflineArticle> selectedChannels = new ArrayList<>();
    /**
     * Articles requested per channel, also used for the progress total: 3 channels with a unit of
     * 10 show a total of 30.
     */
    private int articleUnit = 10;
    private TextView updateButton;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadChannels();
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so it is detached from its old parent
        // first; adding a view that still has a parent would fail in the new container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
            return rootView;
        }

        layoutInflater = LayoutInflater.from(getContext());
        rootView = layoutInflater.inflate(R.layout.fragment_offline_sub, container, false);
        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        updateButton = rootView.findViewById(R.id.update_btn);
        Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_history);
        updateButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        updateButton.setOnClickListener(this);
        // updateButton must be assigned before this call, because refreshUpdateTime writes its
        // text.
        refreshUpdateTime();

        View tView = rootView.findViewById(R.id.clear_btn);
        TextView textView = (TextView) tView;
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                AppCompatResources.getDrawable(getContext(), R.drawable.ic_delete), null, null, null);
        textView.setOnClickListener(this);

        tView = rootView.findViewById(R.id.setting_btn);
        textView = (TextView) tView;
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                AppCompatResources.getDrawable(getContext(), R.drawable.ic_setting), null, null, null);
        textView.setOnClickListener(this);

        downloadPanel = rootView.findViewById(R.id.download_panel);
        // channels was already filled in onCreate by loadChannels, which runs before onCreateView.
        downloadPanel.setChannels(channels, true);
        downloadPanel.setClickListener(this);

        progressView = rootView.findViewById(R.id.progress_view);
        progressText = rootView.findViewById(R.id.progress_tv);
        progressContainer = rootView.findViewById(R.id.progress_container);
        progressView.setOnClickListener(this);

        topSettingContainer = rootView.findViewById(R.id.top_setting_container);

        return rootView;
    }

    private void refreshUpdateTime() {
        // Defaults to now, so before any update the interval is 0 and the text reads just updated.
        // For an interval of 90 minutes the hour branch gives 90/60 = 1, because the division is
        // integer; an interval of exactly 5 minutes still reads just updated, since the minute
        // test is strict.
        long updateTime = PrefsProvider.getAppPreferences().getLong("last_update_time_mils", System.currentTimeMillis());
        long interval = System.currentTimeMillis() - updateTime;
        String time = "";
        if (interval >= DateUtils.DAY_IN_MILLIS * 2) {
            time = App.instance.getString(R.string.downloa_new_articles);
        } else if (interval >= DateUtils.DAY_IN_MILLIS) {
            time = App.instance.getString(R.string.updated_1_d_ago);
        } else if (interval > DateUtils.HOUR_IN_MILLIS) {
            time = StringFormatUtils.formatString(App.instance, R.string.updated_h_prefix_ago, interval / DateUtils.HOUR_IN_MILLIS);
        } else if (interval > DateUtils.MINUTE_IN_MILLIS * 5) {
            time = StringFormatUtils.formatString(App.instance, R.string.updated_min_prefix_ago, interval / DateUtils.MINUTE_IN_MILLIS);
        } else {
            time = App.instance.getString(R.string.just_updated);
        }
        updateButton.setText(time);
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshUpdateTime();
    }

    private LinkedHashMap<String, List<Article>> articlesByChannel = new LinkedHashMap<>();

    @Override
    @SuppressLint("StaticFieldLeak")
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One query per channel runs off the UI thread; the finished map is then swapped in on the
        // UI thread in one step, so the adapter never sees a partly loaded map.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final LinkedHashMap<String, List<Article>> loaded = new LinkedHashMap<>();

                List<ChannelData> channelData = ChannelItem.getChannelItems();
                for (ChannelData data : channelData) {
                    List<Article> articles = AppDatabase.getInstance().offlineArticleListDao.queryBuilder()
                            .where(OfflineArticleListDao.Properties.channelId.eq(data.channelId))
                            .orderAsc(OfflineArticleListDao.Properties.id).list();
                    if (articles.size() > 0) {
                        Collections.reverse(articles);
                        loaded.put(data.channelId, articles);
                    }
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        articlesByChannel.clear();
                        articlesByChannel.putAll(loaded);
                        refreshViewState();
                    }
                });
            }
        });

    }

    /**
     * Chooses between three layouts: the list with the top bar when any channel has articles, and
     * otherwise either the top bar (while a download is pending) or the download panel.
     */
    private void refreshViewState() {
        refreshUpdateTime();
        if (articlesByChannel.size() > 0) {
            downloadPanel.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter is created once around the same map instance, so later changes to the
            // map only need a notify.
            if (adapter == null) {
                adapter = new OfflineChannelAdapter(this, articlesByChannel);
                topSettingContainer.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (hasPendingDownload) {
                topSettingContainer.setVisibility(View.VISIBLE);
                downloadPanel.setVisibility(View.GONE);
            } else {
                topSettingContainer.setVisibility(View.GONE);
                downloadPanel.setVisibility(View.VISIBLE);
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Every channel from getChannelItems, wrapped with label as id and text as name, passed to the
     * download panel and the settings screen.
     */
    private ArrayList<OfflineArticle> channels = new ArrayList<>();

    private void loadChannels() {
        channels.clear();
        List<ChannelData> channelData = ChannelItem.getChannelItems();
        for (ChannelData data : channelData) {
            OfflineArticle article = new OfflineArticle();
            article.text = data.channelName;
            article.label = data.channelId;
            channels.add(article);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 123 is the request code the setting button uses for the settings screen.
            if (requestCode == 123) {
                if (data == null)
                    return;

                List<OfflineArticle> list = data.getParcelableArrayListExtra("key_selected_list");
                // Falls back to 10 articles per channel when the extra is missing.
                articleUnit = data.getIntExtra("key_selected_article_unit", 10);

                if (list != null && list.size() > 0) {
                    selectedChannels.clear();
                    selectedChannels.addAll(list);

                    // resetDownloadUi clears hasPendingDownload, so the flag has to be set after
                    // it.
                    resetDownloadUi();
                    hasPendingDownload = true;


                    // Refresh channel list
                    loadChannels();
                    downloadPanel.setChannels(channels, true);

                    downloadNextChannel();
                }
            } else if (requestCode == 456) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Index of the next channel in selectedChannels to request; downloadedCount sums the articles
     * received during the current run.
     */
    int downloadIndex = 0;
    private int downloadedCount = 0;

    private void resetDownloadUi() {
        downloadPanel.setVisibility(View.GONE);
        topSettingContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);

        downloadIndex = 0;
        downloadedCount = 0;
        hasPendingDownload = false;
    }

    private void downloadNextChannel() {
        int totalCount = selectedChannels.size() * articleUnit;
        // Progress is updated before the end check, so it shows the share of channels already
        // requested: with 2 channels the calls show 0, 0.5 and then 1.0 before it is reset to 0.
        progressView.setProgress(1.f * downloadIndex / selectedChannels.size());
        progressText.setText(StringFormatUtils.formatString(App.instance, R.string.downloading_articles_prefix, downloadedCount, totalCount));

        // Reached once every selected channel has been requested; the run ends here.
        if (downloadIndex >= selectedChannels.size()) {
            finishDownload();
            progressView.setProgress(0.f);
            topSettingContainer.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
            return;
        }

        topSettingContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        // The index is advanced before the request is sent, so the recursive call from the
        // response moves on to the next channel.
        OfflineArticle article = selectedChannels.get(downloadIndex++);
        final String channelId = article.label;
        final String channelName = article.text;
        downloadCall = apiService.getOfflineArticles(channelId, articleUnit);
        downloadCall.enqueue(new Callback<BaseResponse<List<ListArticle>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<ListArticle>>> call, Response<BaseResponse<List<ListArticle>>> response) {
                // Once the screen is gone or the call was cancelled the chain stops here without
                // requesting further channels.
                if (getActivity() == null || getActivity().isFinishing() || call.isCanceled() || isDetached())
                    return;
                // Only a successful HTTP response with bizCode 10000 adds articles; any other
                // response skips this channel and the run continues.
                if (response.isSuccessful() && response.body() != null && response.body().bizCode == 10000) {
                    // New items go in at index 0, so the batch lands reversed ahead of older ones:
                    // existing [A] with response [x, y] becomes [y, x, A].
                    List<Article> articles = articlesByChannel.get(channelId);
                    if (articles == null) {
                        articles = new ArrayList<>();
                    }
                    // The in-memory list gets a light Article with id, title, body and channel,
                    // while newArticles collects full rows with times, origin URL and publisher
                    // data for the database.
                    final List<Article> newArticles = new ArrayList<>();
                    List<ListArticle> datas = response.body().data;
                    downloadedCount += datas.size();
                    for (ListArticle data : datas) {
                        Article info = new Article();
                        info.articleId = data.id;
                        info.articleTitle = data.title;
                        info.channelId = channelId;
                        info.body = data.body;
                        info.channelName = channelName;
                        articles.add(0, info);

                        Article dbArticle = new Article();
                        dbArticle.articleId = data.id;
                        dbArticle.articleTitle = data.title;
                        dbArticle.body = data.body;
                        dbArticle.releaseTime = data.releaseTime;
                        dbArticle.updateTime = data.postTime;
                        dbArticle.originUrl = data.originUrl;
                        dbArticle.channelName = channelName;
                        dbArticle.channelId = channelId;
                        dbArticle.logoImgUrl = data.publisher == null ? null : data.publisher.logo;
                        dbArticle.source = data.publisher == null ? null : data.publisher.name;
                        newArticles.add(dbArticle);
                    }
                    // The put is needed when the channel had no list yet; otherwise it stores the
                    // same list again.
                    articlesByChannel.put(channelId, articles);
                    if (adapter == null) {
                        adapter = new OfflineChannelAdapter(OfflineSubFragment.this, articlesByChannel);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateData(articlesByChannel);
                    }
                    recyclerView.setVisibility(View.VISIBLE);

                    // Database writes run off the UI thread; newArticles is a local list that
                    // nothing else changes afterwards.
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            for (Article article : newArticles) {
                                // ARTICLE_ID is unique: an article downloaded again replaces its row
                                AppDatabase.getInstance().offlineArticleListDao.insertOrReplace(article);
                            }
                        }
                    });
                }
                // Called after success and after a rejected response alike, so a channel that
                // returns bad data is skipped rather than ending the run.
                downloadNextChannel();
            }

            @Override
            public void onFailure(Call<BaseResponse<List<ListArticle>>> call, Throwable t) {
                // A cancelled call is ended by the progress view click handler, which already
                // calls finishDownload itself.
                if (call.isCanceled())
                    return;
                // A network failure ends the whole run; the remaining channels are not requested.
                progressView.setProgress(0.f);
                topSettingContainer.setVisibility(View.VISIBLE);
                progressContainer.setVisibility(View.GONE);
                finishDownload();
            }
        });
    }

    /**
     * Restores the view state, then reports downloadedCount, showing the failure message when the
     * count is 0.
     */
    private void finishDownload() {
        refreshViewState();
        if (downloadedCount > 0) {
            String tip = StringFormatUtils.formatString(getContext(), R.string.successfully_downloaded_prefix, downloadedCount);
            ToastUtils.makeToast(App.instance, tip).show();

        } else {
            ToastUtils.makeToast(App.instance, App.instance.getString(R.string.failed_download)).show();
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_btn:
                resetDownloadUi();
                // With no selection yet, it is rebuilt from the saved article unit and channel
                // ids; matches keep the order of getChannelItems, not the saved order.
                if (selectedChannels.size() == 0) {
                    articleUnit = PrefsProvider.getAppPreferences().getInt("settins_channel_article_unit", 10);
                    List<String> chennelIds = OfflineChannelPrefs.getSavedChannelIds();
                    List<ChannelData> channelData = ChannelItem.getChannelItems();
                    if (chennelIds != null) {
                        for (ChannelData data : channelData) {
                            if(chennelIds.contains(data.channelId)){
                                OfflineArticle article = new OfflineArticle();
                                article.label = data.channelId;
                                article.text = data.channelName;
                                selectedChannels.add(article);
                            }
                        }
                    }

                    if (selectedChannels.size() == 0) {
                        // When no saved id matches, the first two channels of getChannelItems are
                        // downloaded.
                        for (int i = 0; i < 2; i++) {
                            OfflineArticle article = new OfflineArticle();
                            ChannelData channelData1 = channelData.get(i);
                            article.label = channelData1.channelId;
                            article.text = channelData1.channelName;
                            selectedChannels.add(article);
                        }
                    }
                }
                downloadNextChannel();
                // The update time is saved when the run starts, not when it finishes.
                PrefsProvider.getAppPreferences().edit().putLong("last_update_time_mils", System.currentTimeMillis()).apply();
                refreshUpdateTime();
                break;
            case R.id.clear_btn:
                if (getActivity() != null) {
                    final ReaderSwitchDialog dialog = new ReaderSwitchDialog(getActivity());
                    dialog.titleView.setText(R.string.clear_offline_tip);
                    dialog.confirmView.setText(R.string.confirm);
                    dialog.listener = new ReaderSwitchDialog.Callback2() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            // The in-memory map is cleared at once while the rows are deleted in
                            // the background; with the map empty and no pending download,
                            // refreshViewState shows the download panel.
                            articlesByChannel.clear();
                            ThreadUtils.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    AppDatabase.getInstance().offlineArticleListDao.deleteAll();
                                }
                            });
                            hasPendingDownload = false;
                            refreshViewState();
                        }
                    };
                    dialog.show();
                }
                break;
            case R.id.setting_btn:
                Intent intent = new Intent(getActivity(), OfflineSettingsActivity.class);
                // The settings screen gets the full channel list; its selection comes back through
                // onActivityResult with request code 123.
                intent.putParcelableArrayListExtra("key_channel_list", channels);
                startActivityForResult(intent, 123);
                break;
            case R.id.progress_view:
                if (downloadCall != null) {
                    // The callbacks return early for a cancelled call, so the UI reset and
                    // finishDownload here end the run.
                    downloadCall.cancel();
                    progressContainer.setVisibility(View.GONE);
                    progressView.setProgress(0.f);
                    topSettingContainer.setVisibility(View.VISIBLE);
                    finishDownload();
                }
                break;
        }
    }

    @Override
    public final void onSelectionChanged(ArrayList<OfflineArticle> selectedItems, int articleUnit) {
        selectedChannels.clear();
        selectedChannels.addAll(selectedItems);
        this.articleUnit = articleUnit;
        resetDownloadUi();
        downloadNextChannel();
    }

    private ApiService apiService = ApiFactory.createService(ApiService.class);
}
