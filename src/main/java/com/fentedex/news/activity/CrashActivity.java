/*
 * Builds its screen in code without a layout file: a centred vertical column holding the message
 * and a restart button. The button resets the stored crash count, relaunches the launcher activity
 * in a fresh task, and closes this screen.
 */
package com.fentedex.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsnet.news.more.R;

/**
 * Shown (in its own process) when the app crashed three times right after starting: it says so
 * and offers a fresh start, which clears the crash count and opens the app's launcher screen.
 */
public class CrashActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 24dp converted to pixels; at a density of 2.0 this gives 48, and the int cast drops any
        // fraction, so 1.5 × 24 = 36 stays 36.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.crash_loop_message);
        root.addView(message);
        Button restart = new Button(this);
        restart.setText(R.string.crash_loop_restart);
        restart.setOnClickListener(this);
        root.addView(restart);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        // commit writes synchronously, so the zeroed count is on disk before the app is started
        // again below.
        getSharedPreferences("crash_loop_guard", Context.MODE_PRIVATE).edit().putInt("count", 0).commit();
        // Null when the package has no launcher activity; then nothing is started and the screen
        // only closes.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // NEW_TASK with CLEAR_TASK drops the existing task, so the launcher activity starts on
            // a fresh stack.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launch);
        }
        finish();
    }
}
