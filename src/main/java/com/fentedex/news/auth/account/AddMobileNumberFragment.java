/*
 * Collects a mobile number to bind, checks its length against the current country's rules and,
 * when the device is online, asks the server for the number's status. StatusCallback receives the
 * reply and may request an SMS code with the token from the arguments, handing that reply to
 * SmsCodeCallback. Both callbacks read and change this fragment's package-private fields and call
 * showDialog. The next button is enabled only while the field has text and no request is loading.
 */
package com.fentedex.news.auth.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.KeyboardUtils;
import com.fentedex.news.util.NetworkStateReceiver;
import com.fentedex.news.widget.ClearEditText;
import com.fentedex.news.widget.ProgressButton;
import com.transsnet.news.more.R;

public final class AddMobileNumberFragment extends BaseFragment
        implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Argument key written by newInstance and read back in onCreate; the token it carries is sent
     * with the SMS code request.
     */
    private static String TOKEN_ARG = "TOKEN";
    String token;
    /**
     * Message shown for an invalid number, both by the local length check and by StatusCallback
     * for one server reply code.
     */
    int errorRes;
    ProgressButton nextButton;
    ClearEditText mobileEdit;

    public static AddMobileNumberFragment newInstance(String token) {
        AddMobileNumberFragment addMobileNumberFragment = new AddMobileNumberFragment();
        Bundle args = new Bundle();
        args.putString(TOKEN_ARG, token);
        addMobileNumberFragment.setArguments(args);
        return addMobileNumberFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            token = getArguments().getString(TOKEN_ARG);
        }
        errorRes = R.string.mobile_error;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_mobile_number, container, false);
        ((TextView) view.findViewById(R.id.prefix)).setText(CountryUtils.getCountryCallingCode());
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        nextButton = view.findViewById(R.id.next);
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);
        nextButton.setOnClickListener(this);
        mobileEdit = view.findViewById(R.id.mobile);
        mobileEdit.setErrorView((TextView) view.findViewById(R.id.error));
        mobileEdit.setOnEditorActionListener(this);
        view.setOnClickListener(this);
        return view;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mobileEdit.addTextChangedListener(this);
        // The soft keyboard is forced open only if the field actually took focus.
        if (mobileEdit.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit clears the previous error; the button is left alone while a request is loading,
        // so it cannot be re-enabled mid-request.
        mobileEdit.setError(null);
        if (!nextButton.loading) nextButton.setEnabled(!TextUtils.isEmpty(s));
    }
    @Override public void afterTextChanged(Editable s) { }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                submitMobile();
                break;
            case R.id.close:
                getActivity().finish();
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.fragment_root:
                KeyboardUtils.hideKeyboard(v);
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitMobile();
            return true;
        }

        return false;
    }

    /**
     * Runs from the next button and from the keyboard's done action; an empty field does nothing.
     */
    private void submitMobile() {
        String mobile = mobileEdit.getText().toString();
        if (mobile.length() == 0) return;

        // Kenya: add the missing leading 0
        if (("ke".equals(CountryUtils.getCountryCode())) && !mobile.startsWith("0")
                && mobile.length() < getResources().getInteger(R.integer.mobile_max_length)) {
            // For example, with country code ke, 9 typed digits without a leading 0 become a
            // 10-digit string here; numbers already starting with 0, or already at
            // mobile_max_length, stay as typed.
            mobile = "0" + mobile;
            // setText moves the cursor, so the former position is restored one place to the right
            // to allow for the inserted 0; a negative position means no selection and is skipped.
            int selection = mobileEdit.getSelectionStart();
            mobileEdit.setText(mobile);
            if (selection >= 0) {
                mobileEdit.setSelection(selection + 1);
            }
        }

        // ke needs exactly 10 characters; ng takes 10 without a leading 0 or 11 with one; every
        // other country takes 9 without a leading 0 or 10 with one. For example, "0812345678" (10
        // characters, leading 0) fails for ng but passes the default rule.
        boolean legal;
        String countryCode = CountryUtils.getCountryCode();
        if ("ke".equals(countryCode)) {
            legal = mobile.length() == 10;
        } else if ("ng".equals(countryCode)) {
            legal = mobile.length() == 10 && !mobile.startsWith("0") ||
                    mobile.length() == 11 && mobile.startsWith("0");
        } else {
            legal = mobile.length() == 9 && !mobile.startsWith("0") ||
                    mobile.length() == 10 && mobile.startsWith("0");
        }
        if (legal) {
            if (NetworkStateReceiver.getInstance().connected) {
                // Loading stays on until StatusCallback clears it, which also stops onTextChanged
                // from re-enabling the button.
                nextButton.setLoading(true);
                ApiService checkService = ApiFactory.createService(ApiService.class);
                checkService.checkMobileStatus(mobile).enqueue(new StatusCallback(this, mobile));
            } else {
                // When offline, no request is made and the connectivity dialog is shown instead.
                showDialog(null);
            }
        } else {
            mobileEdit.setError(getString(errorRes));
        }
    }

    /**
     * Shared by this fragment and both callbacks to report failures in a dialog that a touch
     * outside it does not dismiss.
     */
    void showDialog(String error) {
        if (TextUtils.isEmpty(null)) {
            error = getString(R.string.no_connectivity);
        }
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(error)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
