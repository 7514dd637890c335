/*
 * Runs as a foreground service whose custom notification shows one queued news article at a time;
 * a tap opens that article and a refresh button advances to the next. A handler drives the loop:
 * message 11 pops the queue into the notification and fetches more when two or fewer remain.
 * Message 12, posted by a 20-minute alarm, refetches only if two hours have passed since the last
 * request. Fetch results arrive in ArticleListConsumer, which appends them to pendingArticles and
 * posts message 11. Notification clicks and the alarm come back as broadcasts to one receiver,
 * which translates them into handler messages.
 */
package com.fentedex.news.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import io.reactivex.Observable;

import com.fentedex.news.App;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.network.IpCacheDns;
import com.fentedex.news.util.IoSchedulerTransformer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.transsnet.news.more.R;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

public class KeepAliveService extends Service {

    /**
     * Created in onStartCommand; the receiver and the consumer post to it, so both rely on a start
     * having happened.
     */
    Handler handler;
    /**
     * Articles waiting to be shown, filled by ArticleListConsumer and drained one per message 11;
     * cleared when the country tag changes.
     */
    ArrayDeque<ListArticle> pendingArticles = new ArrayDeque<>();
    /**
     * Elapsed-realtime stamp of the latest fetch request, which message 12 compares against.
     */
    long lastRefreshTime = 0;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    /**
     * Country tag of the last processed start; it starts as "none" so that the first start with
     * any other tag sets everything up.
     */
    private String lastTag = "none";

    private RemoteViews remoteViews;
    private Notification notification;
    private static final String channelId = AppInfo.getApkChannel();
    private static String channelName = "Toolbar";
    /**
     * Holds the service through a weak reference so queued and delayed messages do not keep a
     * destroyed service in memory; messages that arrive after collection are ignored.
     */
    private static final class ServiceHandler extends Handler {

        WeakReference<KeepAliveService> serviceRef;

        ServiceHandler(KeepAliveService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (serviceRef == null || serviceRef.get() == null) return;
            KeepAliveService service = serviceRef.get();

            switch (msg.what) {
                case 11:
                    if (service.pendingArticles.size() > 0) {
                        service.updateNotification(service.pendingArticles.poll());
                    }
                    // Refills early: with three queued, one is shown and the remaining two trigger
                    // a fetch that does not force display.
                    if (service.pendingArticles.size() <= 2) {
                        service.fetchArticles(false);
                    }
                    break;
                case 12:
                    long passed = SystemClock.elapsedRealtime() - service.lastRefreshTime;
                    // Two hours is 7,200,000 ms, and taking the absolute value also lets a
                    // negative difference count.
                    if (Math.abs(passed) >= 2 * 60 * 60 * 1000) {
                        service.fetchArticles(true);
                        IpCacheDns.getInstance().refresh();
                    }
                    break;
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A repeated start with the same country tag keeps the running setup; only a new tag drops
        // the old country's queue and rebuilds the receiver, the notification and the alarm.
        if (lastTag.equals(CountryUtils.getCountryTag())) {
            return START_STICKY;
        } else {
            pendingArticles.clear();
            lastTag = CountryUtils.getCountryTag();
        }

        // A non-null handler means an earlier start registered the receiver, so it is unregistered
        // before being registered again.
        if (handler != null) {
            unregisterReceiver(actionReceiver);
        }
        handler = new ServiceHandler(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_action");
        filter.addAction("detail_action");
        filter.addAction("timer_action");
        this.registerReceiver(actionReceiver, filter);

        remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The lowest importance a foreground service's channel may have (NONE is refused).
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // The notification is kept in a field because each later update changes its content view
        // and reposts it under the same id.
        notification = new NotificationCompat.Builder(App.instance, channelId)
                .setSmallIcon(R.drawable.group_2_copy_4)
                .setCustomContentView(remoteViews)
                .setChannelId(channelId)
                .build();
        // Id 102 is shared by startForeground, every notify call and the image target, so all
        // updates replace this one foreground notification.
        startForeground(102, notification);
        updateNotification(null);


        // Retrieve a PendingIntent that will perform a broadcast
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        final Intent alarmIntent_ = new Intent();
        alarmIntent_.setAction("timer_action");
        alarmIntent = PendingIntent.getBroadcast(this, 0, alarmIntent_, PendingIntent.FLAG_UPDATE_CURRENT);

        // The first alarm fires at once. Newer platforms get a one-shot exact alarm that the
        // timer_action branch re-arms, while the oldest path relies on a repeating 20-minute
        // alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), alarmIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 20 * 60 * 1000, alarmIntent);
        }

        fetchArticles(true);

        return START_STICKY;
    }

    /**
     * Using the action as the request code keeps the two broadcasts distinct, and
     * FLAG_UPDATE_CURRENT replaces the extras so the detail intent carries the id of the article
     * now shown; any other action yields null.
     */
    private PendingIntent createActionIntent(int action, ListArticle listArticle) {
        PendingIntent pendingIntent = null;
        switch (action) {
            case 0:
                Intent intent = new Intent("detail_action");
                if (listArticle != null) {
                    intent.putExtra("news_id", listArticle.id);
                }
                pendingIntent = PendingIntent.getBroadcast(this, action, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 1:
                Intent intent2 = new Intent("refresh_action");
                pendingIntent = PendingIntent.getBroadcast(this, action, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }
        return pendingIntent;
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "detail_action":
                    // Advances the notification to the next article before opening the tapped one.
                    handler.sendEmptyMessage(11);
                    String news_id = intent.getStringExtra("news_id");
                    Intent home = new Intent(KeepAliveService.this, MainActivity.class);
                    // Starting an activity from a service context needs NEW_TASK; the article id
                    // travels as the id query parameter of the deep link.
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    home.setData(new Uri.Builder()
                            .scheme("morebuzz")
                            .authority("news_article_detail")
                            .appendQueryParameter("id", news_id)
                            .build());
                    // Closing system dialogs collapses the notification shade before the article
                    // opens.
                    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(it);

                    KeepAliveService.this.startActivity(home);
                    break;
                case "refresh_action":
                    // Shows a loading icon and clears the refresh click, so repeated taps do
                    // nothing until updateNotification wires the click up again.
                    remoteViews.setImageViewResource(R.id.refresh_icon, R.drawable.notification_refresh_loading);
                    remoteViews.setOnClickPendingIntent(R.id.refresh_icon, null);
                    notification.contentView = remoteViews;
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.notify(102, notification);
                    }
                    // Dropping pending 11 messages, such as a five-minute retry, avoids a second
                    // advance right after this one.
                    handler.removeMessages(11);
                    handler.sendEmptyMessage(11);
                    break;
                case "timer_action":
                    handler.sendEmptyMessage(12);
                    // Exact alarms fire once, so the next one is set 1,200,000 ms, which is 20
                    // minutes, ahead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 20 * 60 * 1000, alarmIntent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 20 * 60 * 1000, alarmIntent);
                    }
                    break;
            }
        }
    };

