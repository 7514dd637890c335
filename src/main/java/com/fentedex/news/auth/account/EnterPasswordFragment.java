/*
 * Runs a sign-in screen where the user logs in with a phone number and password, or through
 * Facebook. onCreateView wires every view, pre-fills the number from the "mobile" argument and
 * registers a Facebook callback. That callback sends the Facebook token to checkThirdAccount.
 * login() checks the fields, encrypts the password and calls the login API. Both responses branch
 * on bizCode: a success saves the session through AccountHelper and finishes the activity, and
 * other codes mark a field, show a toast or a dialog, or open another fragment. Both fields' text
 * watchers share updateLoginButton, which stays idle while the button's loading flag is set.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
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
import com.fentedex.news.auth.AuthActivity;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.util.AnalyticsTracker;
import com.fentedex.news.util.CryptoUtils;
import com.fentedex.news.util.JsonUtils;
import com.fentedex.news.util.KeyboardUtils;
import com.fentedex.news.util.NetworkStateReceiver;
import com.fentedex.news.util.ToastUtils;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.widget.ClearEditText;
import com.fentedex.news.widget.FBProgressButton;
import com.fentedex.news.widget.FaceBookLoginButton;
import com.fentedex.news.widget.PasswordEditText;
import com.fentedex.news.widget.ProgressButton;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.transsnet.news.more.R;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the password field's text watcher, the click listener for every clickable view and the
 * editor-action listener, so the keyboard's Done key submits the form.
 */
