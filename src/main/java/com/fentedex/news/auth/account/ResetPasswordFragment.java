/*
 * Input flows from passwordEdit, whose text watcher enables resetButton, to resetPassword. That
 * method checks the length and connectivity, then starts the request whose reply
 * ChangePasswordCallback handles. That callback reads resetButton and passwordEdit directly, so
 * both fields must stay set while a request is pending. Every tap that leaves or submits the
 * screen also hides the keyboard.
 */
package com.fentedex.news.auth.account;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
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
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.CryptoUtils;
import com.fentedex.news.util.KeyboardUtils;
import com.fentedex.news.util.NetworkStateReceiver;
import com.fentedex.news.widget.PasswordEditText;
import com.fentedex.news.widget.ProgressButton;
import com.transsnet.news.more.R;

/**
 * Sets a new password using the token in the arguments. The password is passed through
 * CryptoUtils.encrypt before it is sent.
 */
public final class ResetPasswordFragment extends BaseFragment
        implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Its loading flag doubles as the in-flight marker, which both onEditorAction and
     * onTextChanged consult.
     */
    ProgressButton resetButton;
    PasswordEditText passwordEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        view.findViewById(R.id.close).setOnClickListener(this);
        resetButton = view.findViewById(R.id.reset);
        resetButton.setEnabled(false);
        resetButton.setText(R.string.confirm);
        resetButton.setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.setOnClickListener(this);
        passwordEdit = view.findViewById(R.id.password_edit_text);
        passwordEdit.setErrorView((TextView) view.findViewById(R.id.error));
        passwordEdit.setOnEditorActionListener(this);
        passwordEdit.addTextWatcher(this);

        passwordEdit.setHint(R.string.new_password);
        KeyboardUtils.showKeyboard(passwordEdit);
        passwordEdit.requestFocus();

        return view;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset:
                resetPassword(passwordEdit.getText().toString());
                KeyboardUtils.hideKeyboard(passwordEdit);
                break;
            case R.id.close:
                getActivity().finish();
                KeyboardUtils.hideKeyboard(passwordEdit);
                break;
            case R.id.back:
                getActivity().onBackPressed();
                KeyboardUtils.hideKeyboard(passwordEdit);
                break;
            case R.id.fragment_root:
                KeyboardUtils.hideKeyboard(passwordEdit);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Ignores the done key while a request is in flight so the password is not submitted
            // twice, but still consumes the event.
            if (resetButton.loading) return true;
            resetPassword(passwordEdit.getText().toString());
            KeyboardUtils.hideKeyboard(passwordEdit);
            return true;
        }

        return false;
    }

    /**
     * Accepts 6 to 16 characters inclusive: a 5-character password shows password_error, a
     * 17-character one shows password_error2, and an 8-character one is sent. An empty password is
     * ignored without any error, and nothing is sent when the fragment has no arguments.
     */
    private void resetPassword(String password) {
        boolean legal = false;
        if (password.length() != 0) {
            if (password.length() < 6) {
                passwordEdit.setError(passwordEdit.getContext().getString(R.string.password_error));
            } else if (password.length() > 16) {
                legal = false;
                passwordEdit.setError(passwordEdit.getContext().getString(R.string.password_error2));
            } else {
                legal = true;
            }
        }
        if (legal && getArguments() != null) {
            // The token comes from the "token" argument; a missing key yields null, which is
            // passed to changeWithToken as is.
            String token = getArguments().getString("token");
            if (NetworkStateReceiver.getInstance().connected) {
                // Loading is set before the call so the button stays busy until
                // ChangePasswordCallback clears it.
                resetButton.setLoading(true);
                ApiService service = ApiFactory.createService(ApiService.class);
                service.changeWithToken(token, CryptoUtils.encrypt(password)).enqueue(new ChangePasswordCallback(this));
            } else {
                // When offline, a dialog reports the missing connectivity; it is skipped if the
                // fragment is no longer attached to an activity.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    Dialog dialog = new AlertDialog.Builder(activity)
                            .setMessage(R.string.no_connectivity)
                            .setPositiveButton(R.string.ok, null)
                            .create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing re-enables the button only when it is not loading and the field has text, and it
        // clears any error set by resetPassword or the callback.
        if (!resetButton.loading) resetButton.setEnabled(!TextUtils.isEmpty(s));
        passwordEdit.setError(null);
    }

    @Override public void afterTextChanged(Editable s) {}
}
