/*
 * Receives Firebase data messages and turns them into custom notifications. onMessageReceived
 * filters each message by operator channel and content. A comment-reply message is formatted from
 * a JSON body and goes through enqueueMessage. An ordinary news push is shown directly and
 * reported to analytics. showNotification builds every notification in a Runnable on a static
 * Handler: it picks left-to-right or right-to-left layouts, derives the notification id from a
 * running CRC32, and passes image pushes to the ImageLoader service. The rtlChecked and isRtl
 * fields carry a reply's text direction from onMessageReceived to showNotification.
 */
package com.fentedex.news.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.fentedex.news.App;
import com.fentedex.news.activity.SplashActivity;
import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.storage.FeatureSwitch;
import com.fentedex.news.util.LayoutDirectionUtils;
import com.fentedex.news.util.ServiceLocator;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.transsnet.news.more.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONObject;

public class MessageService extends FirebaseMessagingService {

    private static final String TAG = "MessageService";
    /**
     * This checksum is never reset, so each notification id depends on every newsId-url pair this
     * service instance has handled, not only on the current one.
     */
    CRC32 checksum = new CRC32();
    /**
     * Created when the class is initialized; every notification is built in a Runnable posted
     * here, not on the thread that received the message.
     */
    private static Handler handler = new Handler();
    private boolean rtlChecked;
    private boolean isRtl = false;
    /**
     * Stays true unless a reply push sets it, and it only selects which deep link a reply opens.
     */
    private boolean languageMatches = true;

