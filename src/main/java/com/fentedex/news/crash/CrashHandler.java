/*
 * Handles uncaught exceptions in three stages. In test mode it appends the stack trace to a
 * crash.log file. It then counts crashes that fall inside the window kept by CrashLoopGuard.
 * Finally it forwards the exception to the default handler that existed when this object was
 * built. The counting step can launch CrashActivity and end the process, and then the forwarding
 * step is never reached.
 */
package com.fentedex.news.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.fentedex.news.activity.CrashActivity;
import com.fentedex.news.appinfo.AppInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        this.context = context;
        // Captured at construction, so the handler chains to whatever default handler was
        // installed before this object was created; null means there is nothing to chain to.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        if (AppInfo.isTestMode()) {
            File file = null;
            // Below Android M the log goes to an example_app_logs folder on external storage,
            // which is created if missing; from M on it goes to the app cache directory.
            if (AppInfo.isTestMode() && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                String fileDir = Environment.getExternalStorageDirectory() + (File.separator) + "example_app_logs" +
                        File.separator;
                File vFile = new File(fileDir);
                if (!vFile.exists()) {
                    vFile.mkdirs();
                }
                file = new File(fileDir, "crash.log");
            } else {
                file = new File(context.getCacheDir(), "crash.log");
            }
            FileOutputStream fout = null;
            try {
                // Opened in append mode, so successive crashes accumulate in one file; if opening
                // fails, the trace is not written and handling continues.
                fout = new FileOutputStream(file, true);
            } catch (FileNotFoundException e1) {
            }
            if (fout != null) {
                PrintWriter printWriter = new PrintWriter(fout);
                e.printStackTrace(printWriter);
                printWriter.close();
            }
        }
        // Crash Loop Guard: crashes within 5 seconds of the recorded start time are counted;
        // on the third one the crash screen is shown and the process is killed
        CrashLoopGuard guard = CrashLoopGuard.getInstance();
        try {
            if (System.currentTimeMillis() - guard.startTime <= CrashLoopGuard.WINDOW_MILLIS) {
                CrashLoopGuard.handler.removeCallbacks(CrashLoopGuard.pendingRunnable);
                // A missing key reads as -1 and is treated as 0, so the first crash in the window
                // stores 1, the second stores 2, and the third reaches 3 and shows the crash
                // screen.
                int count = guard.preferences.getInt("count", -1);
                int newCount = (count == -1 ? 0 : count) + 1;
                // commit writes synchronously, so the new count is stored before the process may
                // be killed below.
                guard.preferences.edit().putInt("count", newCount).commit();
                if (newCount >= 3) {
                    Intent intent = new Intent(context, CrashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            }
        } catch (Exception e1) {
        }

        // Any exception thrown by the guard step is swallowed above, so the forwarding still
        // happens.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
