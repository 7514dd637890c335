/*
 * Final step of the password reset flow: it collects a new password, checks its length and sends
 * it encrypted together with the token from the arguments. The arguments must hold 'mobile' and
 * 'token', and VerifySmsFragment supplies both. The reply goes to ResetPasswordCallback, which
 * reads submitButton and mobile and calls showNoConnectivityDialog, so those members stay
 * package-private. The button's loading flag blocks a second submit from the keyboard and stops
 * typing from re-enabling the button.
 */
package com.fentedex.news.auth.account;

import android.app.Dialog;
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

public final class ResetPasswordFragment2 extends BaseFragment implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
	private PasswordEditText passwordEditText;
	ProgressButton submitButton;

	String mobile;

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_reset_password, container, false);
		root.findViewById(R.id.close).setOnClickListener(this);
		submitButton = root.findViewById(R.id.reset);
		// Stays disabled until onTextChanged sees non-empty input.
		submitButton.setEnabled(false);
		submitButton.setText(R.string.confirm);
		submitButton.setLoadingText("");
		submitButton.setOnClickListener(this);
		root.findViewById(R.id.back).setOnClickListener(this);
		root.setOnClickListener(this);


		passwordEditText = root.findViewById(R.id.password_edit_text);
		passwordEditText.setErrorView((TextView) root.findViewById(R.id.error));
		passwordEditText.setOnEditorActionListener(this);
		// This fragment is both the text watcher and the editor-action listener, so typing and the
		// keyboard's Done key are both handled below.
		passwordEditText.addTextWatcher(this);

		passwordEditText.setHint(R.string.new_password);
		KeyboardUtils.showKeyboard(passwordEditText);

		// Read once per view creation; ResetPasswordCallback later saves the login under this
		// number.
		mobile = getArguments().getString("mobile");

		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				getActivity().onBackPressed();
				break;

			case R.id.close:
				getActivity().finish();
				break;

			case R.id.fragment_root:
				KeyboardUtils.hideKeyboard(v);
				break;

			case R.id.reset: {
				String newPassword = passwordEditText.getText().toString();
				submitPassword(newPassword);
			}
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// Returning true while loading consumes the Done key, so a second request is not
			// enqueued.
			if (submitButton.loading) return true;
			String newPassword = passwordEditText.getText().toString();
			submitPassword(newPassword);
			return true;
		}
		return false;
	}

	/**
	 * Valid lengths are 6 to 16 characters inclusive. An empty string is rejected with no message.
	 * For example 'abc12' (length 5) shows password_error, and a 17-character password shows
	 * password_error2. Only a valid password reaches the connectivity check and the request.
	 */
	private void submitPassword(String newPassword) {
		boolean valid = true;
		if (newPassword.length() == 0) {
			valid = false;
		} else if (newPassword.length() < 6) {
			valid = false;
			passwordEditText.setError(getString(R.string.password_error));
		} else if (newPassword.length() > 16) {
			valid = false;
			passwordEditText.setError(getString(R.string.password_error2));
		}

		if (valid) {
			String token = getArguments().getString("token");
			if (!NetworkStateReceiver.getInstance().connected) {
				showNoConnectivityDialog();
				return;
			}
			// Loading is set before enqueueing, and ResetPasswordCallback clears it on every
			// response or failure that finds the fragment still attached.
			submitButton.setLoading(true);
			// Only the encrypted form is sent, together with the token.
			newPassword = CryptoUtils.encrypt(newPassword);
			ApiFactory.createService(ApiService.class).resetPassword(token, newPassword).enqueue(new ResetPasswordCallback(this));
		}
	}

	final void showNoConnectivityDialog() {
		Dialog dialog = new AlertDialog.Builder(getContext())
				.setMessage(R.string.no_connectivity)
				.setPositiveButton(R.string.ok, null)
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// While a request runs the button keeps its state; otherwise it is enabled exactly when
		// the field is non-empty. Any earlier length error is cleared on each keystroke.
		if (!submitButton.loading) submitButton.setEnabled(!TextUtils.isEmpty(s));
		passwordEditText.setError(null);
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}
}
