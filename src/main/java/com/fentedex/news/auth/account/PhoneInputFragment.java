/*
 * Checks a mobile number and a password locally, then sends them through signUp with the password
 * encrypted, and routes on the response's bizCode. Codes 10000 and 11705 open code entry in
 * VerifySmsFragment2, and 11703 opens VerifySmsFragment with a number and text to send. Codes
 * 11000 and 11604 put an error on the number field, and any other code shows a toast. The fragment
 * is itself the text watcher of both fields and the click and editor listener, which keeps the
 * next button disabled until both fields hold text. signUpCall works as an in-flight guard: it is
 * set when a request starts and cleared in both callbacks.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.app.Dialog;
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

import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.CryptoUtils;
import com.fentedex.news.util.JsonUtils;
import com.fentedex.news.util.KeyboardUtils;
import com.fentedex.news.util.NetworkStateReceiver;
import com.fentedex.news.util.ToastUtils;
import com.fentedex.news.widget.ClearEditText;
import com.fentedex.news.widget.PasswordEditText;
import com.fentedex.news.widget.ProgressButton;
import com.google.gson.JsonObject;
import com.transsnet.news.more.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-up screen: a mobile number and a password go to POST patron/account, which sends the
 * REGISTER code; the code is then entered in VerifySmsFragment2 (or sent by the user in
 * VerifySmsFragment when the daily SMS limit is reached).
 */