    /**
     * Needs the remoteViews and notification built in onStartCommand. Each call resets the refresh
     * icon and both click intents, then reposts the notification under id 102.
     */
    final void updateNotification(ListArticle listArticle) {
        remoteViews.setImageViewResource(R.id.refresh_icon, R.drawable.notification_refresh);
        remoteViews.setOnClickPendingIntent(R.id.ll_root, createActionIntent(0, listArticle));
        remoteViews.setOnClickPendingIntent(R.id.refresh_icon, createActionIntent(1, listArticle));
        if (listArticle != null) {
            remoteViews.setImageViewResource(R.id.news_icon, R.drawable.notification_ic_default);
            // The fetch filter guarantees a non-empty first image URL; the default icon set just
            // above stays until the asynchronous image load reposts the notification.
            String imageUrl = listArticle.imgUrls.get(0);
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(imageUrl)
                        .into(new NotificationTarget(getApplicationContext(), R.id.news_icon, remoteViews, notification, 102));
            }
            remoteViews.setTextViewText(R.id.title, listArticle.title);
            remoteViews.setTextViewText(R.id.content, listArticle.body);
        } else {
            // With no article, only the icon resets and the previous title and text remain.
            remoteViews.setImageViewResource(R.id.news_icon, R.drawable.notification_ic_default);
        }

        notification.contentView = remoteViews;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(102, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering throws IllegalArgumentException when no start registered the receiver, and
        // the exception also skips clearing the queue.
        try {
            unregisterReceiver(actionReceiver);
            pendingArticles.clear();
        } catch (IllegalArgumentException e) {
            // Do nothing.
        }
    }

    @SuppressLint("CheckResult")
    private void fetchArticles(boolean areResults2beShown) {
        // Stamped before the request so that message 12 measures from the last attempt, whether it
        // succeeded or not.
        lastRefreshTime = SystemClock.elapsedRealtime();
        ApiFactory.createService(ApiService.class)
                .getListArticle("for_you", "notification")
                .compose(IoSchedulerTransformer.ioToMainThreadScheduler())
                .doOnNext(listArticleListBaseResponse -> {
                    // A business code other than 10000 becomes an error, which the consumer
                    // receives as its throwable.
                    if (listArticleListBaseResponse.bizCode != 10000) {
                        throw new RuntimeException("code err");
                    }
                })
                .flatMap(listArticleListBaseResponse -> Observable.fromIterable(listArticleListBaseResponse.data))
                .map(listArticle -> listArticle)
                .filter(listArticle -> !(TextUtils.isEmpty(listArticle.title) || TextUtils.isEmpty(listArticle.id) || listArticle.imgUrls == null || listArticle.imgUrls.size() == 0 || TextUtils.isEmpty(listArticle.imgUrls.get(0))))
                .toList()
                .subscribe(new ArticleListConsumer(KeepAliveService.this, areResults2beShown));
    }
}
