/*
 * Report reason fragment that finishes its host activity when it is done. A preset reason
 * broadcasts "action_more_feed_back" locally with the item ids, logs an analytics event, submits
 * the reason as a JSON report through ReportManager, thanks the user and closes the activity.
 * "Other" swaps ReportFragment into the activity's content view. Cancel, or a click on the root
 * view, closes the activity without reporting.
 */
package com.fentedex.news.detailmore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.App;
import com.fentedex.news.adapter.ReportDialog;
import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.base.BaseFragment;
import com.transsnet.news.more.R;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报对话
 */
public final class ReportReasonDialog extends BaseFragment implements View.OnClickListener {

    private String contentId;
    private int contentType;
    public static final String TAG = ReportDialog.class.getSimpleName();
    private String channelId;

    /**
     * These arguments are the only source of contentId, contentType and channelId, which onCreate
     * reads back.
     */
    public static ReportReasonDialog newInstance(String contentId, int contentType, String channelId) {
        ReportReasonDialog dialog = new ReportReasonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putInt("contentType", contentType);
        bundle.putString("channelId", channelId);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            contentId = bundle.getString("contentId");
            contentType = bundle.getInt("contentType");
            channelId = bundle.getString("channelId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_report, null, false);
        view.findViewById(R.id.obsolete).setOnClickListener(this);
        view.findViewById(R.id.sexual).setOnClickListener(this);
        view.findViewById(R.id.violent).setOnClickListener(this);
        view.findViewById(R.id.fake).setOnClickListener(this);
        view.findViewById(R.id.ad).setOnClickListener(this);
        view.findViewById(R.id.bait).setOnClickListener(this);
        view.findViewById(R.id.media).setOnClickListener(this);
        view.findViewById(R.id.other).setOnClickListener(this);
        view.findViewById(R.id.report_cancel).setOnClickListener(this);

        // Clicks that land on the root view rather than on an option row close the host activity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        String text = null;
        // Each preset reason sets text. "other" leaves text null and hands off to
        // ReportFragment instead of reporting here.
        switch (v.getId()) {
            case R.id.obsolete:
                text = getResources().getString(R.string.obsolete_content);
                break;
            case R.id.sexual:
                text = getResources().getString(R.string.sexual_content);
                break;
            case R.id.violent:
                text = getResources().getString(R.string.violent_content);
                break;
            case R.id.fake:
                text = getResources().getString(R.string.fake_news);
                break;
            case R.id.ad:
                text = getResources().getString(R.string.ad_or_spam);
                break;
            case R.id.bait:
                text = getResources().getString(R.string.clickbait);
                break;
            case R.id.media:
                text = getResources().getString(R.string.media_wont_load);
                break;
            case R.id.other:
                // Replacing on android.R.id.content swaps the activity's whole content area.
                // Adding to the back stack lets back return to this list, and
                // commitAllowingStateLoss avoids an exception if the activity state has already
                // been saved.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(android.R.id.content, ReportFragment.newInstance(contentId, contentType, channelId));
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;
            case R.id.report_cancel:
                closeActivity();
                // return skips the reporting block below.
                return;
        }
        // Runs for the seven preset reasons in this order: broadcast, analytics, report
        // submission, toast, then close.
        if (v.getId() != R.id.other) {
            //上报
            final Intent intent = new Intent();
            intent.setAction("action_more_feed_back");
            intent.putExtra("contentId", contentId);
            intent.putExtra("contentType", contentType);
            intent.putExtra("channelId", channelId);
            // The broadcast stays inside this app process, so only receivers registered with
            // LocalBroadcastManager see it.
            LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);

            //打点
            JSONObject object = new JSONObject();
            // A JSONException only prints its stack trace; the object is still submitted with
            // whatever fields were put before the failure.
            try {
                object.put("contentId", contentId);
                object.put("contentType", contentType);
                object.put("contentText", text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // contentType 0 logs act_negative_news and any other value logs act_negative_video,
            // each with id set to report.
            AnalyticsHelper.logEvent(contentType == 0 ? "act_negative_news"
                            : "act_negative_video"
                    , "id", "report");


            // The reason text travels only in this JSON, as contentText; the broadcast above
            // carries no reason.
            ReportManager.getInstance().submitOtherReport(object.toString(),
                    new ReportManager.ReportCallback() {
                    });

            if (getActivity() != null) {
                com.fentedex.news.widget.ToastUtils.makeText(getActivity(), getActivity().getString(R.string.thanks_report_check_it)).show();
            }
            closeActivity();
        }
    }

    /**
     * Finishes the host only when the fragment is attached and the activity is not already
     * finishing, so repeated clicks do not call finish twice.
     */
    private void closeActivity() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }
}
