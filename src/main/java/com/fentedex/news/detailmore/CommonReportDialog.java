/*
 * Bottom sheet of report reasons for one followed item. Each preset reason uploads the bundle from
 * buildUploadBundle with the reason string as contentText, thanks the user, fires the shared
 * callback and dismisses. "Other" opens CommentDialog as a child, and its listener performs the
 * same upload with the typed text. Cancel dismisses without uploading. The arguments come from the
 * report action in MoreActionDialog.
 */
package com.fentedex.news.detailmore;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.storage.DeviceInfo;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.widget.ToastUtils;
import com.netease.plugin.datacollection.service.NewsDataService;
import com.transsnet.news.more.R;

public final class CommonReportDialog extends MoreBottomSheetDialog implements View.OnClickListener {
    private String contentId;
    private String followId;
    private int contentType;
    ActionCallback callback;
    private String feedType;
    /**
     * Looked up once at construction. When the service is absent nothing is uploaded, but the
     * thanks toast, the callback and the dismissal still happen.
     */
    NewsDataService dataService = ServiceLocator.getService(NewsDataService.class);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the keys "Follow_id" and "channelId"; the channel is kept as feedType and sent as
        // fT. If no arguments are present, the strings stay null and contentType stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            contentId = bundle.getString("contentId");
            followId = bundle.getString("Follow_id");
            contentType = bundle.getInt("contentType");
            feedType = bundle.getString("channelId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every option row routes to onClick in this class, which tells the rows apart by view id.
        View view = inflater.inflate(R.layout.dialog_common_report, null, false);
        view.findViewById(R.id.obsolete).setOnClickListener(this);
        view.findViewById(R.id.sexual).setOnClickListener(this);
        view.findViewById(R.id.violent).setOnClickListener(this);
        view.findViewById(R.id.fake).setOnClickListener(this);
        view.findViewById(R.id.ad).setOnClickListener(this);
        view.findViewById(R.id.bait).setOnClickListener(this);
        view.findViewById(R.id.media).setOnClickListener(this);
        view.findViewById(R.id.other).setOnClickListener(this);
        view.findViewById(R.id.report_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // text stays null only for "other" and cancel. Cancel returns early, and "other" is
        // excluded from the upload block below.
        String text = null;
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
                // Shown through the child fragment manager, so the comment dialog is nested inside
                // this sheet.
                CommentDialog dialog = CommentDialog.newInstance();
                dialog.callback = callback;
                // Submitting uploads the same bundle as a preset reason, with the typed text as
                // its contentText.
                dialog.listener = new CommentDialog.CommentSubmitListener() {
                    @Override
                    public void onSubmit(String content) {
                        if (dataService != null) {
                            Bundle bundle = buildUploadBundle();
                            bundle.putString("contentText", content);
                            dataService.uploadNewsData(bundle);
                        }
                        // The thanks toast and the callback need non-empty content, but this sheet
                        // is dismissed in either case. dismiss() here is CommonReportDialog's own,
                        // because the anonymous listener has none of its own.
                        if (!TextUtils.isEmpty(content)) {
                            if (callback != null) {
                                callback.onDone();
                            }
                            ToastUtils.makeText(getActivity(), getString(R.string.thank_you_for_reporting)).show();
                        }
                        dismiss();
                    }
                };
                dialog.show(getChildFragmentManager(), "other");
                break;
            case R.id.report_cancel:
                dismiss();
                // Uses return rather than break, so the upload block below is skipped.
                return;
        }
        // Reached for the seven preset reasons, in this order: upload, toast, callback, then
        // dismiss.
        if (v.getId() != R.id.other) {
            if (dataService != null) {
                Bundle bundle = buildUploadBundle();
                bundle.putString("contentText", text);
                dataService.uploadNewsData(bundle);
            }

            if (getActivity() != null) {
                ToastUtils.makeText(getActivity(), getActivity().getString(R.string.thanks_report_check_it)).show();
            }
            if (callback != null) {
                callback.onDone();
            }
            dismiss();
        }
    }

    /**
     * Adds userId only when the account helper has one, plus the device id, fT from feedType,
     * fixed sourceType "2" and action "02", and followId as actionParam. Callers add contentText
     * afterwards.
     */
    final Bundle buildUploadBundle() {
        Bundle bundle = new Bundle();
        if (AccountHelper.getInstance().userId != null) {
            bundle.putString("userId", AccountHelper.getInstance().userId);
        }
        bundle.putString("deviceId", DeviceInfo.getInstance().getDeviceId(getActivity()));
        bundle.putString("fT", feedType);
        bundle.putString("sourceType", "2");
        bundle.putString("action", "02");
        bundle.putString("actionParam", followId);
        return bundle;
    }
}
