/*
 * Bottom sheet of actions for one news item: save for later, copy link, not interested, report and
 * cancel. onCreate reads the item ids from the arguments, and onViewCreated shows the save and
 * copy rows only in news-detail mode. onClick dispatches on view id. Saving goes through login,
 * which calls back into handleAccount; that method requests the server toggle and, on success,
 * updates the local favorite cache, check box, hint and toast, then dismisses after a delay.
 * Report opens CommonReportDialog as a child and hands it the same callback.
 */
package com.fentedex.news.detailmore;

import android.accounts.Account;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.saved.LoadCallback;
import com.fentedex.news.service.AccountHandler;
import com.fentedex.news.storage.DeviceInfo;
import com.fentedex.news.userdata.FavoriteManager;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.widget.ToastUtils;
import com.netease.plugin.datacollection.service.NewsDataService;
import com.transsnet.news.more.R;

public final class MoreActionDialog extends MoreBottomSheetDialog implements View.OnClickListener
        , AccountHandler {

    /**
     * Fired after "not interested" completes and passed on to the report dialog; the save toggle
     * never fires it.
     */
    public ActionCallback callback;
    private boolean newsDetail = false;
    LinearLayout saveLaterLayout;
    AppCompatCheckBox savedCheck;
    TextView savedHint;
    private LinearLayout copyLinkLayout;
    private LinearLayout notInterestLayout;
    private LinearLayout reportLayout;
    private TextView cancelText;
    private String channelId;

    String contentId;
    private String followId;
    int contentType;
    /**
     * Current saved state used by handleAccount. It starts false and is not read from the
     * arguments.
     */
    boolean saved;
    /**
     * Toast text from the last successful toggle: either the saved string or the removed string.
     */
    String statusText;
    private NewsDataService dataService = ServiceLocator.getService(NewsDataService.class);

    /**
     * Stores only followId. contentId, contentType, channelId and isNewsDetail, which onCreate
     * reads, must be added to the arguments by the caller; otherwise they stay null, 0, null and
     * false.
     */
    public static MoreActionDialog newInstance(String followId) {
        Bundle args = new Bundle();
        MoreActionDialog fragment = new MoreActionDialog();
        args.putString("followId", followId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            contentId = bundle.getString("contentId");
            followId = bundle.getString("followId");
            contentType = bundle.getInt("contentType");
            channelId = bundle.getString("channelId");
            // Defaults to false when the key is absent, which hides the copy and save rows.
            newsDetail = bundle.getBoolean("isNewsDetail", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        saveLaterLayout = view.findViewById(R.id.save_later);
        savedCheck = view.findViewById(R.id.saved_check);
        savedHint = view.findViewById(R.id.saved_hint);
        copyLinkLayout = view.findViewById(R.id.copy_link);
        notInterestLayout = view.findViewById(R.id.not_interest);
        reportLayout = view.findViewById(R.id.report);
        cancelText = view.findViewById(R.id.more_cancel);
        saveLaterLayout.setOnClickListener(this);
        copyLinkLayout.setOnClickListener(this);
        notInterestLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        if (newsDetail) {
            copyLinkLayout.setVisibility(View.VISIBLE);
            saveLaterLayout.setVisibility(View.VISIBLE);
        } else {
            copyLinkLayout.setVisibility(View.GONE);
            saveLaterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_later:
                // Passes this dialog as the AccountHandler, so the favorite toggle runs in
                // handleAccount rather than here.
                AccountHelper.getInstance().login(getActivity(), this);
                break;
            case R.id.copy_link:
                // 复制到剪切板
                ClipboardManager clip = (ClipboardManager) getContext().getSystemService
                        (Context.CLIPBOARD_SERVICE);
                // contentType 0 maps to the article path and any other value to the video path.
                // For example, contentType 0 with contentId "42" copies the base address plus
                // "article/42", while contentType 1 gives "video/42".
                StringBuilder builder = new StringBuilder();
                builder.append("https://www.more.buzz/");
                if (contentType == 0) {
                    builder.append("article/").append(contentId);
                } else {
                    builder.append("video/").append(contentId);
                }
                ClipData data = ClipData.newPlainText("url", builder.toString());
                clip.setPrimaryClip(data);
                com.fentedex.news.util.ToastUtils.showToast(copyLinkLayout.getResources().getString(R.string.copied));
                dismiss();
                break;
            case R.id.not_interest:
                // The toast shows before the upload. The callback and the dismissal happen whether
                // or not the data service exists.
                ToastUtils.makeToast(getContext(), getResources().getString(R.string
                        .will_see_less_content)).show();
                if (dataService != null) {
                    // Holds the same fields as CommonReportDialog.buildUploadBundle plus itemId
                    // and the app version; here fT takes channelId.
                    Bundle bundle = new Bundle();
                    if (AccountHelper.getInstance().userId != null) {
                        bundle.putString("userId", AccountHelper.getInstance().userId);
                    }
                    bundle.putString("deviceId", DeviceInfo.getInstance().getDeviceId(getActivity()));
                    bundle.putString("itemId", contentId);
                    bundle.putString("fT", channelId);
                    bundle.putString("sourceType", "2");
                    bundle.putString("action", "02");
                    bundle.putString("actionParam", followId);
                    bundle.putString("version", AppInfo.getVersionName());
                    dataService.uploadNewsData(bundle);
                }
                if (callback != null) {
                    callback.onDone();
                }
                dismiss();
                break;
            case R.id.report:
                // These local copies shadow the fields of the same names for the rest of this
                // case.
                String followId = MoreActionDialog.this.followId;
                String contentId = MoreActionDialog.this.contentId;
                int contentType = this.contentType;
                String channelId = this.channelId;
                CommonReportDialog dialog = new CommonReportDialog();

                Bundle bundle = new Bundle();
                bundle.putString("contentId", contentId);
                // "Follow_id" and "channelId" are the key names CommonReportDialog.onCreate reads,
                // so renaming either here requires the same change there.
                bundle.putString("Follow_id", followId);
                bundle.putInt("contentType", contentType);
                bundle.putString("channelId", channelId);

                dialog.setArguments(bundle);
                dialog.callback = callback;

                // Shown on the child fragment manager; this sheet is not dismissed here.
                dialog.show(getChildFragmentManager(), "dialog");
                break;
            case R.id.more_cancel:
                dismiss();
                break;
        }
    }

    /**
     * 登录后切换收藏状态
     *
     * @param account 帐户
     */
    @Override
    public void handleAccount(Account account) {
        // A null account changes nothing. The request asks for the opposite of saved. For example,
        // when saved is false, updateFavorite is called with true, and onSuccess then sets saved
        // to true, adds the item to FavoriteManager, checks the box, sets the hint to
        // remove-from-saved and sets statusText to the saved string.
        if (account != null) {
            FavoriteManager.getInstance()
                    .updateFavorite(!saved, contentId, String.valueOf(contentType),
                            new LoadCallback() {
                                @Override
                                public void onSuccess() {
                                    // saved is flipped only here, after the server confirms, so a
                                    // failed request leaves both it and the check box unchanged.
                                    saved = !saved;
                                    if (saved) {
                                        FavoriteManager.getInstance().addFavorite(String
                                                .valueOf(contentType), contentId);
                                    } else {
                                        FavoriteManager.getInstance().removeFavorite(String
                                                .valueOf(contentType), contentId);
                                    }
                                    savedCheck.setChecked(saved);
                                    if (saved) {
                                        savedHint.setText(saveLaterLayout.getResources()
                                                .getString(R.string.remove_from_saved));
                                        statusText = saveLaterLayout.getResources()
                                                .getString(R.string.saved);
                                    } else {
                                        savedHint.setText(saveLaterLayout.getResources()
                                                .getString(R.string.save_for_later));
                                        statusText = saveLaterLayout.getResources()
                                                .getString(R.string.removed);
                                    }

                                    // The first successful save, while the "firstSaved" preference
                                    // still holds its default true, opens FirstSaveActivity with a
                                    // bottom slide animation instead of a toast and then clears
                                    // the flag. Later saves and every removal show the statusText
                                    // toast instead. The flag is cleared even when no activity is
                                    // attached.
                                    if (App.preferenceStore.getBoolean("firstSaved", true) && saved) {
                                        if (getActivity() != null) {
                                            MoreActionDialog.this.startActivity(new Intent(getActivity(), FirstSaveActivity.class));
                                            getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                                        }
                                        App.preferenceStore.setBoolean("firstSaved", false);
                                    } else {
                                        if (getActivity() != null) {
                                            ToastUtils.makeToast(getActivity(), statusText).show
                                                    ();
                                        }
                                    }
                                    // The 600 ms delay keeps the updated check box visible before
                                    // DismissTask closes the sheet.
                                    saveLaterLayout.postDelayed(new
                                            DismissTask(MoreActionDialog.this), 600);
                                }

                                @Override
                                public void onLoaded(Object o) {
                                }

                                @Override
                                public void onError() {
                                    if (getActivity() != null) {
                                        com.fentedex.news.widget.ToastUtils.makeText(getActivity(),
                                                getString(R.string.failed)).show();
                                    }
                                    dismiss();
                                }
                            });
        }
    }
}