public final class PhoneInputFragment extends BaseFragment implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener {
    ClearEditText mobileEdit;
    PasswordEditText passwordEdit;
    ProgressButton nextButton;
    /**
     * The pending sign-up request, or null when none is running; signUp returns early while it is
     * set.
     */
    Call<BaseResponse<JsonObject>> signUpCall;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_input, container, false);
        view.setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.prefix)).setText(CountryUtils.getCountryCallingCode());
        mobileEdit = view.findViewById(R.id.mobile);
        mobileEdit.setErrorView((TextView) view.findViewById(R.id.error2));
        mobileEdit.addTextChangedListener(this);
        passwordEdit = view.findViewById(R.id.password_edit_text);
        passwordEdit.setErrorView((TextView) view.findViewById(R.id.error));
        passwordEdit.setOnEditorActionListener(this);
        // Both fields report changes to onTextChanged, which clears errors and updates the button.
        passwordEdit.addTextWatcher(this);
        nextButton = view.findViewById(R.id.next);
        // Stays disabled until onTextChanged sees text in both fields.
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);
        nextButton.setLoadingText("");
        nextButton.setOnClickListener(this);
        mobileEdit.requestFocus();
        KeyboardUtils.showKeyboard(mobileEdit);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard opened in onCreateView, also when a replace transaction pauses this
        // fragment.
        KeyboardUtils.hideKeyboard(mobileEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                getActivity().finish();
                break;
            // A tap on the root view, outside the fields, only hides the keyboard.
            case R.id.fragment_root:
                KeyboardUtils.hideKeyboard(v);
                break;
            case R.id.next:
                signUp();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the password keyboard submits the same way the next button does; returning true
        // consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            signUp();
            return true;
        }
        return false;
    }

    /** Same number rules as the other phone screens, and the 6..16 password rule. */
    private void signUp() {
        String mobile = mobileEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (mobile.length() == 0 || password.length() == 0 || signUpCall != null) {
            return;
        }
        String countryCode = CountryUtils.getCountryCode();
        // Kenyan numbers typed without a leading 0 and shorter than the configured maximum get one
        // added, with the cursor moved to the end. For example, if 9 characters is below the
        // maximum, 712345678 becomes 0712345678.
        if ("ke".equals(countryCode) && !mobile.startsWith("0")
                && mobile.length() < getResources().getInteger(R.integer.mobile_max_length)) {
            mobile = "0" + mobile;
            mobileEdit.setText(mobile);
            mobileEdit.setSelection(mobile.length());
        }
        // ke needs exactly 10 characters, counted after the padding above. ng takes 10 without a
        // leading 0 or 11 with one. Every other country takes 9 without or 10 with a leading 0. &&
        // binds tighter than ||, so each pair forms one alternative.
        boolean validMobile = "ke".equals(countryCode) ? mobile.length() == 10
                : "ng".equals(countryCode)
                ? mobile.length() == 10 && !mobile.startsWith("0") || mobile.length() == 11 && mobile.startsWith("0")
                : mobile.length() == 9 && !mobile.startsWith("0") || mobile.length() == 10 && mobile.startsWith("0");
        if (!validMobile) {
            mobileEdit.setError(getString(R.string.mobile_error));
            return;
        }
        // Checked only after the number passes, so one error shows at a time: 5 characters gives
        // password_error, 17 gives password_error2.
        if (password.length() < 6) {
            passwordEdit.setError(getString(R.string.password_error));
            return;
        }
        if (password.length() > 16) {
            passwordEdit.setError(getString(R.string.password_error2));
            return;
        }
        // Going offline is caught before any request is made, and it is reported in a dialog.
        if (!NetworkStateReceiver.getInstance().connected) {
            showDialog(getString(R.string.no_connectivity));
            return;
        }
        // Set before the call; each callback that gets past its guard clears it.
        nextButton.setLoading(true);
        // Final copy of the possibly padded number for the callbacks.
        final String phone = mobile;
        // Only the encrypted password is sent; the plain text stays in the field.
        signUpCall = ApiFactory.createService(ApiService.class).signUp(phone, CryptoUtils.encrypt(password));
        signUpCall.enqueue(new Callback<BaseResponse<JsonObject>>() {
            @Override
            public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                // Cleared before the detach check, so signUp is free again even when the response
                // arrives after the screen has gone.
                signUpCall = null;
                Activity activity = getActivity();
                // Views are left alone once the activity is gone or finishing, or the fragment is
                // detached.
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }
                nextButton.setLoading(false);
                BaseResponse<JsonObject> body = response.body();
                // An HTTP error or an empty body is reported the same way as a lost connection.
                if (!response.isSuccessful() || body == null) {
                    showDialog(getString(R.string.no_connectivity));
                    return;
                }
                switch (body.bizCode) {
                    case 10000:
                        // On 10000, the token and the remainMsgNum value from the response go to
                        // code entry.
                        openCodeEntry(phone, JsonUtils.getString(body.data, "token"),
                                JsonUtils.getInt(body.data, "remainMsgNum"), null);
                        break;
                    case 11705:
                        // On 11705, code entry opens without a token, with -1 as the count and the
                        // server message as the over_limit text.
                        openCodeEntry(phone, null, -1, body.message);
                        break;
                    case 11703: {
                        // On 11703, the smsNumber and msgContent from the response go to
                        // VerifySmsFragment as targetNumber and message.
                        Fragment fragment = new VerifySmsFragment();
                        Bundle args = new Bundle();
                        args.putString("mobile", phone);
                        args.putString("token", JsonUtils.getString(body.data, "token"));
                        args.putString("targetNumber", JsonUtils.getString(body.data, "smsNumber"));
                        args.putString("message", JsonUtils.getString(body.data, "msgContent"));
                        fragment.setArguments(args);
                        show(fragment);
                        break;
                    }
                    case 11000:
                        mobileEdit.setError(getString(R.string.mobile_error));
                        break;
                    case 11604:
                        mobileEdit.setError(body.message);
                        break;
                    default:
                        // Any other code shows the server's message as a toast.
                        ToastUtils.showToast(body.message);
                        break;
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                signUpCall = null;
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || isDetached()) {
                    return;
                }
                nextButton.setLoading(false);
                showDialog(getString(R.string.no_connectivity));
            }
        });
    }

    /** Code entry in register mode; the call option is offered where VerifySmsFragment2 allows it. */
    private void openCodeEntry(String phone, String token, int remainingSmsCount, String overLimit) {
        Fragment fragment = new VerifySmsFragment2();
        Bundle args = new Bundle();
        args.putString("mobile", phone);
        args.putString("token", token);
        args.putInt("remainingSmsCount", remainingSmsCount);
        args.putString("over_limit", overLimit);
        // Always true when opened from this screen.
        args.putBoolean("show_call", true);
        fragment.setArguments(args);
        show(fragment);
    }

    private void show(Fragment fragment) {
        // Replaces the whole activity content, not only this fragment's container, and adds the
        // step to the back stack so Back returns here. commitAllowingStateLoss lets this run from
        // a network callback even after the activity's state has been saved.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void showDialog(String message) {
        Dialog dialog = new AlertDialog.Builder(getContext()).setMessage(message)
                .setPositiveButton(R.string.ok, null).create();
        // A tap outside does not close it; the OK button or Back does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mobileEdit.setError(null);
        passwordEdit.setError(null);
        // While a request runs, text changes leave the button as it is, so it cannot be re-enabled
        // mid-request.
        if (!nextButton.loading) {
            nextButton.setEnabled(!TextUtils.isEmpty(mobileEdit.getText()) && !TextUtils.isEmpty(passwordEdit.getText()));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
