/*
 * Shows a bottom-anchored sheet listing the installed apps that accept a plain-text send intent,
 * split into a row of up to three preferred apps and a row of all others. The factory packs the
 * share text and subject into arguments, and onCreate copies them into fields. onCreateDialog then
 * builds the window, fills both target lists and hands each list to its own horizontal adapter.
 * Both adapters report taps back through onTargetClicked, which, like the cancel button, dismisses
 * the sheet only while it is showing and the host activity is alive. Start and stop are reported
 * to a tracing monitor.
 */
package com.fentedex.news.newsdetail.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fentedex.news.base.NewsItemAnimator;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Instrumented
public final class ShareDialog extends DialogFragment implements View.OnClickListener, ShareAdapter.OnTargetClickListener {

    /**
     * Preferred targets, at most one per preferred package, in the fixed order set by
     * loadShareTargets; rebuilt each time the dialog is created.
     */
    private List<ResolveInfo> primaryTargets;
    /**
     * Every other resolved send target, in the order the package manager returned them.
     */
    private List<ResolveInfo> otherTargets;
    private Activity activity;
    private String shareText;
    private String shareUrl;
    private String imageUri;
    private String subject;

    /**
     * Builds the dialog with its arguments; the URL and image keys are stored as null, so both
     * adapters receive null for them.
     */
    public static ShareDialog newInstance(String shareText, String title) {

        ShareDialog fragment = new ShareDialog();

        Bundle bundle = new Bundle();
        bundle.putString("share_text", shareText);
        bundle.putString("share_url", null);
        bundle.putString("image_uri", null);
        bundle.putString("subject", title);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The lists exist from construction because loadShareTargets clears and refills them rather
     * than reassigning them.
     */
    public ShareDialog() {
        primaryTargets = new ArrayList<>();
        otherTargets = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);

        // The host activity is captured here and used as the context by onCreateDialog and
        // loadShareTargets, so both rely on onCreate having run first, which the fragment
        // lifecycle provides.
        activity = getActivity();

        final Bundle args = getArguments();
        // Without arguments, all four fields stay null and are passed on as null to the adapters.
        if (args != null) {
            shareText = getArguments().getString("share_text");
            shareUrl = getArguments().getString("share_url");
            imageUri = getArguments().getString("image_uri");
            subject = getArguments().getString("subject");
        }
        TraceMachine.exitMethod();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mBottomSheetDialog = new Dialog(activity, R.style.BottomDialog);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.setContentView(R.layout.layout_share_panel);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);

        // A transparent background, bottom gravity, full width and wrapped height make the plain
        // dialog behave as a bottom sheet; this is skipped if the dialog has no window.
        Window window = mBottomSheetDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setWindowAnimations(R.style.AnimBottom);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
        }

        // Targets must be loaded before the checks below, which hide any row whose list is empty.
        loadShareTargets();

        RecyclerView rv = mBottomSheetDialog.findViewById(R.id.recommend_recycler);
        if (primaryTargets.size() > 0) {
            rv.setVisibility(View.VISIBLE);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rv.setLayoutManager(layoutManager);
            // The true flag marks this adapter as the preferred row; the other row passes false.
            ShareAdapter mShareAdapter = new ShareAdapter(activity, primaryTargets, true, shareText, imageUri, shareUrl, subject);
            mShareAdapter.listener = this;
            rv.setAdapter(mShareAdapter);
            rv.setItemAnimator(new NewsItemAnimator());
        } else {
            rv.setVisibility(View.GONE);
        }

        RecyclerView other = mBottomSheetDialog.findViewById(R.id.other_recycler);
        if (otherTargets.size() > 0) {
            other.setVisibility(View.VISIBLE);
            final LinearLayoutManager otherLayoutManager = new LinearLayoutManager(activity);
            otherLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            other.setLayoutManager(otherLayoutManager);
            ShareAdapter mShareAdapter = new ShareAdapter(activity, otherTargets, false, shareText, imageUri, shareUrl, subject);
            mShareAdapter.listener = this;
            other.setAdapter(mShareAdapter);
            other.setItemAnimator(new NewsItemAnimator());
        } else {
            other.setVisibility(View.GONE);
        }

        mBottomSheetDialog.findViewById(R.id.cancel_btn).setOnClickListener(this);

        return mBottomSheetDialog;
    }

    /**
     * Queries every activity that can take a plain-text send and splits the results. Entries from
     * the three preferred packages go into a map keyed by package, so a later activity in the same
     * package replaces an earlier one. All other entries go to otherTargets in query order. One
     * named activity inside a preferred package and one named activity elsewhere are dropped.
     * Example: if the query returns two activities of the first preferred package, only the later
     * one reaches primaryTargets.
     */
    private void loadShareTargets() {
        Context context = activity;
        Intent intent = new Intent(Intent.ACTION_SEND);
        PackageManager packageManager = context.getPackageManager();
        intent.setType("text/plain");
        List<ResolveInfo> packageInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Map<String, ResolveInfo> primaryInfo = new HashMap<>();
        primaryTargets.clear();
        otherTargets.clear();

        for (ResolveInfo info : packageInfos) {
            if ("com.facebook.katana".equals(info.activityInfo.packageName) ||
                "com.twitter.android".equals(info.activityInfo.packageName) ||
                "com.whatsapp".equals(info.activityInfo.packageName)) {
                if (!"com.twitter.app.dm.DMActivity".equals(info.activityInfo.name)) {
                    primaryInfo.put(info.activityInfo.packageName, info);
                }
            } else {
                if (!"com.tencent.mm.ui.tools.AddFavoriteUI".equals(info.activityInfo.name)) {
                    otherTargets.add(info);
                }
            }
        }

        // Reading the map in this fixed sequence makes the row order independent of the order the
        // package manager returned.
        if (primaryInfo.size() > 0) {
            if (primaryInfo.get("com.facebook.katana") != null) {
                primaryTargets.add(primaryInfo.get("com.facebook.katana"));
            }

            if (primaryInfo.get("com.whatsapp") != null) {
                primaryTargets.add(primaryInfo.get("com.whatsapp"));
            }

            if (primaryInfo.get("com.twitter.android") != null) {
                primaryTargets.add(primaryInfo.get("com.twitter.android"));
            }
        }
    }

    @Override
    public void onClick(View view) {
        dismissDialog();
    }

    private void dismissDialog() {
        Dialog dialog = getDialog();
        // Dismissal is skipped if the dialog is absent or hidden, or if the activity is gone or
        // finishing.
        if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onTargetClicked() {
        dismissDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }
}
