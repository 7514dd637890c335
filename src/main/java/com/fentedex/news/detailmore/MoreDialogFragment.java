/*
 * Shows the options menu for one item inside the host's content container and routes each choice.
 * Arguments from newInstance are read in onCreate, and onResume reloads the saved state from
 * FavoriteManager into the checkbox and hint. Saving goes through an AccountHelper login whose
 * handleAccount callback sends the toggle with a SaveCallback, which writes back into this
 * fragment's package-private fields. The not-interested and report pages replace this fragment on
 * the back stack; the other choices finish the host activity.
 */
package com.fentedex.news.detailmore;

import android.accounts.Account;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.service.AccountHandler;
import com.fentedex.news.util.ToastUtils;
import com.fentedex.news.userdata.FavoriteManager;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.transsnet.news.more.R;

@Instrumented
public class MoreDialogFragment extends Fragment implements View.OnClickListener, AccountHandler {
    public static final String TAG = "e";

    /**
     * The package-private views and fields here are read and written by SaveCallback after a save
     * request finishes.
     */
    LinearLayout saveLaterLayout;
    private LinearLayout copyLinkLayout;
    private LinearLayout notInterestLayout;
    private LinearLayout reportLayout;
    private TextView cancelView;
    AppCompatCheckBox savedCheckBox;
    TextView savedHint;
    private View rootView;

    String toastMessage;
    String contentId;
    int contentType;
    /**
     * Refreshed from FavoriteManager in onResume and flipped by SaveCallback on success;
     * handleAccount asks for the opposite of it.
     */
    boolean saved;
    private String channelId;
    /**
     * onCreate also falls back to true when the argument is absent, so the copy-link and save rows
     * show unless told otherwise.
     */
    private boolean newsDetail = true;

    /**
     * Keeps the values in the argument bundle so they survive fragment recreation; onCreate reads
     * them back under the same keys.
     */
    public static MoreDialogFragment newInstance(String contentId, int contentType, String channelId, boolean newsDetail) {
        Bundle args = new Bundle();
        args.putString("contentId", contentId);
        args.putInt("contentType", contentType);
        args.putString("channelId", channelId);
        args.putBoolean("isNewsDetail", newsDetail);
        MoreDialogFragment fragment = new MoreDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Each enterMethod in this class is paired with an exitMethod at the end of the same
        // method for the tracing agent.
        TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            contentId = bundle.getString("contentId");
            contentType = bundle.getInt("contentType");
            channelId = bundle.getString("channelId");
            newsDetail = bundle.getBoolean("isNewsDetail", true);
        }
        TraceMachine.exitMethod();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(getClass().getName(),
                "onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;",
                null);
        rootView = inflater.inflate(R.layout.dialog_fragment_more, container, false);
        saveLaterLayout =  rootView.findViewById(R.id.save_later);
        savedCheckBox = rootView.findViewById(R.id.saved_check);
        savedHint = rootView.findViewById(R.id.saved_hint);
        copyLinkLayout = rootView.findViewById(R.id.copy_link);
        // For items outside a news detail page, the copy-link and save-for-later rows are hidden.
        if (newsDetail) {
            copyLinkLayout.setVisibility(View.VISIBLE);
            saveLaterLayout.setVisibility(View.VISIBLE);
        } else {
            copyLinkLayout.setVisibility(View.GONE);
            saveLaterLayout.setVisibility(View.GONE);
        }
        notInterestLayout = rootView.findViewById(R.id.not_interest);
        reportLayout = rootView.findViewById(R.id.report);
        cancelView = rootView.findViewById(R.id.more_cancel);
        saveLaterLayout.setOnClickListener(this);
        copyLinkLayout.setOnClickListener(this);
        notInterestLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // A tap on the root view outside the option rows, which have their own listeners, finishes
        // the whole host activity.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                closeHost();
            }
        });
        TraceMachine.exitMethod();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Type 0 is looked up as news and any other value as video; the same split picks the path
        // of the copied link.
        if (contentType == 0) {
            saved = FavoriteManager.getInstance().isNewsFavorite(contentId);
        } else {
            saved = FavoriteManager.getInstance().isVideoFavorite(contentId);
        }
        savedCheckBox.setChecked(saved);
        if (saved) {
            savedHint.setText(savedHint.getResources().getString(R.string.remove_from_saved));
        } else {
            savedHint.setText(savedHint.getResources().getString(R.string.save_for_later));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_later:
                // Saving needs an account: this fragment is passed as the AccountHandler, and the
                // toggle is sent from handleAccount once an account arrives.
                AccountHelper.getInstance().login( this.getActivity(), this);
                break;
            case R.id.copy_link:
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                StringBuilder sb = new StringBuilder();
                // The link is this base followed by article/ and the id for type 0, or video/ and
                // the id for any other type.
                sb.append("https://www.newsapp.example/");
                if (contentType == 0) {
                    sb.append("article/" + contentId);
                } else {
                    sb.append("video/" + contentId);
                }
                ClipData clipData = ClipData.newPlainText("url",sb.toString());
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showToast(copyLinkLayout.getResources().getString(R.string.copied));
                // Copying ends the flow, so the host finishes right after the toast.
                closeHost();
                break;
            case R.id.not_interest:
                FragmentManager fragmentManager1 = getFragmentManager();
                FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                Fragment fragment1 = NotInterestFragment.newInstance(contentId, contentType, channelId);
                // A back stack entry lets the back key return to this menu instead of finishing.
                // commitAllowingStateLoss avoids the exception a plain commit throws after state
                // is saved.
                fragmentTransaction1.replace(android.R.id.content, fragment1);
                fragmentTransaction1.addToBackStack(null);
                fragmentTransaction1.commitAllowingStateLoss();
                break;
            case R.id.report:
                FragmentManager fragmentManager2 = getFragmentManager();
                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                Fragment fragment2 = ReportReasonDialog.newInstance(contentId, contentType, channelId);
                // Same pattern as not-interested, showing the report reason page instead.
                fragmentTransaction2.replace(android.R.id.content, fragment2);
                fragmentTransaction2.addToBackStack(null);
                fragmentTransaction2.commitAllowingStateLoss();
                break;
            case R.id.more_cancel:
                closeHost();
                break;
        }
    }

    /**
     * Does nothing when detached or when the activity is already finishing, so repeated calls from
     * several paths have no further effect.
     */
    final void closeHost() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports fragment start and stop to the monitoring agent in the form of activity events.
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(), "onStop#()V", null, this);
    }

    @Override
    public final void handleAccount(Account account) {
        // A null account leaves everything unchanged. Otherwise the request asks for the opposite
        // of the current saved state, and SaveCallback applies the result.
        if (account != null) {
            FavoriteManager.getInstance().updateFavorite(!saved, contentId, String.valueOf(contentType), new SaveCallback(this));
        }
    }
}
