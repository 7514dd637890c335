/*
 * Shows the not-interested choices for one item. Both feedback rows show a tip, upload a tracking
 * bundle through NewsDataService when one was found, log an analytics event, broadcast the
 * feedback locally and then finish the host activity. They differ only in the action parameter
 * string. The cancel row and taps on the root view just finish the activity.
 */
package com.fentedex.news.detailmore;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.storage.DeviceInfo;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.widget.CustomToast;
import com.netease.plugin.datacollection.service.NewsDataService;
import com.transsnet.news.more.R;

public class NotInterestFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "f";
    /**
     * Looked up once in the constructor and possibly null, so each upload checks it first.
     */
    private NewsDataService dataService;
    /**
     * Reused across clicks; fillTrackingData clears it before filling, so no key from an earlier
     * click remains.
     */
    private Bundle trackingBundle = new Bundle();

    private String contentId;
    private int contentType;
    private String channelId;

    /**
     * Uses the same argument keys as the other pages; onCreate reads them back after recreation.
     */
    public static NotInterestFragment newInstance(String contentId, int contentType, String channelId) {
        Bundle args = new Bundle();
        args.putString("contentId", contentId);
        args.putInt("contentType", contentType);
        args.putString("channelId", channelId);
        NotInterestFragment fragment = new NotInterestFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public NotInterestFragment() {
        super();
        dataService = ServiceLocator.getService(NewsDataService.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_more_no_interest, null, false);
        rootView.findViewById(R.id.no_interest_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.hide_all).setOnClickListener(this);
        rootView.findViewById(R.id.show_less).setOnClickListener(this);
        // Taps on the root outside the three rows finish the activity, the same as cancel.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        return rootView;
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_interest_cancel:
                closeActivity();
                break;
            case R.id.hide_all:
                CustomToast.makeTip(getContext(), getResources().getString(R.string.will_see_less_content)).show();

                fillTrackingData("hide_all_posts_from_this_author");
                if (dataService != null) {
                    dataService.uploadNewsData(trackingBundle);
                }
                // The event name is the news one for type 0 and the video one otherwise; the
                // parameter value is identical for both rows.
                AnalyticsHelper.logEvent(contentType == 0 ? "act_negative_news" : "act_negative_video", "id", "not_interested");

                broadcastFeedback();

                closeActivity();
                break;
            case R.id.show_less:
                CustomToast.makeTip(getContext(), getResources().getString(R.string.will_see_less_content)).show();
                // Differs from hide_all only in this action parameter.
                fillTrackingData("show_me_less_content_like_this");
                if (dataService != null) {
                    dataService.uploadNewsData(trackingBundle);
                }
                AnalyticsHelper.logEvent(contentType == 0 ? "act_negative_news" : "act_negative_video", "id", "not_interested");

                broadcastFeedback();

                closeActivity();
                break;
        }
    }

    /**
     * Sends through LocalBroadcastManager on the application instance, so only receivers in this
     * process registered for action_more_feed_back get it. ReportFragment sends the same action
     * and extras after a report.
     */
    private void broadcastFeedback() {
        Intent intent = new Intent();
        intent.setAction("action_more_feed_back");
        intent.putExtra("contentId", contentId);
        intent.putExtra("contentType", contentType);
        intent.putExtra("channelId", channelId);

        LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
    }


    /**
     * Fills the tracking data uploaded for a negative-feedback action.
     */
    private void fillTrackingData(String filterAuthor) {
        // Clearing first drops a userId left from an earlier fill, for example after
        // AccountHelper's userId has since become null.
        trackingBundle.clear();
        // The userId key is left out entirely when AccountHelper has no userId, rather than stored
        // as null.
        if (AccountHelper.getInstance().userId != null) {
            trackingBundle.putString("userId", AccountHelper.getInstance().userId);
        }
        trackingBundle.putString("deviceId", DeviceInfo.getInstance().getDeviceId(getActivity()));
        trackingBundle.putString("itemId", contentId);
        trackingBundle.putString("fT", channelId);
        // Type 0 maps to "0" and every other type to "1", matching the news and video split used
        // by the other pages.
        trackingBundle.putString("sourceType", contentType == 0 ? "0" : "1");
        // The action code is fixed at "02" for both rows; actionParam records which row was
        // chosen.
        trackingBundle.putString("action", "02");
        trackingBundle.putString("actionParam", filterAuthor);
        trackingBundle.putString("version", AppInfo.getVersionName());
    }

    /**
     * Does nothing when detached or already finishing, so repeat calls have no effect.
     */
    private void closeActivity() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }
}
