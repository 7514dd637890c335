/*
 * Runs the app's main screen, where a bottom navigation bar switches among four fragments in one
 * container and a side drawer offers account, data-saving, country, messages, saved items,
 * following, settings and feedback. Each tab switch uses one fragment transaction that first hides
 * every fragment created so far and then adds the chosen one on first use or shows it again.
 * currentTab holds the last selected tab, so a second tap on the same tab refreshes that tab
 * instead of switching. onCreate wires the views, starts a sync of followed labels with the
 * server, registers an account broadcast receiver, and starts delayed and background network
 * checks. Incoming intents, both at creation and through onNewIntent, go through handleIntent,
 * while results from child activities are forwarded to fragments or trigger an account refresh.
 */
package com.fentedex.news.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import io.reactivex.Observer;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.auth.AuthBroadcastReceiver;
import com.fentedex.news.base.BaseActivity;
import com.fentedex.news.abtest.AppConfig;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.data.AccountInfo;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.Country;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.MessageCountResponse;
import com.fentedex.news.follow.ArticleListFragment;
import com.fentedex.news.follow.ChannelPagerFragment;
import com.fentedex.news.follow.FollowFragment;
import com.fentedex.news.myfollow.MyFollowingActivity;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.notification.KeepAliveService;
import com.fentedex.news.offline.OfflineFragment;
import com.fentedex.news.service.AccountHandler;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.storage.FeatureSwitch;
import com.fentedex.news.update.DownloadTask;
import com.fentedex.news.update.UpdateCheckCallback;
import com.fentedex.news.userdata.FavoriteManager;
import com.fentedex.news.userdata.FollowCache;
import com.fentedex.news.user.SettingActivity;
import com.fentedex.news.user.UserInfoActivity;
import com.fentedex.news.util.IoToIoTransformer;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.util.ThreadUtils;
import com.fentedex.news.util.ToastUtils;
import com.fentedex.news.videolist.VideoListFragment;
import com.fentedex.news.videolist.VideoListPresenter;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.CommonListView;
import com.google.gson.Gson;
import com.netease.tech.uibus.UIBusService;
import com.news.player.controller.VideoPlayerManager;
import com.transsnet.news.more.R;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the drawer entries wired in onCreate and as the completion
 * listener for the remote-config fetch started there.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, com.google.android.gms.tasks.OnCompleteListener<Void> {

    private BottomNavigationView bottomNavigation;
    DrawerLayout drawerLayout;
    private CircleImageView userIcon;
    private TextView registerLoginText;
    private TextView registerHintText;
    /**
     * Shown, together with a drawable at the end of messageText, only when the delayed
     * message-count request reports a count above zero.
     */
    ImageView redPoint;
    TextView messageText;
    private ImageView meIcon;
    private View messageContainer;
    private Switch saveModeSwitch;
    View titleBar;
    private ImageView countryFlag;

    /**
     * Created lazily the first time the news tab is selected. onCreate selects the news tab before
     * calling handleIntent, which reads this field.
     */
    private ChannelPagerFragment newsFragment;
    /**
     * These three are also created on the first selection of their tab and kept for the activity's
     * life; hideFragments checks each of them for null.
     */
    FollowFragment followFragment;
    OfflineFragment offlineFragment;
    VideoListFragment videoFragment;

    /**
     * Registered in onCreate, then unregistered and cleared in onDestroy.
     */
    AuthBroadcastReceiver accountReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gives the superclass a new empty Bundle in place of savedInstanceState, so nothing saved
        // by an earlier instance is restored there; onSaveInstanceState likewise gives the
        // superclass a new Bundle.
        super.onCreate(new Bundle());
        // Starts the followed-label sync before any view exists. Its result goes only to
        // FollowCache and a local broadcast, never to this activity's views.
        loadFollowedLabels();

        // report enter main page event
        AnalyticsHelper.logEvent("enter_app", "id", "page_main");

        setContentView(R.layout.activity_main);
        countryFlag = findViewById(R.id.main_country_flag);
        // getSelectedCountry may return null; the flag then keeps the image set in the layout.
        Country country = CountryUtils.getSelectedCountry();
        if (country != null) {
            countryFlag.setImageResource(country.roundIcon);
        }
        titleBar = findViewById(R.id.title_bar);
        redPoint = findViewById(R.id.main_red_point);
        messageText = findViewById(R.id.message_text);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // currentTab is overwritten only after each case has done its work, so the checks inside a
        // case still see the previous tab. For example, tapping Follow while currentTab is 1 only
        // refreshes the article list, while tapping it from any other tab swaps the fragments.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.tab_news:
                        showNewsTab();
                        currentTab = 0;
                        break;

                    case R.id.tab_follow:
                        if (currentTab == 1) {
                            // The follow fragment's articleFragment may not exist yet, and in that
                            // case a repeat tap does nothing.
                            if (followFragment.articleFragment != null) {
                                followFragment.articleFragment.refreshFromTop();
                            }
                        } else {
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            // Everything is hidden before the add or show, so after commit only
                            // one fragment in fragment_contents is visible.
                            hideFragments(fragmentTransaction);
                            if (followFragment == null) {
                                followFragment = FollowFragment.newInstance();
                                fragmentTransaction.add(R.id.fragment_contents, followFragment);
                            } else {
                                fragmentTransaction.show(followFragment);
                            }

                            fragmentTransaction.commit();
                            titleBar.setVisibility(View.VISIBLE);
                        }
                        // Leaving the news tab always restores its home icon and title, undoing
                        // the refresh look set by updateNewsTab(true).
                        updateNewsTab(false);
                        currentTab = 1;
                        break;

                    case R.id.tab_video:
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        hideFragments(fragmentTransaction);
                        if (videoFragment == null) {
                            videoFragment = VideoListFragment.newInstance();
                            // The presenter is built around the new fragment, and this activity
                            // keeps no reference to it.
                            VideoListPresenter presenter = new VideoListPresenter(videoFragment);
                            // Added under VideoListFragment.TAG so that onActivityResult can look
                            // it up by tag later.
                            fragmentTransaction.add(R.id.fragment_contents, videoFragment, VideoListFragment.TAG);
                        } else {
                            fragmentTransaction.show(videoFragment);
                        }

                        fragmentTransaction.commit();
                        titleBar.setVisibility(View.VISIBLE);
                        // A repeat tap on the video tab posts ScrollToTopRunnable; a first tap
                        // only shows the list.
                        if (currentTab == 2) {
                            // 点击刷新
                            ThreadUtils.post(new ScrollToTopRunnable(MainActivity.this));
                        }
                        updateNewsTab(false);
                        updateFollowTab();
                        currentTab = 2;
                        break;

                    case R.id.tab_me:
                        // Reuses the fragmentTransaction variable declared in the video case,
                        // because all cases of a switch share one scope.
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        hideFragments(fragmentTransaction);
                        if (offlineFragment == null) {
                            offlineFragment = OfflineFragment.newInstance();
                            fragmentTransaction.add(R.id.fragment_contents, offlineFragment);
                        } else {
                            fragmentTransaction.show(offlineFragment);
                        }

                        fragmentTransaction.commit();
                        // This is the only tab that hides the title bar; every other path through
                        // the listener makes it visible again.
                        titleBar.setVisibility(View.GONE);
                        updateNewsTab(false);
                        updateFollowTab();
                        currentTab = 3;
                        break;
                }
                // Returning true lets the navigation view mark the tapped item as selected,
                // including ids that match no case.
                return true;
            }
        });

        Resources resource = getResources();
        bottomNavigation.setItemTextColor(resource.getColorStateList(R.color.bottom_navigation_color));
        // Selecting the news tab runs the listener above, which creates newsFragment and sets
        // currentTab to 0.
        bottomNavigation.setSelectedItemId(R.id.tab_news);

        drawerLayout = findViewById(R.id.main_drawer);
        messageContainer = findViewById(R.id.message_container);
        meIcon = findViewById(R.id.me_icon);
        findViewById(R.id.me_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        // All four callbacks are empty, so opening and closing the drawer triggers nothing in this
        // activity.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        userIcon = findViewById(R.id.draw_user_icon);
        userIcon.setOnClickListener(this);
        registerLoginText = findViewById(R.id.register_login);
        registerLoginText.setOnClickListener(this);
        registerHintText = findViewById(R.id.register_hint);
        registerHintText.setOnClickListener(this);

        saveModeSwitch = findViewById(R.id.save_mode_switch);
        saveModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value comes from the stored mode, not from the switch, so the stored
                // value, the switch and the logged event all use the same flipped value. For
                // example, a stored false becomes true, the switch is checked, and noPic is logged
                // as "true".
                boolean savedMode = AppConfig.isNoPicMode();
                AppConfig.setNoPicMode(!savedMode);
                setSaveModeChecked(!savedMode);
                AnalyticsHelper.logEvent("save_data", "noPic", !savedMode + "");
            }
        });

        // Brings the switch in line with the stored mode at start, because the click handler only
        // flips the stored value.
        setSaveModeChecked(AppConfig.isNoPicMode());

        CommonListView countryLanguageContainer = findViewById(R.id.country_language_container);
        countryLanguageContainer.setLeftImg(CountryUtils.getFlagResId());
        countryLanguageContainer.setOnClickListener(this);

        findViewById(R.id.message_container).setOnClickListener(this);
        findViewById(R.id.saved_container).setOnClickListener(this);
        findViewById(R.id.following_container).setOnClickListener(this);
        findViewById(R.id.setting_container).setOnClickListener(this);
        findViewById(R.id.feedback_container).setOnClickListener(this);

        // After a login reported by the account broadcast, followed labels are fetched again and
        // the drawer header is refreshed; failures are ignored.
        accountReceiver = new AuthBroadcastReceiver(this, new AccountHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                loadFollowedLabels();
                updateUserInfo();
            }
            @Override
            public void onFailure() {

            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.transsnet.news.ACCOUNTINFO_BROADCAST");
        // The account broadcast is local, so the receiver is registered on its local broadcast
        // manager, and onDestroy unregisters it through the same manager.
        accountReceiver.broadcastManager.registerReceiver(accountReceiver, filter);

        // Deferred by 5000 through ThreadUtils.postDelayed, this binds the push token, fetches
        // favorites and, for a signed-in user, requests the unread message count. The account is
        // checked when the runnable runs, not during onCreate.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                AccountHelper.getInstance().bindPushToken();
                FavoriteManager.getInstance().fetchFavorites();
                if (AccountHelper.getInstance().getAccount() != null) {
                    ApiService apiService = ApiFactory.createService(ApiService.class);
                    apiService.getNewMessageCount().enqueue(new Callback<MessageCountResponse>() {
                        @Override
                        public void onResponse(Call<MessageCountResponse> call, Response<MessageCountResponse> response) {
                            // A canceled call leaves both indicators as they are.
                            if (call.isCanceled()) {
                                return;
                            }

                            // This needs HTTP success, a body, and success reported inside the
                            // body; any other response goes to onFailure, which hides both
                            // indicators. For example, msgCount 3 shows the red point and the
                            // drawable, while 0 hides them.
                            if (response.isSuccessful() && response.body() != null && response.body().isSuccessful()) {
                                if (response.body().msgCount > 0) {
                                    redPoint.setVisibility(View.VISIBLE);
                                    messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.red_circle, 0);
                                } else {
                                    redPoint.setVisibility(View.GONE);
                                    messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                                }
                            } else {
                                // Passes a null Throwable, which onFailure never reads.
                                onFailure(call, null);
                            }
                        }

                        @Override
                        public void onFailure(Call<MessageCountResponse> call, Throwable t) {
                            redPoint.setVisibility(View.GONE);
                            messageText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    });
                }
            }
        }, 5000);
        handleIntent(getIntent());

        DownloadTask downloadTask = new DownloadTask(this);
        // showCheckingToast decides whether the checking-update toast appears. Any earlier toast
        // held in the static field is canceled first, so only one of them is on screen.
        if (downloadTask.showCheckingToast) {
            if (DownloadTask.checkingToast != null) {
                DownloadTask.checkingToast.cancel();
            }
            DownloadTask.checkingToast = ToastUtils.show(R.string.checking_update);
        }
        // Sends the version code and country code. UpdateCheckCallback handles the reply using the
        // same downloadTask, which is why it is built first.
        ApiFactory.createService(ApiService.class).checkUpdate(AppInfo.getVersionCode(), CountryUtils.getCountryCode())
                .enqueue(new UpdateCheckCallback(downloadTask));

        // Registers this activity as the listener, so onComplete(task) below runs when the task finishes.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(this);

        // KeepAliveService starts only when the feature switch allows it, and its intent carries
        // TelephonyManager.ACTION_RESPOND_VIA_MESSAGE as the action.
        if (FeatureSwitch.isKeepAliveEnabled()) {
            Intent intent = new Intent(this, KeepAliveService.class);
            intent.setAction(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE);
            startService(intent);
        }

    }

    @Override
    public final void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
        // Only a successful fetch is activated, after which latest_news_a is copied into
        // App.preferenceStore for other code to read. A failed fetch leaves the stored value
        // untouched.
        if (task.isSuccessful()) {
            com.google.firebase.remoteconfig.FirebaseRemoteConfig firebase = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
            firebase.activateFetched();
            boolean latestNewsA = firebase.getBoolean("latest_news_a");
            App.preferenceStore.setBoolean("latest_news_a", latestNewsA);
        }
    }

    /**
     * Fetches the user's followed labels, marks each one as followed and merges them into
     * FollowCache. If the server's list lacks any locally cached label, it uploads all cached
     * label ids. Every error ends silently in the empty onError.
     */
    private void loadFollowedLabels()
    {
        ApiService apiService = ApiFactory.createService(ApiService.class);
        apiService.userFollows()
                .compose(IoToIoTransformer.ioToIo())
                .doOnNext(listBaseResponse -> {
                    // Throwing inside doOnNext turns a bizCode other than 10000 into onError,
                    // which skips both maps and onNext.
                    if (listBaseResponse.bizCode != 10000) {
                        throw new RuntimeException("bizcode err");
                    }
                })
                .map(listBaseResponse -> listBaseResponse.data)
                .map(listBaseResponse -> {
                    // Sets the followed flag on each label in place and passes the same list on.
                    for (FollowLabelData remotefollow : listBaseResponse) {
                        remotefollow.setIsFollowed(true);
                    }

                    return listBaseResponse;
                })
                .subscribe(new Observer<List<FollowLabelData>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(List<FollowLabelData> followLabelDataList) {
                        // Only a non-empty list is merged into the cache and triggers the
                        // drawer-close broadcast.
                        if (followLabelDataList!= null && !followLabelDataList.isEmpty()) {
                            FollowCache.addRemoteFollows(followLabelDataList);
                            Intent intent = new Intent();
                            intent.setAction("action_main_drawlayout_close");
                            LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
                        }


                        // containsAll relies on FollowLabelData equality. The cache is read after
                        // addRemoteFollows, so it already holds the server's labels when the list
                        // was non-empty. For example, server [A, B] against cache [A, B, C]
                        // uploads the ids of A, B and C.
                        if (!followLabelDataList.containsAll(FollowCache.loadFollowCache()))
                        {
                            List<FollowLabelData> localFollows = FollowCache.loadFollowCache();

                            // Every cached id is sent, not only the missing ones, as a JSON array
                            // string built by Gson.
                            List<String> ids = new LinkedList<String>();
                            for (FollowLabelData followedLabel : localFollows) {
                                ids.add(followedLabel.getId());
                            }

                            ApiService apiService = ApiFactory.createService(ApiService.class);
                            apiService.follow(new Gson().toJson(ids))
                                    .compose(IoToIoTransformer.ioToIo())
                                    .subscribe(new Observer<BaseResponse>() {
                                        @Override
                                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                                        }

                                        @Override
                                        public void onNext(BaseResponse voidBaseResponse) {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent, which is then routed the same
        // way as the launching one.
        setIntent(intent);
        handleIntent(intent);
    }


    private void handleIntent(Intent intent){

        Uri uri = intent.getData();
        // A data URI takes priority and is opened through UIBusService; extras are read only from
        // intents that carry no data.
        if (uri != null) {
            ServiceLocator.getService(UIBusService.class).openUri(uri, null);
        } else {
            // The follow tab is selected only when this extra equals 1; any other value leaves the
            // tabs as they are.
            int defaultHomeTab = intent.getIntExtra("DEFAULT_NIVAGITION_ITEM", -1);
            if (defaultHomeTab == 1) {
                bottomNavigation.setSelectedItemId(R.id.tab_follow);
            }

            boolean myFollowExtra = intent.getBooleanExtra("myFollowing", false);
            // Closes the drawer, selects the follow tab and moves the news pager to page 1, then
            // returns, so default_channel_item is never read.
            if (myFollowExtra) {
                drawerLayout.closeDrawer(Gravity.START);
                bottomNavigation.setSelectedItemId(R.id.tab_follow);
                newsFragment.viewPager.setCurrentItem(1);

                return;
            }

            int defaultPagerItem = intent.getIntExtra("default_channel_item", -1);
            // Only whether this extra is present matters here, since its value is passed nowhere.
            // Its presence switches to news if needed and calls newsFragment.onResume directly.
            if (defaultPagerItem != -1) {
                if (currentTab != 0) {
                    bottomNavigation.setSelectedItemId(R.id.tab_news);
                }
                drawerLayout.closeDrawer(Gravity.START);
                newsFragment.onResume();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the drawer header each time the screen comes back, so account changes made
        // while another activity was in front appear here.
        updateUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accountReceiver != null) {
            // Unregisters through the receiver's own broadcastManager, the same one used for
            // registration. Clearing the field afterwards makes a second onDestroy do nothing.
            accountReceiver.broadcastManager.unregisterReceiver(accountReceiver);
        }
        accountReceiver = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that these animations replace the default exit transition.
        overridePendingTransition(R.anim.main_activity_in, R.anim.main_activity_out);
    }

    /**
     * With no account, the messages entry is hidden and placeholder texts and icons are shown.
     * With an account, the display name and edit-profile hint are shown, and the avatar loads only
     * if an ImageLoader is registered and the URL is not empty. An empty URL leaves userIcon with
     * whatever image it already had.
     */
    public void updateUserInfo() {
        if (AccountHelper.getInstance().getAccount() == null) {
            messageContainer.setVisibility(View.GONE);
            userIcon.setImageResource(R.drawable.me_logo);
            meIcon.setImageResource(R.drawable.ic_login);
            registerLoginText.setText(R.string.login_or_reg);
            registerHintText.setText(R.string.register_hint);
        } else {
            messageContainer.setVisibility(View.VISIBLE);
            registerLoginText.setText(AccountHelper.getInstance().getDisplayName());
            registerHintText.setText(R.string.edit_profile);
            String avatar = AccountHelper.getInstance().getAvatarUrl();
            ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
            if (imageLoader != null && !TextUtils.isEmpty(avatar)) {
                imageLoader.loadImage(this, avatar, userIcon, R.drawable.ic_login, R.drawable.ic_login);
            }
        }
    }

    /**
     * Stays -1 until the first tab selection, then holds 0 for news, 1 for follow, 2 for video and
     * 3 for me.
     */
    int currentTab = -1;
    final void setSaveModeChecked(boolean check) {
        saveModeSwitch.setChecked(check);
    }

    final void showNewsTab() {
        // On a repeat tap, the page at the pager's current position is refreshed only if it is an
        // ArticleListFragment, which assumes newsFragment.fragments is indexed the same way as the
        // pager. Otherwise the method switches to newsFragment, and in both branches the follow
        // tab's look is reset.
        if (currentTab == 0) {
            Fragment fragment = newsFragment.fragments.get(newsFragment.viewPager.getCurrentItem());
            if (fragment instanceof ArticleListFragment) {
                ((ArticleListFragment) fragment).refreshFromTop();
            }
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            hideFragments(fragmentTransaction);
            if (newsFragment == null) {
                newsFragment = ChannelPagerFragment.newInstance();
                fragmentTransaction.add(R.id.fragment_contents, newsFragment);
            } else {
                fragmentTransaction.show(newsFragment);
            }

            fragmentTransaction.commit();
            titleBar.setVisibility(View.VISIBLE);
        }
        updateFollowTab();
    }

    public void updateFollowTab() {
        // Resets the follow item to its normal icon and title, whatever state it was in.
        MenuItem menuItem = bottomNavigation.getMenu().findItem(R.id.tab_follow);
        menuItem.setIcon(R.drawable.selector_follow_bottom);
        menuItem.setTitle(R.string.follow);
    }

    public void updateNewsTab(boolean refresh) {
        MenuItem menuItem = bottomNavigation.getMenu().findItem(R.id.tab_news);
        int selectedId = bottomNavigation.getSelectedItemId();
        // With refresh set to true, the refresh look is applied only while news is selected; with
        // false, the home look is always restored. For example, refresh=true while video is
        // selected returns without any change.
        if (refresh && R.id.tab_news != selectedId) {
            return;
        }

        if (!refresh) {
            menuItem.setIcon(R.drawable.selector_home_bottom);
            menuItem.setTitle(R.string.home);
        } else {
            menuItem.setIcon(R.drawable.selector_refresh_bottom);
            menuItem.setTitle(R.string.refresh);
        }
    }

    /**
     * Hides every fragment created so far, whichever one is shown next; the caller then adds or
     * shows the one it needs and commits.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (newsFragment != null) {
            fragmentTransaction.hide(newsFragment);
        }

        if (followFragment != null) {
            fragmentTransaction.hide(followFragment);
        }

        if (videoFragment != null) {
            fragmentTransaction.hide(videoFragment);
        }

        if (offlineFragment != null) {
            fragmentTransaction.hide(offlineFragment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_language_container:
                startActivity(new Intent(MainActivity.this, CountryManagerActivity.class));
                break;
            case R.id.draw_user_icon:
            case R.id.register_login:
                AccountHelper.getInstance().login(this, new AccountHandler() {
                    @Override
                    public void handleAccount(Account account) {
                        // The header is updated only when an account comes back; a null account
                        // leaves it as it is.
                        if (account != null) {
                            updateUserInfo();
                        }
                    }
                });
                break;
            case R.id.message_container:
                Intent intent = new Intent(MainActivity.this, MessageActivity.class);
                startActivity(intent);
                break;

            case R.id.saved_container:
                drawerLayout.closeDrawer(GravityCompat.START);
                // Selecting the me tab runs the navigation listener, which assigns offlineFragment
                // on first use before showSavedTab is called on it.
                bottomNavigation.setSelectedItemId(R.id.tab_me);
                offlineFragment.showSavedTab();
                break;

            case R.id.following_container:
                startActivity(new Intent(MainActivity.this, MyFollowingActivity.class));
                break;

            case R.id.setting_container:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;

            case R.id.feedback_container: {
                // Opens the feedback page through UIBusService, passing the current language and
                // country code as query parameters.
                ServiceLocator.getService(UIBusService.class).openUri(Uri.parse("https://www.news-portal.example/feedback?lang="
                                + CountryUtils.getLanguage() + "&country=" + CountryUtils.getCountryCode()),
                        null);
                break;
            }
            case R.id.register_hint: {
                Intent userCenterIntent = new Intent(this, UserInfoActivity.class);
                AccountInfo accountInfo = AccountHelper.getInstance().accountInfo;
                Account account = AccountHelper.getInstance().getAccount();

                // Profile extras are added only when both the account info and the account exist;
                // otherwise UserInfoActivity opens with no extras. Its result comes back under
                // request code 1.
                if (accountInfo != null && account != null) {
                    userCenterIntent.putExtra("first_name", accountInfo.firstName);
                    userCenterIntent.putExtra("last_name", accountInfo.lastName);
                    userCenterIntent.putExtra("account_number", AccountHelper.getInstance().getDisplayName());
                    userCenterIntent.putExtra("email", accountInfo.email);
                    userCenterIntent.putExtra("date_of_birth", accountInfo.birthday);
                    userCenterIntent.putExtra("gender", accountInfo.gender);
                    userCenterIntent.putExtra("nick_name", accountInfo.nickname);
                    userCenterIntent.putExtra("avatar", accountInfo.avatar);
                }

                startActivityForResult(userCenterIntent, 1);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10000 goes to the fragment tagged VideoListFragment.TAG, 9515 goes to
        // offlineFragment's savedFragment, and 1 refetches account info. Other codes and any
        // result other than RESULT_OK are ignored.
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK) {
                // This local variable shadows the videoFragment field, and the fragment is found
                // by its tag instead.
                Fragment videoFragment = getSupportFragmentManager().findFragmentByTag(VideoListFragment.TAG);
                if (videoFragment != null) {
                    videoFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 9515) {
            if (resultCode == Activity.RESULT_OK) {
                Fragment videoFragment = offlineFragment.savedFragment;
                if (videoFragment != null) {
                    videoFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Refetches account details after a successful profile edit, then redraws the
                // header; a failure leaves it unchanged.
                AccountHelper.getInstance().fetchAccountInfo(new AccountHelper.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        MainActivity.this.updateUserInfo();
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes every configuration change on to the shared VideoPlayerManager.
        VideoPlayerManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when the video player leaves the press to it. In landscape the
        // player takes it to leave full screen.
        if (VideoPlayerManager.getInstance().handleBackPressed()) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState = new Bundle();
        super.onSaveInstanceState(outState);
    }
}