    @Override
    @WorkerThread
    public void onDeletedMessages() {
        // Called when pending messages were dropped on the server side; the push token is rebound
        // only after the app reports itself initialized.
        if (App.instance.initialized) {
            AccountHelper.getInstance().bindPushToken();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        AnalyticsHelper.logEvent("push_received");
        // Captured together with isRtl when the notification is posted. The reply path sets it so
        // the productId-based direction is used.
        rtlChecked = false;
        // The push_received event above is logged even when notifications are switched off and the
        // message is discarded here.
        if (!FeatureSwitch.isNotificationOn()) {
            return;
        }

        Map<String, String> data = remoteMessage.getData();
        PushMessage pushMessage = null;
        if (data != null && !data.isEmpty()) {
            String operId = data.get("operId");
            // A push with no operId is accepted by every install; otherwise operId must equal this
            // install's channel id.
            if (TextUtils.isEmpty(operId) || operId.equals(CountryUtils.getChannelId())) {
                pushMessage = new PushMessage();
                pushMessage.title = data.get("title");
                pushMessage.body = data.get("body");
                pushMessage.picUrl = data.get("picUrl");
                pushMessage.newsId = data.get("newsId");
                pushMessage.url = data.get("url");
                pushMessage.type = data.get("type");
                // A push needs a body or a picture; one with only a title is dropped.
                if (TextUtils.isEmpty(pushMessage.body) && TextUtils.isEmpty(pushMessage.picUrl)) {
                    pushMessage = null;
                }
            }
        }

        if (pushMessage != null) {
            if ("reply".equals(pushMessage.type)) {
                rtlChecked = true;
                // Reply pushes read the raw data map again; here body is a JSON object holding
                // productId, name, ctt, inter and displayTime.
                Map<String, String> messageData = remoteMessage.getData();
                String dataBody = messageData.get("body");
                String postId = messageData.get("postId");
                String commentId = messageData.get("firstCommentId");
                String title = messageData.get("title");
                try {
                    JSONObject bodyJB = new JSONObject(dataBody);
                    StringBuilder str = new StringBuilder();
                    // This line throws if productId is missing or is not a string, and getString
                    // or getLong below throw if their keys are missing; the catch then drops the
                    // notification.
                    String productId = (String) bodyJB.get("productId");
                    if (TextUtils.isEmpty(productId)) {
                        return;
                    }
                    isRtl = productId.equals("2");
                    languageMatches = productId.equals(CountryUtils.getLanguageId());
                    if (productId.equals("2")) { // Arabic
                        str.append("رد ").append(bodyJB.getString("name")).append(" على تعليقك:  \"")
                                .append(bodyJB.getString("ctt").trim()).append("\".");
                    } else {
                        // For example, name Sam, inter replied to and ctt " nice " give: Sam
                        // replied to "nice".
                        str.append(bodyJB.getString("name")).append(" ").append(bodyJB.getString("inter")).
                                append(" \"").append(bodyJB.getString("ctt").trim()).append("\".");
                    }

                    long displayTime = bodyJB.getLong("displayTime");

                    // Both branches post the same text; only the deep link differs. replies_detail
                    // is used when productId equals the app's language id, and language_not_match
                    // otherwise.
                    if (languageMatches) {
                        String body = str.toString();
                        String url = "morebuzz://replies_detail?postId=" + postId + "&commentId=" + commentId;
                        enqueueMessage(title, body, url);
                    } else {
                        String body = str.toString();
                        String url = "morebuzz://language_not_match?postId=" + postId + "&commentId=" + commentId;
                        enqueueMessage(title, body, url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showNotification(pushMessage);
                String pushType = null;
                // pushType is "0" for article links, "1" for video links, and null otherwise
                // (also when the push has no url).
                if (pushMessage.url != null && pushMessage.url.contains("news_article_detail")) {
                    pushType = "0";
                } else if (pushMessage.url != null && pushMessage.url.contains("news_video_detail")) {
                    pushType = "1";
                }
                // The event is reported only when newsId is present, even if pushType was derived.
                if (!TextUtils.isEmpty(pushMessage.newsId)) {
                    AnalyticsHelper.reportNewsEvent(pushMessage.newsId, pushType, "action_push_received",
                            "push_normal_daily_received");
                }
            }
        }
    }

    private void showNotification(final PushMessage message) {
        // These fields are copied now because the Runnable runs later, and the next incoming
        // message resets rtlChecked and may change isRtl.
        final boolean checked = rtlChecked;
        final boolean replyRtl = isRtl;
        handler.post(new Runnable() {
            @Override
            public void run() {
                final NotificationManager mNotificationManager = (NotificationManager)
                        getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                final Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.putExtra("url", message.url);
                checksum.update((message.newsId + "-" + message.url).getBytes());
                // intValue keeps the low 32 bits of the CRC. The same number is used as the
                // PendingIntent request code, the notification id and the group key, so each
                // distinct id gets its own one-shot PendingIntent.
                int notificationId = Long.valueOf(checksum.getValue()).intValue();
                PendingIntent resultPendingIntent = PendingIntent.getActivity(
                        getApplicationContext(), notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists keeps the single
                    // PUSH_NOTIFICATION channel, so this runs for every push without adding
                    // channels.
                    NotificationChannel channel = new NotificationChannel("PUSH_NOTIFICATION", "africanews",
                            NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription("more.push");
                    if (mNotificationManager != null) {
                        mNotificationManager.createNotificationChannel(channel);
                    }
                }
                boolean hasImage = !TextUtils.isEmpty(message.picUrl);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "PUSH_NOTIFICATION");
                boolean isRtl = replyRtl;
                // Ordinary pushes take their direction from the app context; replies keep the
                // productId-based value copied before posting.
                if (!checked) {
                    isRtl = LayoutDirectionUtils.isRightToLeft(getApplicationContext());
                }
                RemoteViews collapsedView = new RemoteViews(getPackageName(),
                        hasImage ? (isRtl ? R.layout.push_custom_has_image_view_rtl : R.layout.push_custom_has_image_view) :
                                (isRtl ? R.layout.push_custom_no_image_view_rtl : R.layout.push_custom_no_image_view));
                collapsedView.setTextViewText(R.id.tv_notification_title, message.title);
                collapsedView.setTextViewText(R.id.tv_notification_content, message.body);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                // The time is shown as HH:mm with US-locale digits and reflects when the
                // notification was built, not when the message arrived.
                collapsedView.setTextViewText(R.id.tv_notification_time, sdf.format(new Timestamp(System.currentTimeMillis())));

                RemoteViews expandedView = new RemoteViews(getPackageName(), isRtl ? R.layout.push_custom_big_view_rtl : R.layout.push_custom_big_view);
                expandedView.setTextViewText(R.id.push_content, message.body);

                mBuilder.setSmallIcon(R.drawable.group_2_copy_4).setContentText("")
                        .setContentIntent(resultPendingIntent)
                        .setContent(collapsedView)
                        .setCustomContentView(collapsedView)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setGroupSummary(false)
                        .setGroup(String.valueOf(notificationId))
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setShowWhen(false)
                        .setAutoCancel(true)
                        .setVibrate(new long[0]);
                // Only image pushes attach the expanded view. The loader receives a separately
                // built notification for the collapsed view and for the expanded view. Without an
                // image, the collapsed view's image slot is hidden.
                if (hasImage) {
                    mBuilder.setCustomBigContentView(expandedView);
                    ImageLoader service = ServiceLocator.getService(ImageLoader.class);
                    service.loadNotificationImage(getApplicationContext(), message.picUrl, collapsedView, notificationId, mBuilder.build());
                    service.loadNotificationImage(getApplicationContext(), message.picUrl, expandedView, notificationId, mBuilder.build());
                } else {
                    collapsedView.setViewVisibility(R.id.push_image, View.GONE);
                }
                // The notification is posted here right away and does not wait for the image
                // loader.
                NotificationManagerCompat.from(getApplicationContext()).notify(notificationId, mBuilder.build());
            }
        });


    }

    private void enqueueMessage(String title, String body, String url) {
        // The formatted reply body always contains quote characters, so in practice it is an empty
        // title that drops a reply.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(body)) {
            return;
        }
        PushMessage pushMessage = new PushMessage();
        pushMessage.title = title;
        pushMessage.body = body;
        pushMessage.url = url;
        showNotification(pushMessage);
    }

    /**
     * A plain holder with package-private fields; reply notifications set only title, body and
     * url, so they never carry an image.
     */
    public static final class PushMessage {
        String title;
        String body;
        String picUrl;
        String newsId;
        String url;
        String type;
    }
}
