/*
 * Downloads an update APK with OkHttp into a fixed temporary file in the public Download
 * directory, showing a custom progress notification with a cancel button, then checks the file and
 * opens the package installer. The constructor picks the file path, and start must be called next:
 * it registers this object for the cancel broadcast, builds the notification and enqueues the
 * request. The OkHttp callback writes the body, pushes progress through updateProgress, records an
 * outcome code in the shared DownloadState and passes it to the private onReceive. That method
 * unregisters the receiver and either starts installation or cancels the notification and reports
 * -100 to the listener. The broadcast onReceive cancels the call and clears the task's downloading
 * flag.
 */
package com.fentedex.news.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.util.ToastUtils;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;
import com.transsnet.news.more.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class ApkDownloader extends BroadcastReceiver {
    static final String userAgent = AppInfo.getApkChannel();
    private final DownloadTask task;
    static String ACTION_CANCEL = "cancelIntentAction";
    /**
     * Stays null when external storage is not mounted; otherwise it points at More_temp.apk in the
     * chosen download directory.
     */
    File apkFile = null;
    String expectedMd5;
    Context context;
    String url;
    boolean cancelled = false;
    Notification notification;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    int notificationId;
    ProgressListener listener;
    Call call;
    PendingIntent pendingIntent;
    RemoteViews remoteViews;

    OkHttpClient httpClient = OkHttp3Instrumentation.init();
    DownloadState state = new DownloadState();
    /**
     * OkHttp runs these callbacks on a worker thread, so the file writing, progress updates and
     * the private onReceive all happen off the main thread.
     */
    Callback callback = new Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            // Compares exact class names, so only a plain SocketTimeoutException maps to -3; any
            // other IOException, including a subclass, maps to -1.
            if(e != null && e.getClass().getName().equals(SocketTimeoutException.class.getName())){
                state.status = -3;
                state.errorMessage = "timeout";
            }else if(e != null) {
                state.status = -1;
                state.errorMessage = e.getMessage();
            }
            ApkDownloader.this.onReceive(context, state);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                int responseStatus = response.code();
                // Only 200 writes a file; any other code is stored as the status, so a 301 or 302
                // takes the redirect branch of onReceive and a 404 its generic failure branch.
                if (responseStatus == HttpURLConnection.HTTP_OK) {
                    // Any earlier file at the same path is replaced before writing.
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    apkFile.createNewFile();
                    // OkHttp reports -1 when the length is unknown, in which case the
                    // contentLength check below skips every progress update.
                    long contentLength = response.body().contentLength();
                    state.contentLength = contentLength;
                    InputStream inputStream = response.body().byteStream();
                    if (inputStream != null) {
                        FileOutputStream out = new FileOutputStream(apkFile);
                        byte[] buffer = new byte[1024];
                        int length;
                        long totalDownload = 0;
                        try {
                            while ((length = inputStream.read(buffer)) > 0) {
                                if (cancelled) {
                                    break;
                                }
                                if (length > 0) {
                                    out.write(buffer, 0, length);
                                    totalDownload += length;
                                    if (contentLength > 0) {
                                        // Example: 3,000,000 of 6,000,000 bytes gives progress 50,
                                        // and the shifts by 10 turn the byte counts into 2929 and
                                        // 5859 KB.
                                        int progress = (int) (totalDownload * 100 / contentLength);
                                        updateProgress(progress, (int) (totalDownload >> 10), (int) (contentLength >> 10));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A write failure whose message mentions running out of space is
                            // marked -5 and rethrown, after the finally block closes both streams.
                            if (e.getMessage() != null && e.getMessage().contains("No space left")) {
                                state.status = -5;
                            }
                            throw e;
                        } finally {
                            inputStream.close();
                            out.close();
                        }
                    } else {
                        state.status = -1;
                    }
                } else {
                    state.status = responseStatus;
                    response.close();
                }
            } catch (IOException e) {
                // Keeps -5 so the out-of-space toast is shown; any other IO failure becomes -1.
                state.status = state.status == -5 ? -5 : -1;
                state.errorMessage = e.getMessage();
            } catch (Exception e) {
                // Non-IO exceptions are recorded as -4.
                state.status = -4;
                state.errorMessage = e.getMessage();
            }

            // Runs on every outcome; a status still at its default of 100 means the body was
            // written without error.
            ApkDownloader.this.onReceive(context, state);
        }
    };

    /**
     * @param defaultResp 默认远程apk
     */
    public ApkDownloader(Context context, String defaultResp, DownloadTask task) {
        // When the public Download directory does not exist, a Download folder under the external
        // storage root is used and created if missing; both paths end with a separator.
        String path = null;
        this.context = context;
        url = defaultResp;
        if (Environment.MEDIA_MOUNTED.equals(getStorageState())) {
            File downloadDirectory = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            if(!downloadDirectory.exists()){/*手机没有这个目录*/
                downloadDirectory = Environment.getExternalStorageDirectory();
                String downloadPath = downloadDirectory + File.separator + "Download" + File.separator;
                File file = new File(downloadPath);
                if(!file.exists()){
                    file.mkdirs();
                }
                path = downloadPath;
            }else{
                path = downloadDirectory.getAbsolutePath() + File.separator;
            }
        }

        if (path != null) {
            // A fixed name, so each download overwrites the same file.
            apkFile = new File(path + "More_temp.apk");
        }
        this.task = task;
    }

    /**
     * Starts the download: listens for the notification's cancel button, shows the progress
     * notification and requests the APK; the file is checked against expectedMd5 once it is in.
     */
    void start(String expectedMd5) {
        this.expectedMd5 = expectedMd5;
        // Registered before the request is enqueued so the cancel button works for the whole
        // download; the private onReceive unregisters it.
        context.registerReceiver(this, new IntentFilter(ACTION_CANCEL));
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Derived from the URL, so a repeated download of the same URL reuses and replaces the
        // same notification.
        notificationId = url.hashCode();
        // Android 8.0 and later need a notification channel before notify, or the notification is
        // not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel("app_update", "Update", NotificationManager.IMPORTANCE_LOW));
        }
        // A broadcast rather than an activity, so the cancel tap reaches this object's
        // onReceive(Context, Intent).
        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_CANCEL), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.update_notification);
        remoteViews.setTextViewText(R.id.tv_title, context.getString(R.string.update_downloading));
        remoteViews.setProgressBar(R.id.progressBar1, 100, 0, false);
        remoteViews.setOnClickPendingIntent(R.id.btn_cancel, pendingIntent);
        notificationBuilder = new NotificationCompat.Builder(context, "app_update")
                .setSmallIcon(R.drawable.group_2_copy_4)
                .setCustomContentView(remoteViews)
                .setOnlyAlertOnce(true);
        notification = notificationBuilder.build();
        notificationManager.notify(notificationId, notification);
        call = httpClient.newCall(new Request.Builder().url(url).build());
        call.enqueue(callback);
    }

    /**
     * The receiver is unregistered inside a try because unregistering one that is not registered
     * throws IllegalArgumentException.
     */
    private void onReceive(Context context, DownloadState state) {
        // 下载完成后,调用intent进行安装
        try {
            if (this.context != null) this.context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Redirects report failure to the listener and return without cancelling the notification.
        if (state.status == 302 || state.status == 301) {
            if (this.listener != null) this.listener.onProgress(-100);
            return;
        }

        if (state.status == -5) {
            // 空间不足
            ToastUtils.showToast("Storage space not enough, download failed");

            if(notificationManager!=null) {
                notificationManager.cancel(notificationId);
            }
            if (this.listener != null) this.listener.onProgress(-100);

            return;
        }

        // A failed check inside updateProgress has already set status -4, so such a download
        // arrives in the else branch, not here.
        if (state.status == 100) {

            // Checked again here, after the streams are closed, before the installer is launched.
            if (!verifyApk(this.context, this.apkFile, this.expectedMd5)) {
                if (this.listener != null) this.listener.onProgress(-100);
                if(notificationManager!=null) {
                    notificationManager.cancel(notificationId);
                }
                return;
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(this.context, "com.fentedex.news.fileprovider", this.apkFile);
                    Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    installIntent.setData(apkUri);
                    installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    this.context.startActivity(installIntent);
                } else {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(this.apkFile), "application/vnd.android.package-archive");
                    this.context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // lastProgress is usually 100 by now, but progress 100 always passes the throttle, so
            // the notification switches to tap to install and the file is verified once more.
            updateProgress(100, 1, 1);
        } else {
            if (this.listener != null) this.listener.onProgress(-100);
            if(notificationManager!=null) {
                notificationManager.cancel(notificationId);
            }
        }
    }

    /**
     * Toasts have to be shown from a thread with a looper, so they are posted to the main looper;
     * verifyApk calls this from the OkHttp thread.
     */
    private static void showToast(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A NullPointerException is mapped to null, which fails the MEDIA_MOUNTED check in the
     * constructor and leaves apkFile null.
     */
    private static String getStorageState() {
        try {
            return Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cancelling the OkHttp call makes the running request fail with an IOException, so the
        // callback still reaches the private onReceive, which cancels the notification.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            this.call.cancel();
            task.downloading = false;
        }
    }

    private int lastProgress = 0;

    /**
     * 更新进度
     */
    public void updateProgress(int progress, int current, int total) {
        // Throttles updates to steps of more than 10 points: with lastProgress 30, a 38 is dropped
        // and a 41 is shown; the first nonzero call and any call at 100 always pass.
        if (lastProgress != 0 && progress - lastProgress <= 10 && progress < 100) {
            return;
        }
        remoteViews.setProgressBar(R.id.progressBar1, 100, progress, false);
        boolean verified = true;
        if (progress >= 100) {
            verified = verifyApk(context, apkFile, expectedMd5);

            if (!verified) {
                try {
                    apkFile.delete();
                } catch (Exception e) {}
                state.status = -4;
            } else {
                remoteViews.setViewVisibility(R.id.btn_cancel, View.GONE);
                remoteViews.setTextViewText(R.id.tv_title, "Download completed. Tap to install.");
                // The notification is dismissed when the user taps it to install.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setAction(android.content.Intent.ACTION_VIEW);
                Uri apkUri = FileProvider.getUriForFile(this.context, "com.fentedex.news.fileprovider", apkFile);
                i.setDataAndType(apkUri, "application/vnd.android.package-archive");
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Cancelling the existing matching PendingIntent first makes getActivity build a
                // fresh one from this intent instead of returning the old one.
                PendingIntent.getActivity(context, 0, i, 0).cancel();
                PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
                notification.contentIntent = pi;
            }
        } else {
            // Example: current 512 and total 5859 give "512K/5.7M"; current 2929 gives
            // "2.9M/5.7M"; a current of 0 or less shows "1K".
            DecimalFormat df0 = new DecimalFormat("##0.0");

            String downloadIndicator = "";
            String speedWithUnit = df0.format(total / 1024.f);
            if (current <= 0) {
                downloadIndicator = "1" + "K" + "/" + speedWithUnit + "M";
            } else if (current < 1024) {
                downloadIndicator = current + "K" + "/" + speedWithUnit + "M";
            } else if (current >= 1024) {
                downloadIndicator = df0.format(current / 1024.f) + "M" + "/" + speedWithUnit + "M";
            }
            remoteViews.setTextViewText(R.id.tv_title, "Downloading  " + downloadIndicator);
        }

        // a failed verification skips the notification update
        if (verified && !cancelled) {
            notificationManager.notify(notificationId, notification);
        }
        // The listener is told the progress even when the notification update was skipped.
        if (this.listener != null) this.listener.onProgress(progress);

        lastProgress = progress;
    }

    /**
     * Returns true only after every check passes in turn: arguments present and md5 non-empty,
     * file present, MD5 equal ignoring case, archive package name equal to this app's, and
     * ApkVerifier reporting IS_OK. Each failure posts a toast, except the argument check and the
     * default verifier result.
     */
    static boolean verifyApk(Context appContext, File apk, @Nullable String md5) {
        if (apk == null || appContext == null || TextUtils.isEmpty(md5)) {
            return false;
        }
        if (apk.exists()) {
            String apkFileMd5 = ApkVerifier.getFileMd5(apk);
            if (md5.equalsIgnoreCase(apkFileMd5)) {
                // getPackageArchiveInfo returns null for a file that cannot be parsed as a
                // package, which fails the check below.
                PackageInfo packageInfo = appContext.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                boolean isSafeApk = packageInfo != null && TextUtils.equals(appContext.getPackageName(), packageInfo.packageName);
                if (isSafeApk) {
                    int verifyResult = ApkVerifier.verifyApk(appContext, apk);
                    switch (verifyResult) {
                        case ApkVerifier.HAS_ERROR:
                            showToast(appContext, "Failed to verify APK, please retry");
                            break;
                        case ApkVerifier.NOT_BUILD_BY_MAX:
                            showToast(appContext, "Failed to verify APK, please retry");
                            // Both error codes only post a toast and fall through to the final
                            // return false.
                            break;
                        case ApkVerifier.IS_OK:
                            return true;
                        default:
                            break;
                    }
                } else {
                    showToast(appContext, "APK modified by malicious software, please retry");
                    return false;
                }
            } else {
                showToast(appContext, "APK modified by malicious software, please retry");
                return false;
            }
        } else {
            showToast(appContext, "APK deleted by malicious software, please retry");
            return false;
        }
        return false;
    }

    final class DownloadState {
        /**
         * Starts at 100, which onReceive treats as success unless the callback overwrites it with
         * a negative code or an HTTP status.
         */
        int status = 100;
        long contentLength;
        String errorMessage;
    }

    /**
     * Receives 0 to 100 while downloading and -100 on any failure.
     */
    interface ProgressListener {
        void onProgress(int progress);
    }
}
