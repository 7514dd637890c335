/*
 * Reads the package name and texts from the launching intent and asks the question in an
 * AlertDialog; since any way the dialog closes finishes the activity, the translucent screen does
 * not stay open after the dialog closes.
 */
package com.netease.tech.uibusimpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.tech.plugin.utils.PluginUtils;

/**
 * Translucent screen behind the plug-in install/update question that PluginUtils.showDialog
 * opens. Confirming loads the plug-in, finishes the route the UI bus held back for it and opens
 * the plug-in's main activity when forceOpenActivity is set; cancelling drops the route.
 */
public class PluginTranslucentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String packageName = getIntent().getStringExtra("packageName");
        final boolean forceOpenActivity = getIntent().getBooleanExtra("forceOpenActivity", false);
        // With no package name there is nothing to load, so the activity closes before any dialog
        // is built.
        if (TextUtils.isEmpty(packageName)) {
            finish();
            return;
        }
        String size = getIntent().getStringExtra("size");
        String content = getIntent().getStringExtra("content");
        // The size text stands in for a missing message, e.g. an intent with a size extra but no
        // content shows just the size.
        if (TextUtils.isEmpty(content)) {
            content = size;
        }
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra("title"))
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The plug-in is started before the bus continues, so the held-back route
                        // runs after the load call returns.
                        PluginUtils.startPlugin(packageName, forceOpenActivity);
                        // With no current bus, only the plug-in start happens.
                        UIBusServiceImpl bus = UIBusServiceImpl.current;
                        if (bus != null) {
                            bus.continueStart();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Fires after OK, after Cancel (whose listener is null, so it only closes the
                    // dialog) and after a back press alike.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
