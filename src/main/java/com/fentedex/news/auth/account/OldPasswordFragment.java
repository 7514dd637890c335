/*
 * Lets the user either confirm their current password or start a password reset by SMS. Next and
 * the keyboard's done action both call checkPassword, which sends the encrypted password to
 * checkOldPassword; on bizCode 10000 with data it opens ResetPasswordFragment and passes it the
 * returned token. Forgot password asks the server for a PASSWORD_RESET SMS code for the stored
 * mobile number, then opens a verification screen chosen by bizCode. The two requests never run
 * together: starting one cancels the other and stops its button's loading state. Every response
 * callback first checks that the activity and fragment are still alive and the call was not
 * cancelled, and only then touches the UI.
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
import android.widget.TextView;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.CryptoUtils;
import com.fentedex.news.util.JsonUtils;
import com.fentedex.news.util.KeyboardUtils;
import com.fentedex.news.util.NetworkStateReceiver;
import com.fentedex.news.util.ToastUtils;
import com.fentedex.news.widget.PasswordEditText;
import com.fentedex.news.widget.ProgressButton;
import com.google.gson.JsonObject;
import com.transsnet.news.more.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click, editor-action and text-change listener, so each callback below tells its
 * events apart by view id or action id.
 */
public final class OldPasswordFragment extends BaseFragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * These views are bound in onCreateView and stay null until it runs.
     */
    PasswordEditText passwordEditText;
    ProgressButton nextButton;
    ProgressButton forgotPasswordButton;

    /**
     * Non-null while a reset SMS request is in flight; the forgot-password branch checks it so
     * repeated taps do not send duplicate requests.
     */
    Call<BaseResponse<JsonObject>> smsCodeCall;
    /**
     * Non-null while a password check is in flight; starting an SMS request cancels it through
     * this field.
     */
    Call<BaseResponse<JsonObject>> oldPasswordCall;

    /**
     * Read from the AccountHelper singleton when the fragment instance is created, and sent
     * unchanged with the SMS request and to the next screen.
     */
    String mobileNumber = AccountHelper.getInstance().lastAccount;
    /**
     * Its listener and visibility are set in onActivityCreated, not in onCreateView.
     */
    private View backView;


    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_enter_old_passwd, container, false);
        backView = view.findViewById(R.id.back);
        view.findViewById(R.id.close).setOnClickListener(this);
        forgotPasswordButton = view.findViewById(R.id.forgot_password);
        forgotPasswordButton.setOnClickListener(this);
        (view).setOnClickListener(this);
        nextButton = view.findViewById(R.id.log_in);
        // Starts disabled; onTextChanged enables it once the field holds text.
        nextButton.setEnabled(false);
        nextButton.setText(R.string.next);
        nextButton.setLoadingText("");
        nextButton.setOnClickListener(this);


        passwordEditText = view.findViewById(R.id.password_edit_text);
        passwordEditText.setErrorView(view.findViewById(R.id.error));
        passwordEditText.setOnEditorActionListener(this);
        passwordEditText.setHint(R.string.old_password);
        // The keyboard opens as soon as the view is built, so the user can type straight away.
        KeyboardUtils.showKeyboard(passwordEditText);
        passwordEditText.addTextWatcher(this);
        view.findViewById(R.id.forgot_password).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // backView was found in onCreateView, so it is non-null here as long as that ran first.
        backView.setOnClickListener(this);
        backView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onClick(View view) {
        // Each branch that leaves or dismisses the screen also hides the keyboard, so it does not
        // stay open over the next screen.
        switch (view.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                KeyboardUtils.hideKeyboard(passwordEditText);
                break;
            case R.id.close:
                getActivity().finish();
                KeyboardUtils.hideKeyboard(passwordEditText);
                break;
            case R.id.fragment_root:
                KeyboardUtils.hideKeyboard(passwordEditText);
                break;
            case R.id.forgot_password:
                // A cancelled check's callback returns early without touching the UI, so its
                // loading state is cleared here instead.
                if (this.oldPasswordCall != null) {
                    this.oldPasswordCall.cancel();
                    this.oldPasswordCall = null;
                    this.nextButton.setLoading(false);
                }
                if (this.smsCodeCall == null) {
                    // With no connection, no request is made and the button never enters loading.
                    if (!NetworkStateReceiver.getInstance().connected) {
                        OldPasswordFragment.this.showErrorDialog(null);
                        return;
                    }
                    forgotPasswordButton.setLoading(true);
                    // The second argument fixes the purpose of the SMS to a password reset; the
                    // third is always null here.
                    smsCodeCall = ApiFactory.createService(ApiService.class).requestSmsCode(mobileNumber, "PASSWORD_RESET", null);
                    smsCodeCall.enqueue(new Callback<BaseResponse<JsonObject>>() {
                        @Override
                        public final void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                            if (OldPasswordFragment.this.smsCodeCall == call) OldPasswordFragment.this.smsCodeCall = null;
                            final Activity activity = OldPasswordFragment.this.getActivity();
                            // If the fragment or activity is gone, or the call was cancelled, no
                            // UI work is done. The field above is still cleared when it holds this
                            // call, so a later tap can start a new request.
                            if (activity == null || activity.isFinishing() || OldPasswordFragment.this.isDetached() || call.isCanceled()) {
                                return;
                            }
                            OldPasswordFragment.this.forgotPasswordButton.setLoading(false);
                            BaseResponse<JsonObject> body = response.body();

                            // A non-2xx status and an empty body both count as failure and get the
                            // same dialog.
                            if (!response.isSuccessful() || body == null) {
                                OldPasswordFragment.this.showErrorDialog(null);
                                return;
                            }
                            // bizCode picks the next screen. For example, 10000 opens
                            // VerifySmsFragment2 with the token and remainMsgNum from data, while
                            // 11705 opens the same screen with no token, a count of -1 and the
                            // server message as over_limit.
                            switch (body.bizCode) {
                                case 10000:
                                    Fragment fragment = new VerifySmsFragment2();

                                    Bundle args = new Bundle();
                                    args.putString("mobile", OldPasswordFragment.this.mobileNumber);
                                    args.putString("token", JsonUtils.getString(body.data, "token"));
                                    args.putInt("remainingSmsCount", JsonUtils.getInt(body.data, "remainMsgNum"));
                                    // A null over_limit is what tells this case apart from the
                                    // 11705 case below, which carries the server message.
                                    args.putString("over_limit", null);

                                    args.putBoolean("isResetPassword", true);

                                    fragment.setArguments(args);
                                    // replace with addToBackStack means Back returns to this
                                    // screen. commitAllowingStateLoss lets the commit run even if
                                    // the activity's state has already been saved when the
                                    // response arrives.
                                    OldPasswordFragment.this.getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(android.R.id.content, fragment).addToBackStack(null).commitAllowingStateLoss();
                                    return;
                                case 11602:
                                    // Shows the server's own message under a frozen-account title,
                                    // and the user must tap OK to close it.
                                    Dialog dialog = new AlertDialog.Builder(OldPasswordFragment.this.getContext()).setTitle(R.string.account_frozen).setMessage(body.message).setPositiveButton(R.string.ok, null).create();
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                    return;
                                case 11703:
                                    // Opens a different screen, VerifySmsFragment, and passes it
                                    // the smsNumber and msgContent fields from data instead of a
                                    // remaining count.
                                    Fragment fragment2 = new VerifySmsFragment();

                                    Bundle args2 = new Bundle();
                                    args2.putString("mobile", OldPasswordFragment.this.mobileNumber);
                                    args2.putString("token", JsonUtils.getString(body.data, "token"));
                                    args2.putString("targetNumber", JsonUtils.getString(body.data, "smsNumber"));
                                    args2.putString("message", JsonUtils.getString(body.data, "msgContent"));

                                    args2.putBoolean("isResetPassword", true);

                                    fragment2.setArguments(args2);
                                    OldPasswordFragment.this.getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(android.R.id.content, fragment2).addToBackStack(null).commitAllowingStateLoss();
                                    return;
                                case 11705:
                                    Fragment fragment3 = new VerifySmsFragment2();

                                    Bundle bundle = new Bundle();
                                    bundle.putString("mobile", OldPasswordFragment.this.mobileNumber);
                                    bundle.putString("token", null);
                                    // There is no remainMsgNum in this path, so -1 is passed in
                                    // its place.
                                    bundle.putInt("remainingSmsCount", -1);
                                    bundle.putString("over_limit", body.message);

                                    bundle.putBoolean("isResetPassword", true);

                                    fragment3.setArguments(bundle);
                                    OldPasswordFragment.this.getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(android.R.id.content, fragment3).addToBackStack(null).commitAllowingStateLoss();
                                    return;
                                default:
                                    // Any other code only shows the server message; the user stays
                                    // on this screen and can tap again.
                                    ToastUtils.showToast(body.message);
                                    return;
                            }
                        }

                        @Override
                        public final void onFailure(Call<BaseResponse<JsonObject>> call, Throwable th) {
                            // A network or parse failure clears the in-flight field in the same
                            // way, so the user can retry.
                            if (OldPasswordFragment.this.smsCodeCall == call) OldPasswordFragment.this.smsCodeCall = null;
                            Activity activity = OldPasswordFragment.this.getActivity();
                            if (activity == null || activity.isFinishing() || OldPasswordFragment.this.isDetached() || call.isCanceled()) {
                                return;
                            }
                            OldPasswordFragment.this.forgotPasswordButton.setLoading(false);
                            OldPasswordFragment.this.showErrorDialog(null);
                        }
                    });
                    break;
                }
                break;
            case R.id.log_in:
                // Reads the text at tap time, then hides the keyboard whatever the check's
                // outcome.
                checkPassword(passwordEditText.getText().toString());
                KeyboardUtils.hideKeyboard(passwordEditText);
        }
    }

    /**
     * Checks the input, then the network, then starts the request. Only the request path leaves
     * nextButton in loading until a callback resets it.
     */
    private void checkPassword(String password) {
        // An empty password is reported in the field's error view, and no request is sent.
        if(TextUtils.isEmpty(password)){
            passwordEditText.setError(getString(R.string.password_hint7));
            return;
        }
        if (NetworkStateReceiver.getInstance().connected) {
            nextButton.setLoading(true);
            // Cancels a pending reset SMS request, because its callback does nothing once
            // cancelled and would otherwise leave forgotPasswordButton spinning.
            if (smsCodeCall != null) {
                smsCodeCall.cancel();
                smsCodeCall = null;
                forgotPasswordButton.setLoading(false);
            }
            // The password is passed through CryptoUtils.encrypt before it goes into the request.
            this.oldPasswordCall = ApiFactory.createService(ApiService.class).checkOldPassword(CryptoUtils.encrypt(password));
            oldPasswordCall.enqueue(new Callback<BaseResponse<JsonObject>>() {
                @Override
                public final void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
                    Activity activity = OldPasswordFragment.this.getActivity();
                    // Unlike the SMS callbacks, the field is cleared only after this check; the
                    // cancel paths null it themselves.
                    if (activity == null || activity.isFinishing() || OldPasswordFragment.this.isDetached() || call.isCanceled()) {
                        return;
                    }
                    OldPasswordFragment.this.oldPasswordCall = null;
                    BaseResponse<JsonObject> body = response.body();

                    if(!response.isSuccessful() || body == null) {
                        OldPasswordFragment.this.nextButton.setLoading(false);
                        ToastUtils.showToast("error");
                        return;
                    }
                    // A non-success code is shown as an error on the password field using the
                    // server's message, and the typed text is kept.
                    if(body.bizCode != 10000) {
                        OldPasswordFragment.this.passwordEditText.setError(body.message);
                        OldPasswordFragment.this.nextButton.setLoading(false);
                        return;
                    }
                    OldPasswordFragment.this.nextButton.setLoading(false);
                    // With a success code but null data, loading stops and nothing navigates.
                    if (body.data != null) {
                        String token = JsonUtils.getString(body.data, "token");

                        Fragment fragment = new ResetPasswordFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString("token", token);
                        fragment.setArguments(arguments);
                        OldPasswordFragment.this.getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(android.R.id.content, fragment).addToBackStack(null).commitAllowingStateLoss();
                    }
                }

                @Override
                public final void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
                    Activity activity = OldPasswordFragment.this.getActivity();
                    // A cancelled call returns here without a toast, because whoever cancelled it
                    // has already reset the button.
                    if (activity == null || activity.isFinishing() || OldPasswordFragment.this.isDetached() || call.isCanceled()) {
                        return;
                    }
                    OldPasswordFragment.this.oldPasswordCall = null;
                    OldPasswordFragment.this.nextButton.setLoading(false);
                    ToastUtils.showToast("error");
                }
            });
            return;
        }
        showErrorDialog(null);
    }


    @Override
    public final boolean onEditorAction(TextView view, int actionID, KeyEvent keyEvent) {
        switch (actionID) {
            case 6:
                checkPassword(passwordEditText.getText().toString());
                KeyboardUtils.hideKeyboard(passwordEditText);
                return true;
            default:
                return false;
        }
    }

    /**
     * Every caller in this class passes null.
     */
    final void showErrorDialog(@Nullable String message) {
        Dialog dialog;
        if (TextUtils.isEmpty(null)) {
            message = getString(R.string.no_connectivity);
        }

        // The dialog has a single OK button that only closes it, and
        // setCanceledOnTouchOutside(false) keeps a tap outside from closing it.
        dialog = new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(R.string.ok, null).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count){
        // While a request is loading the enabled state is left alone, so typing cannot re-enable
        // the button in the middle of a request. Any edit also clears an error shown earlier.
        if(!nextButton.loading) {
            nextButton.setEnabled(!TextUtils.isEmpty(charSequence));
        }
        passwordEditText.setError(null);
    }


}
