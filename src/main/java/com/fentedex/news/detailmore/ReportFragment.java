/*
 * Collects a free-text report, sends it through ReportManager and closes the host. The edit text
 * gets focus and the keyboard when the view is created. The keyboard is hidden again on back, on
 * send, on pause, when the view is destroyed and on a tap outside. Sending does not wait for the
 * server: the thank-you toast, the local feedback broadcast and finishing the activity follow as
 * soon as the request is queued. A length counter appears once the text passes 260 characters.
 */
package com.fentedex.news.detailmore;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.util.KeyboardUtils;
import com.fentedex.news.widget.CustomToast;
import com.fentedex.news.widget.ProgressButton;
import com.transsnet.news.more.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    public static final String TAG = "g";
    private TextView countText;
    private BackClearEditText editText;
    private ProgressButton sendButton;

    private ImageView backButton;
    private String contentId;
    private int contentType;
    private String channelId;


    /**
     * Stores arguments under the same keys the other pages use, read back in onCreate.
     */
    public static ReportFragment newInstance(String contentId, int contentType, String channelId) {
        ReportFragment fragment = new ReportFragment();
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putInt("contentType", contentType);
        bundle.putString("channelId", channelId);
        fragment.setArguments(bundle);
        return fragment;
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
        View rootView = inflater.inflate(R.layout.dialog_fragment_other, null, false);
        rootView.findViewById(R.id.more_back).setOnClickListener(this);
        rootView.findViewById(R.id.more_send).setOnClickListener(this);
        editText = rootView.findViewById(R.id.more_edit);
        editText.addTextChangedListener(this);
        // Focus comes before showKeyboard so the keyboard opens for this field.
        editText.requestFocus();
        // The edit text's own back callback goes to goBack, the same as the back button.
        editText.setBackClickListener(new BackClearEditText.BackClickListener() {
            @Override
            public void onBackClick() {
                goBack();
            }
        });
        KeyboardUtils.showKeyboard(editText);

        countText = rootView.findViewById(R.id.edit_cnt);
        sendButton = rootView.findViewById(R.id.more_send);
        sendButton.setEnabled(true);
        sendButton.setLoadingText("");
        sendButton.setText(getString(R.string.send));
        backButton = rootView.findViewById(R.id.more_back);
        // Taps on the root outside the form hide the keyboard before finishing the activity.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                KeyboardUtils.hideKeyboard(editText);
                closeActivity();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard whenever the view goes away, including through a back stack pop.
        KeyboardUtils.hideKeyboard(editText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_back:
                goBack();
                break;
            case R.id.more_send:
                String contentId = this.contentId;
                int contentType = this.contentType;
                // Trimming makes whitespace-only input count as empty: for example "   " becomes
                // "", only the tip is shown, and nothing is sent.
                String contentText = editText.getText().toString().trim();
                if (contentText.length() == 0) {
                    // The tip is skipped when detached, but the return still stops the send.
                    if (getActivity() != null) {
                        CustomToast.makeTip(getActivity(), sendButton.getResources().getString(R.string.empty_comment)).show();
                    }
                    return;
                }
                sendButton.setLoading(true);
                final JSONObject reportRequest = new JSONObject();
                try {
                    reportRequest.put("contentType", contentType);
                    reportRequest.put("contentId", contentId);
                    reportRequest.put("contentText", contentText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AnalyticsHelper.logEvent(contentType == 0 ? "act_negative_news" : "act_negative_video", "id", "report");

                // The submission is queued asynchronously, so the lines below run before any
                // response arrives.
                ReportManager.getInstance().submitOtherReport(reportRequest.toString(), new ReportSubmitCallback(this));
                sendButton.setLoading(false);
                CustomToast.makeText(getActivity(), getString(R.string.thank_you_for_reporting)).show();
                KeyboardUtils.hideKeyboard(editText);

                // Carries the same action and extras as NotInterestFragment's feedback broadcast.
                Intent intent = new Intent();
                intent.setAction("action_more_feed_back");
                intent.putExtra("contentId", this.contentId);
                intent.putExtra("contentType", this.contentType);
                intent.putExtra("channelId", this.channelId);
                LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);

                closeActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard first, then lets the activity handle back, which pops the top back stack
     * entry when there is one and finishes otherwise.
     */
    private void goBack() {
        KeyboardUtils.hideKeyboard(editText);
        getActivity().onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Posted rather than called directly, so the hide runs on a later pass of the main thread
        // after onPause returns.
        editText.post(new Runnable() {
            @Override
            public final void run() {
                KeyboardUtils.hideKeyboard(editText);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        sendButton.setEnabled(s.length() >= 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The counter stays hidden up to 260 characters; above that it reads length/280, so 270
        // characters show 270/280.
        if (s.length() > 260) {
            countText.setVisibility(View.VISIBLE);
            String cnt = s.length() + "/280";
            // At exactly 280, the first three characters, the digits of the length, are coloured.
            // Any length above 260 has three digits, so the span range 0 to 3 fits.
            if (s.length() == 280) {
                Spannable wordToSpan = new SpannableString(cnt);
                wordToSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3a4f")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                countText.setText(wordToSpan);
            } else {
                countText.setText(cnt);
            }
        } else {
            countText.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when detached or already finishing.
     */
    private void closeActivity() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }
}
