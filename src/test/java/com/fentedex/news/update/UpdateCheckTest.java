package com.fentedex.news.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;

import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.base.BaseActivity;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.network.StubBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.Supplier;

/**
 * The app update as the main screen starts it: the check finds the newer version the backend
 * offers, the user agrees, and the APK is downloaded, checked against the published md5 and the
 * app's package name, and handed to the installer. The run is a debug build (no release
 * certificate to match).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Rule
    public final StubBackend backend = new StubBackend();

    @Test
    public void updateIsDownloadedVerifiedAndOffered() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on a device, the public folders lie below the external storage directory
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

        DownloadTask downloadTask = new DownloadTask(activity);
        ApiFactory.createService(ApiService.class).checkUpdate(AppInfo.getVersionCode(), CountryUtils.getCountryCode())
                .enqueue(new UpdateCheckCallback(downloadTask));
        AlertDialog dialog = waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("com.fentedex.news.fileprovider", install.getData().getAuthority());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "More_temp.apk");
        assertTrue(apk.isFile());
    }

    private static <T> T waitFor(Supplier<T> condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
