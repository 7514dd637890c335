package com.fentedex.news.update;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.data.Version;
import com.fentedex.news.data.VersionData;
import com.fentedex.news.util.ToastUtils;
import com.transsnet.news.more.R;

/**
 * One update check of the main screen: UpdateCheckCallback hands it the newest version the server
 * offers; when that is newer than the running one it asks the user, and on yes ApkDownloader
 * fetches, verifies and offers the APK. Update type 1 is a forced update: the question can't be
 * dismissed.
 */
public final class DownloadTask {

    /** The "checking" toast of a check the user asked for; a new check cancels the old one. */
    public static Toast checkingToast;

    /** Whether this check tells the user about its progress (checking, up to date). */
    public boolean showCheckingToast;

    /** Set while an APK download runs; the cancel button of its notification clears it. */
    boolean downloading;

    final Activity activity;

    public DownloadTask(Activity activity) {
        this.activity = activity;
    }

    /** The server's answer; null when the check failed. */
    void onVersion(VersionData versionData) {
        if (checkingToast != null) {
            checkingToast.cancel();
            checkingToast = null;
        }
        if (versionData == null || TextUtils.isEmpty(versionData.url)
                || new Version(versionData.version, versionData.updateType).compareTo(new Version(AppInfo.getVersionName(), 0)) <= 0) {
            if (showCheckingToast) {
                ToastUtils.show(R.string.no_update);
            }
            return;
        }
        if (activity.isFinishing() || downloading) {
            return;
        }
        boolean forced = versionData.updateType == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.new_version, versionData.version))
                .setMessage(versionData.description)
                .setCancelable(!forced)
                .setPositiveButton(R.string.update_now, (dialog, which) -> download(versionData));
        if (!forced) {
            builder.setNegativeButton(R.string.update_later, null);
        }
        builder.show();
    }

    /** Starts the download of the offered APK, checked against the server's md5 once it is in. */
    void download(VersionData versionData) {
        downloading = true;
        new ApkDownloader(activity, versionData.url, this).start(versionData.md5);
    }
}