public final class EnterPasswordFragment extends BaseFragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener
{
    /**
     * Hidden unless the activity's back stack has an entry when onActivityCreated runs.
     */
    private View backButton;
    private ClearEditText mobileEdit;
    private PasswordEditText passwordEdit;
    private ProgressButton loginButton;
    /**
     * Starts as the "mobile" argument; login() overwrites it with the field text so the success
     * branch saves the number that was actually submitted.
     */
    private String mobile;
    private FaceBookLoginButton facebookLoginButton;
    /**
     * Receives Facebook login results from onActivityResult; created with the view and
     * unregistered in onDestroyView.
     */
    private CallbackManager callbackManager;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_enter_password, container, false);

        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(this);

        mobileEdit = view.findViewById(R.id.mobile);
        mobileEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The setText prefill further down also fires this callback, so passwordEdit must
                // already be assigned by then. Clearing both errors stops a server error from
                // staying after the user edits the number.
                updateLoginButton();
                mobileEdit.setError(null);
                passwordEdit.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        // Mobile-field errors go to the error2 view, and password errors go to the separate error
        // view.
        mobileEdit.setErrorView((TextView) view.findViewById(R.id.error2));

        ((TextView) view.findViewById(R.id.prefix)).setText(CountryUtils.getCountryCallingCode());

        // Only "ke", "ng" and "gh" get a flag drawable; any other country code shows the name with
        // no icon.
        TextView flagView = view.findViewById(R.id.flag);
        flagView.setText(CountryUtils.getCountryName());
        switch (CountryUtils.getCountryCode())
        {
            case "ke":
                flagView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.flag_ke, 0, 0, 0);
                break;
            case "ng":
                flagView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.flag_ng, 0, 0, 0);
                break;
            case "gh":
                flagView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.flag_gh, 0, 0, 0);
                break;
        }

        TextView changeRegionView = view.findViewById(R.id.change_region);
        // The arrow is tinted and placed at the end of the change-region label.
        Drawable rightArrow = AppCompatResources.getDrawable(view.getContext(), R.drawable.ic_keyboard_arrow_right_black_18dp);
        DrawableCompat.setTint(rightArrow, Color.parseColor("#f70032"));
        changeRegionView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightArrow, null);
        changeRegionView.setOnClickListener(this);

        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.create_new).setOnClickListener(this);
        view.findViewById(R.id.forgot_password).setOnClickListener(this);
        // Clicks on the root view also reach onClick, whose fragment_root case hides the keyboard
        // when the root carries that id.
        view.setOnClickListener(this);

        loginButton = view.findViewById(R.id.log_in);
        // Starts disabled; updateLoginButton enables it once both fields hold text.
        loginButton.setEnabled(false);
        loginButton.setText(R.string.log_in);
        loginButton.setLoadingText("");
        loginButton.setOnClickListener(this);

        passwordEdit = view.findViewById(R.id.password_edit_text);
        passwordEdit.setErrorView((TextView) view.findViewById(R.id.error));
        passwordEdit.setOnEditorActionListener(this);
        passwordEdit.addTextWatcher(this);

        // A value with any non-digit character, such as "12a4", becomes "" so the field starts
        // empty; a missing argument leaves mobile null.
        if (getArguments() != null)
        {
            mobile = getArguments().getString("mobile");
            if (mobile != null && !TextUtils.isDigitsOnly(mobile))
            {
                mobile = "";
            }
        }
        mobileEdit.setText(mobile);

        facebookLoginButton = view.findViewById(R.id.login_button);
        // The user taps facebookButton; onClick forwards that tap to facebookLoginButton and shows
        // progress on facebookButton.
        facebookButton = view.findViewById(R.id.facebook);
        facebookButton.setProgressBarColor(Color.parseColor("#4a70be"));
        facebookButton.setOnClickListener(this);
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email"));
        // Makes the SDK start its login from this fragment, so the result comes back through
        // onActivityResult, which hands it to callbackManager.
        facebookLoginButton.setFragment(this);
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // Exchanges the Facebook access token for an app session through checkThirdAccount
                // with the provider "facebook".
                String token = loginResult.getAccessToken().getToken();
                ApiFactory.createService(ApiService.class).checkThirdAccount("facebook", token, null).enqueue(new Callback<BaseResponse<JsonObject>>()
                {
                    @Override
                    public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response)
                    {
                        Activity activity = getActivity();
                        // Drops the response if the fragment has left its activity or the activity
                        // is closing, because the UI calls below need a live host.
                        if (activity == null || activity.isFinishing() || isDetached())
                        {
                            return;
                        }
                        facebookButton.setLoading(false);

                        BaseResponse<JsonObject> body = response.body();
                        if (response.isSuccessful() && body != null)
                        {
                            // 10000 needs all four fields and 11608 needs a token; if one is
                            // missing, the break falls through to the dialog below. 11607 and
                            // unknown codes only show a toast.
                            switch (body.bizCode)
                            {
                                case 10000:
                                    if (body.data != null)
                                    {
                                        String accessToken = JsonUtils.getString(body.data, "accessToken");
                                        String refreshToken = JsonUtils.getString(body.data, "refreshToken");
                                        // This local shadows the field: the phone number comes
                                        // from the server, not from the input box.
                                        String mobile = JsonUtils.getString(body.data, "phone");
                                        String userId = JsonUtils.getString(body.data, "userId");
                                        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(userId))
                                        {
                                            AnalyticsTracker.trackEmpty();
                                            // The cast needs the host to be an AuthActivity; the
                                            // activity is finished after the session is saved.
                                            AccountHelper.getInstance().saveLogin((AuthActivity) getActivity(), mobile, accessToken, refreshToken, userId);

                                            getActivity().finish();
                                            return;
                                        }
                                    }
                                    break;
                                case 11607:
                                    ToastUtils.showToast(getActivity().getString(R.string.facebook_error));
                                    return;
                                case 11608:
                                    // The Facebook account has no phone number yet
                                    if (body.data != null)
                                    {
                                        String token2 = JsonUtils.getString(body.data, "token");
                                        if (!TextUtils.isEmpty(token2))
                                        {
                                            // Passes the server token to AddMobileNumberFragment
                                            // and adds it to the back stack, so Back returns here.
                                            // commitAllowingStateLoss keeps a late network
                                            // callback from throwing after state is saved.
                                            AddMobileNumberFragment addMobileNumberFragment = AddMobileNumberFragment.newInstance(token2);
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                                                    .replace(android.R.id.content, addMobileNumberFragment)
                                                    .addToBackStack(null)
                                                    .commitAllowingStateLoss();
                                            return;
                                        }
                                    }
                                    break;
                                default:
                                    ToastUtils.showToast(body.message);
                                    return;
                            }
                        }

                        // Reached on a non-2xx reply, a null body, or a success code whose
                        // required data is missing.
                        AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(R.string.no_connectivity)
                                .setPositiveButton(R.string.ok, null).create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {}
                });
            }

            @Override
            public void onCancel()
            {
                // The user closed the Facebook login, so only the spinner started in onClick is
                // cleared.
                facebookButton.setLoading(false);
            }

            @Override
            public void onError(FacebookException error)
            {
                // A Facebook SDK error clears the spinner and shows the same connectivity dialog
                // as a failed exchange.
                facebookButton.setLoading(false);
                AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(R.string.no_connectivity)
                        .setPositiveButton(R.string.ok, null).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        // Puts the cursor in the number field; the Reg_2_3 event is logged each time the view is
        // created.
        mobileEdit.requestFocus();
        FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_2_3", null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The back button only appears when there is something to pop.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.VISIBLE);
        }

        // Runs after the prefill so the button reflects any number already in the field.
        updateLoginButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the FacebookCallback registered in onCreateView never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Closes the soft keyboard whenever the screen loses the foreground.
        KeyboardUtils.hideKeyboard(passwordEdit);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with registerCallback in onCreateView; each new view creates a fresh
        // callbackManager.
        facebookLoginButton.unregisterCallback(callbackManager);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.change_region:
                startActivity(new Intent(getActivity(), ChangeRegionActivity.class));
                break;
            case R.id.close:
                getActivity().finish();
                break;
            case R.id.create_new:
                // The existing back stack is popped inclusively and PhoneInputFragment replaces
                // the content without a back-stack entry, so Back from registration leaves the
                // activity instead of returning here.
                Fragment registerFragment = new PhoneInputFragment();

                KeyboardUtils.hideKeyboard(passwordEdit);

                // Flag stays set only while the whole back stack is popped
                isPoppingBackStack = true;
                getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                isPoppingBackStack = false;

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, registerFragment)
                        .commitAllowingStateLoss();
                break;
            case R.id.forgot_password:
                // The typed number goes under "mobile", the same key this fragment reads, so the
                // number carries over. The back-stack entry lets Back return to this screen.
                Fragment forgotPasswordFragment = new ForgotPasswordFragment();
                Bundle args = new Bundle();
                args.putString("mobile", mobileEdit.getText().toString());
                forgotPasswordFragment.setArguments(args);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                        .replace(android.R.id.content, forgotPasswordFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

                KeyboardUtils.hideKeyboard(mobileEdit);
                break;
            case R.id.fragment_root:
                KeyboardUtils.hideKeyboard(v);
                break;
            case R.id.facebook:
                // Starts the SDK login; the spinner is cleared in onCancel, onError or the
                // exchange's onResponse.
                facebookLoginButton.performClick();
                facebookButton.setLoading(true);
                break;
            case R.id.log_in:
                login(passwordEdit.getText());
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Only the Done action submits; other actions return false so the default handling still
        // runs.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            login(passwordEdit.getText());
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Checks, in order, a non-empty number, a non-empty password and network state, then sends the
     * request. An empty number sets mobile_error, while an empty password returns with no message.
     */
    private void login(CharSequence password)
    {
        mobile = mobileEdit.getText().toString();
        if (TextUtils.isEmpty(mobile))
        {
            mobileEdit.setError(getString(R.string.mobile_error));
            return;
        }

        if (TextUtils.isEmpty(password))
        {
            return;
        }

        // Uses the cached connectivity flag to show the no_connectivity dialog at once instead of
        // waiting for a network failure.
        if (!NetworkStateReceiver.getInstance().connected)
        {
            showMessageDialog(null);
            return;
        }

        // While loading, updateLoginButton does nothing, so typing cannot re-enable the button
        // mid-request.
        loginButton.setLoading(true);

        // Only the CryptoUtils.encrypt result of the password is sent, never the raw text.
        ApiFactory.createService(ApiService.class).login(mobile, CryptoUtils.encrypt(password.toString()))
                .enqueue(new Callback<BaseResponse<JsonObject>>()
                {
                    @Override
                    public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response)
                    {
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing() || isDetached())
                        {
                            return;
                        }
                        loginButton.setLoading(false);
                        // After a reply, the enabled state depends on the password only, not on
                        // the number field.
                        loginButton.setEnabled(!TextUtils.isEmpty(passwordEdit.getText()));

                        BaseResponse<JsonObject> body = response.body();
                        if (response.isSuccessful() && body != null)
                        {
                            // 10000 needs accessToken, refreshToken and userId; unlike the
                            // Facebook path, the saved phone is the typed number. 11000 and 11601
                            // mark the number field, 11603 marks the password, and 11602 shows the
                            // server message in a dialog titled account_frozen.
                            switch (body.bizCode)
                            {
                                case 10000:
                                    if (body.data != null)
                                    {
                                        String accessToken = JsonUtils.getString(body.data, "accessToken");
                                        String refreshToken = JsonUtils.getString(body.data, "refreshToken");
                                        String userId = JsonUtils.getString(body.data, "userId");
                                        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(userId))
                                        {
                                            AnalyticsTracker.trackEmpty();
                                            AccountHelper.getInstance().saveLogin((AuthActivity) getActivity(), mobile, accessToken, refreshToken, userId);

                                            getActivity().finish();
                                            return;
                                        }
                                    }
                                    break;
                                case 11000:
                                    mobileEdit.setError(getString(R.string.mobile_error));
                                    return;
                                case 11601:
                                    mobileEdit.setError(getString(R.string.not_registered));
                                    return;
                                case 11602:
                                    String mobile2 = mobile;
                                    AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string.account_frozen).setMessage(body.message)
                                            .setPositiveButton(R.string.ok, null).create();
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                    return;
                                case 11603:
                                    passwordEdit.setError(getString(R.string.wrong_password));
                                    return;
                                default:
                                    ToastUtils.showToast(body.message);
                                    return;
                            }
                        }

                        // Reached on a non-2xx reply, a null body, or a 10000 reply that lacks a
                        // token or userId.
                        showMessageDialog(null);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t)
                    {
                        // Same host guard as onResponse; restores the button before showing the
                        // connectivity dialog.
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing() || isDetached())
                        {
                            return;
                        }
                        loginButton.setLoading(false);
                        loginButton.setEnabled(!TextUtils.isEmpty(passwordEdit.getText()));

                        showMessageDialog(null);
                    }
                });
    }

    /**
     * A null or empty message falls back to no_connectivity; every caller in this class passes
     * null.
     */
    private void showMessageDialog(String message)
    {
        String errorMessage = message;
        if (TextUtils.isEmpty(errorMessage))
        {
            errorMessage = getString(R.string.no_connectivity);
        }

        AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(errorMessage)
                .setPositiveButton(R.string.ok, null).create();
        // Only the OK button closes the dialog; a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // The password watcher re-checks the button and clears a wrong-password error as soon as
        // the user types.
        updateLoginButton();
        passwordEdit.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    /**
     * Needs both fields non-empty: a number "5" with an empty password leaves the button disabled.
     * It returns early while a request is loading, and the login callbacks set the state once
     * loading ends.
     */
    private void updateLoginButton()
    {
        if (loginButton.loading)
        {
            return;
        }
        loginButton.setEnabled(!TextUtils.isEmpty(mobileEdit.getText()) && !TextUtils.isEmpty(passwordEdit.getText()));
    }

    /**
     * Assigned in onCreateView and used by onClick and the Facebook callbacks to show or clear
     * progress.
     */
    FBProgressButton facebookButton;
}
