/*
 * Collects a mobile number for password reset, checks it against per-country length rules, and
 * asks the server to send a PASSWORD_RESET SMS code. The layout is inflated in onCreateView, and
 * onActivityCreated then decides whether the back control is shown and syncs the Next button.
 * Typing re-evaluates the button and clears any inline error, while tapping Next runs validation,
 * a connectivity check and a single in-flight request held in smsCall. The server's bizCode
 * decides whether to open a verification screen with the number and token, mark the input with an
 * error, or show a dialog or toast.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.JsonUtils;
import com.fentedex.news.util.KeyboardUtils;
import com.fentedex.news.util.NetworkStateReceiver;
import com.fentedex.news.util.ToastUtils;
import com.fentedex.news.widget.ClearEditText;
import com.fentedex.news.widget.ProgressButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.transsnet.news.more.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click, text-change and editor-action listener, so every callback below is wired
 * to views by passing this.
 */
public final class ForgotPasswordFragment extends BaseFragment implements TextWatcher,
        View.OnClickListener, TextView.OnEditorActionListener {
    private View backView;
    ClearEditText mobileInput;
    ProgressButton nextButton;
    /**
     * Holds the request that is still in flight, or null when none is pending; both callbacks
     * reset it so that a later tap can send again.
     */
    Call<BaseResponse<JsonObject>> smsCall;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_find_account, container, false);
        backView = rootView.findViewById(R.id.back);
        mobileInput = rootView.findViewById(R.id.mobile);
        // A number passed in the "mobile" argument prefills the input; the text listener is
        // attached only afterwards, so this prefill does not trigger onTextChanged.
        if (getArguments() != null) {
            mobileInput.setText(getArguments().getString("mobile"));
        }
        mobileInput.addTextChangedListener(this);
        mobileInput.setErrorView((TextView) rootView.findViewById(R.id.error));
        TextView mobilePrefixView = rootView.findViewById(R.id.prefix);
        mobilePrefixView.setText(CountryUtils.getCountryCallingCode());
        rootView.setOnClickListener(this);
        nextButton = rootView.findViewById(R.id.log_in);
        // Starts disabled; onActivityCreated and onTextChanged enable it once the input holds
        // text.
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);
        nextButton.setLoadingText("");
        nextButton.setOnClickListener(this);
        mobileInput.requestFocus();
        KeyboardUtils.showKeyboard(mobileInput);
        // Logs the Reg_2_3 analytics event each time the view is created, with no extra
        // parameters.
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(App.instance);
        firebaseAnalytics.logEvent("Reg_2_3", null);
        return rootView;
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The back control stays hidden, with no click listener, when this fragment is the first
        // screen on the back stack, because there is nothing to return to.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            backView.setOnClickListener(this);
            backView.setVisibility(View.VISIBLE);
        }
        // Needed because the prefill from the arguments happened before the text listener was
        // attached, so the button has not yet reflected that text.
        updateNextButton();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Hides the keyboard when the screen loses focus, pairing with the showKeyboard call made
        // in onCreateView.
        KeyboardUtils.hideKeyboard(mobileInput);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.fragment_root:
                KeyboardUtils.hideKeyboard(v);
                break;
            case R.id.log_in: {
                // An empty input does nothing here, which matches the button being disabled while
                // the input is empty.
                String mobile = mobileInput.getText().toString();
                if (mobile.length() == 0) {
                    return;
                }
                // Kenyan numbers typed without the trunk 0 get one prepended if still shorter than
                // the configured maximum; for example, "712345678" (9 digits) becomes "0712345678"
                // (10 digits), which then passes the ke rule below.
                if ("ke".equals(CountryUtils.getCountryCode()) && !mobile.startsWith("0") && mobile.length() < getResources().getInteger(R.integer.mobile_max_length)) {
                    mobile = "0" + mobile;
                    // setText moves the cursor, so the old position is shifted by one to keep it
                    // after the same digit now that a character has been prepended. setText also
                    // fires onTextChanged, which clears any error.
                    int selectionStart = mobileInput.getSelectionStart();
                    mobileInput.setText(mobile);
                    if (selectionStart >= 0) {
                        mobileInput.setSelection(selectionStart + 1);
                    }
                }

                // Length rules per country, with or without the leading 0
                String countryCode = CountryUtils.getCountryCode();
                // Worked cases: ke needs exactly 10 characters; ng accepts 10 without a leading 0
                // or 11 with one; gh accepts 9 without a leading 0 or 10 with one. Any other
                // country code falls through to false and shows the mobile error.
                boolean validMobile = "ke".equals(countryCode) ? mobile.length() == 10
                        : "ng".equals(countryCode)
                        ? mobile.length() == 10 && !mobile.startsWith("0") || mobile.length() == 11 && mobile.startsWith("0")
                        : "gh".equals(countryCode)
                        && (mobile.length() == 9 && !mobile.startsWith("0") || mobile.length() == 10 && mobile.startsWith("0"));

                if (validMobile) {
                    // Offline attempts show a dialog and return before setLoading, so the button
                    // is never left in its loading state.
                    if (!NetworkStateReceiver.getInstance().connected) {
                        AlertDialog dialog = new AlertDialog.Builder(getContext())
                                .setMessage(R.string.no_connectivity)
                                .setPositiveButton(R.string.ok, null)
                                .create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        return;
                    }

                    nextButton.setLoading(true);
                    // A tap while a request is pending only re-sets the loading state; no second
                    // request is sent.
                    if (smsCall == null) {
                        // Captures the possibly 0-prefixed number for the callback, because mobile
                        // is reassigned above and cannot be read from inside the anonymous class.
                        final String finalMobile = mobile;
                        smsCall = ApiFactory.createService(ApiService.class).requestSmsCode(mobile, "PASSWORD_RESET", null);
                        smsCall.enqueue(new Callback<BaseResponse<JsonObject>>() {
                            @Override
                            public final void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                                // Cleared before the lifecycle check so the field never keeps a
                                // finished call, even when the screen is already gone.
                                smsCall = null;
                                Activity activity = getActivity();
                                // Views and the fragment manager must not be used once the
                                // activity is finishing or the fragment is detached, so the
                                // response is dropped in those cases.
                                if (activity == null || activity.isFinishing() || isDetached()) {
                                    return;
                                }

                                nextButton.setLoading(false);
                                BaseResponse<JsonObject> body = response.body();
                                // An HTTP error or an empty body is treated like a connectivity
                                // failure and gets the same dialog.
                                if (!response.isSuccessful() || body == null) {
                                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                                            .setMessage(TextUtils.isEmpty(null) ? getString(R.string.no_connectivity) : null)
                                            .setPositiveButton(R.string.ok, null)
                                            .create();
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                    return;
                                }

                                // bizCode is the server's outcome for the SMS request, and each
                                // case below either moves on to a verification screen or keeps the
                                // user here with feedback.
                                switch (body.bizCode) {
                                    case 10000: {
                                        // Success path: the next screen gets the reset token and
                                        // the remaining SMS allowance from the data object, with
                                        // over_limit left null.
                                        Fragment fragment = new VerifySmsFragment2();
                                        Bundle args = new Bundle();
                                        args.putString("mobile", finalMobile);
                                        args.putString("token", JsonUtils.getString(body.data, "token"));
                                        args.putInt("remainingSmsCount", JsonUtils.getInt(body.data, "remainMsgNum"));
                                        args.putString("over_limit", null);
                                        args.putBoolean("isResetPassword", true);
                                        fragment.setArguments(args);
                                        // Replaces the whole content area and adds the transaction
                                        // to the back stack, so Back returns to this screen;
                                        // commitAllowingStateLoss lets the commit go through even
                                        // if it arrives after the state has been saved.
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                                        R.anim.slide_in_left, R.anim.slide_out_right)
                                                .replace(android.R.id.content, fragment)
                                                .addToBackStack(null)
                                                .commitAllowingStateLoss();
                                        break;
                                    }
                                    case 11703: {
                                        // This code opens the other verification screen, which
                                        // receives the number to send to and the message text from
                                        // the response instead of a remaining count.
                                        Fragment fragment = new VerifySmsFragment();
                                        Bundle args = new Bundle();
                                        args.putString("mobile", finalMobile);
                                        args.putString("token", JsonUtils.getString(body.data, "token"));
                                        args.putString("targetNumber", JsonUtils.getString(body.data, "smsNumber"));
                                        args.putString("message", JsonUtils.getString(body.data, "msgContent"));
                                        args.putBoolean("isResetPassword", true);
                                        fragment.setArguments(args);
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                                        R.anim.slide_in_left, R.anim.slide_out_right)
                                                .replace(android.R.id.content, fragment)
                                                .addToBackStack(null)
                                                .commitAllowingStateLoss();
                                        break;
                                    }
                                    case 11705: {
                                        Fragment fragment = new VerifySmsFragment2();
                                        Bundle args = new Bundle();// over the SMS limit: no token, server message shown instead
                                        args.putString("mobile", finalMobile);
                                        args.putString("token", null);
                                        // -1 stands in for the remaining count because the
                                        // response carries no such value in this case.
                                        args.putInt("remainingSmsCount", -1);
                                        args.putString("over_limit", body.message);
                                        args.putBoolean("isResetPassword", true);
                                        fragment.setArguments(args);
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                                        R.anim.slide_in_left, R.anim.slide_out_right)
                                                .replace(android.R.id.content, fragment)
                                                .addToBackStack(null)
                                                .commitAllowingStateLoss();
                                        break;
                                    }
                                    case 11601: {
                                        // Inline errors on the input are cleared again by
                                        // onTextChanged as soon as the user edits the number.
                                        mobileInput.setError(getString(R.string.not_registered));
                                        break;
                                    }
                                    case 11602: {
                                        // The dialog's title is the frozen-account string and its
                                        // body is the server's message; tapping outside does not
                                        // dismiss it.
                                        AlertDialog dialog = new AlertDialog.Builder(getContext())
                                                .setTitle(R.string.account_frozen)
                                                .setMessage(body.message)
                                                .setPositiveButton(R.string.ok, null)
                                                .create();
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.show();
                                        break;
                                    }
                                    case 11000: {
                                        mobileInput.setError(getString(R.string.mobile_error));
                                        break;
                                    }
                                    default:
                                        // Any other bizCode shows the server's message as a toast
                                        // and leaves the user on this screen.
                                        ToastUtils.showToast(body.message);
                                        break;
                                }
                            }

                            @Override
                            public final void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                                smsCall = null;
                                Activity activity = getActivity();
                                if (activity == null || activity.isFinishing() || isDetached()) {
                                    return;
                                }

                                // Transport failures reset the loading state and show the same
                                // connectivity dialog used for empty or unsuccessful responses.
                                nextButton.setLoading(false);
                                AlertDialog dialog = new AlertDialog.Builder(getContext())
                                        .setMessage(TextUtils.isEmpty(null) ? getString(R.string.no_connectivity) : null)
                                        .setPositiveButton(R.string.ok, null)
                                        .create();
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            }
                        });
                    }
                } else {
                    // The number failed the country rules, so no request is sent and the button is
                    // not put into its loading state.
                    mobileInput.setError(getString(R.string.mobile_error));
                }
                break;
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, including the programmatic setText in onClick, so the button state
        // and the error line always follow the current text.
        updateNextButton();
        mobileInput.setError(null);
    }

    private void updateNextButton() {
        // While a request is loading the enabled state is left as it is, so edits during a pending
        // call do not change the button.
        if (!nextButton.loading) {
            nextButton.setEnabled(!TextUtils.isEmpty(mobileInput.getText()) && !TextUtils.isEmpty(mobileInput.getText()));
        }
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true for the Done action reports it as handled, so the Done key by itself
        // neither submits nor closes the keyboard; other actions fall through to the default
        // handling.
        return actionId == EditorInfo.IME_ACTION_DONE;
    }
}
