/*
 * Verifies a phone number by having the user send a prepared SMS ('message' to 'targetNumber' from
 * the arguments) and then asking the server whether it arrived. The first tap on the send button
 * opens the SMS app and sets awaitingSmsResult. On return, onResume reveals the resend view,
 * relabels the button and runs a silent verifyCode; after that, taps on the button verify with
 * visible error handling. verifyCode picks one of three requests from the isResetPassword and
 * isThirdMethod arguments. The reset request moves on to ResetPasswordFragment2, and the two
 * sign-up requests save the login and finish the activity.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.auth.AuthActivity;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.storage.DeviceIdProvider;
import com.fentedex.news.util.JsonUtils;
import com.fentedex.news.util.NetworkStateReceiver;
import com.fentedex.news.util.ToastUtils;
import com.fentedex.news.widget.CustomToast;
import com.fentedex.news.widget.ProgressButton;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.Answers;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.transsnet.news.more.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VerifySmsFragment extends BaseFragment implements View.OnClickListener {

	private String mobile;
	private String token;
	/**
	 * Read from the arguments; when true it takes precedence over isThirdMethod in verifyCode.
	 */
	private boolean isResetPassword;
	private boolean isThirdMethod;

	/**
	 * Set before leaving for the SMS app, by onClick or by RetrySmsListener. onResume clears it
	 * and then starts a silent verification.
	 */
	boolean awaitingSmsResult;
	/**
	 * False until the first tap on the send button; after that tap the same button verifies
	 * instead of opening the SMS app.
	 */
	private boolean smsSent;
	private ProgressButton sendButton;
	private View sendSmsView;
	private View loadingView;

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_send_sms, container, false);
		root.findViewById(R.id.back).setOnClickListener(this);
		root.findViewById(R.id.close).setOnClickListener(this);

		sendSmsView = root.findViewById(R.id.send2);
		sendButton = root.findViewById(R.id.sent);
		sendButton.setText(R.string.send_sms);

		mobile = getArguments().getString("mobile");
		token = getArguments().getString("token");
		isResetPassword = getArguments().getBoolean("isResetPassword", false);
		isThirdMethod = getArguments().getBoolean("isThirdMethod", false);

		((TextView) root.findViewById(R.id.title3)).setText(getString(R.string.send_code3, getArguments().getString("targetNumber"), CountryUtils.getCountryCode(), mobile));
		((TextView) root.findViewById(R.id.title4)).setText(getArguments().getString("message"));

		root.findViewById(R.id.sent).setOnClickListener(this);

		// The Reg_3_1 analytics event is logged only when this screen is not part of a password
		// reset.
		if (!isResetPassword) {
			FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_3_1", null);
		}
		loadingView = root.findViewById(R.id.load_f);
		loadingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Consumes clicks so the loading overlay blocks the views beneath it.
			}
		});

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

			// In this class send2 gets its listener only in onResume, so this case is reached
			// after the first return from the SMS app. It opens the SMS app again and re-arms the
			// silent check.
			case R.id.send2:
				openSmsApp();
				awaitingSmsResult = true;
				break;

			case R.id.sent:
				// The token is passed as verifyCode's code argument. Every callback that finds the
				// fragment attached hides the loading overlay shown here.
				if (smsSent) {
					// Only explicit taps check connectivity first; the silent check started in
					// onResume does not.
					if (!NetworkStateReceiver.getInstance().connected) {
						showNoConnectivityDialog();
						return;
					}
					loadingView.setVisibility(View.VISIBLE);
					verifyCode(mobile, token, false);
				} else {
					openSmsApp();
					// Both flags are set before the user leaves, so the coming onResume verifies
					// silently and the next tap verifies visibly.
					smsSent = true;
					awaitingSmsResult = true;
				}
				break;
		}
	}

	private void openSmsApp() {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		Uri smsUri = Uri.parse("sms:" + getArguments().getString("targetNumber"));
		sendIntent.setData(smsUri);
		sendIntent.putExtra("sms_body", getArguments().getString("message"));
		startActivity(sendIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (awaitingSmsResult) {
			// Cleared first, so each trip to the SMS app triggers at most one silent verification.
			awaitingSmsResult = false;

			sendSmsView.setVisibility(View.VISIBLE);
			sendSmsView.setOnClickListener(this);
			// The resend view and new label are applied even when the check below is skipped
			// because the activity is gone.
			sendButton.setText(R.string.sent_sms);

			if (getActivity() == null) {
				return;
			}

			// Back from the SMS app: verify silently.
			loadingView.setVisibility(View.VISIBLE);
			verifyCode(mobile, token, true);
		}
	}

	private void showNoConnectivityDialog() {
		Dialog dialog = new AlertDialog.Builder(getContext())
				.setMessage(R.string.no_connectivity)
				.setPositiveButton(R.string.ok, null)
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * code receives the token from the arguments. silent suppresses every dialog and toast for
	 * failures, but the overlay and button state are still reset and a successful reply still
	 * proceeds. isResetPassword is checked first, then isThirdMethod, else the plain sign-up check
	 * runs; for example, with both flags true only verifySentCodeForReset is sent.
	 */
	private void verifyCode(final String mobile, String code, final boolean silent) {
		if (isResetPassword) {
			ApiFactory.createService(ApiService.class).verifySentCodeForReset(code).enqueue(new Callback<BaseResponse<JsonObject>>() {
				@Override
				public final void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
					Activity activity = getActivity();
					// All six callbacks here use the same liveness guard, so a reply that arrives
					// after the user left touches no views.
					if (null == activity || activity.isFinishing() || isDetached()) {
						return;
					}
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					sendButton.setLoading(false);

					BaseResponse<JsonObject> body = response.body();
					// HTTP errors and empty bodies count as no connectivity, and the dialog is
					// shown only for a visible check.
					if (!response.isSuccessful() || body == null) {
						if (silent) return;
						showNoConnectivityDialog();
						return;
					}

					switch (body.bizCode) {
						case 10000:
							// A 10000 reply without data does nothing further and leaves the user
							// on this screen.
							if (body.data != null) {
								String token = JsonUtils.getString(body.data, "token");
								Fragment resetFragment = new ResetPasswordFragment2();
								Bundle args = new Bundle();
								args.putString("mobile", VerifySmsFragment.this.mobile);
								args.putString("token", token);
								resetFragment.setArguments(args);

								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								// The static flag is raised only around the immediate pop and
								// lowered afterwards. An exception from the pop is printed, and
								// the replace below still runs.
								BaseFragment.isPoppingBackStack = true;
								try {
									// Pops the top back-stack entry, so the reset screen's entry
									// takes its place rather than stacking on top of it.
									fragmentManager.popBackStackImmediate();
								} catch (Exception e) {
									e.printStackTrace();
								}
								BaseFragment.isPoppingBackStack = false;

								fragmentManager
										.beginTransaction()
										.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
										.replace(android.R.id.content, resetFragment)
										.addToBackStack(null).commitAllowingStateLoss();
							}
							break;
						// 11800 shows the wrong-code dialog, whose try-again button resends
						// through RetrySmsListener; a silent check shows nothing.
						case 11800:
							if (silent) return;

							AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string.code_wrong2).setMessage(R.string.code_wrong3)
									.setNegativeButton(R.string.cancel, null)
									.setPositiveButton(R.string.try_again, new RetrySmsListener(VerifySmsFragment.this)).create();
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							break;

						case 11810:
							if (silent) return;

							// The token-expired dialog goes back when it is dismissed by OK or any
							// other way; outside touches do not dismiss it.
							AlertDialog dialog2 = new AlertDialog.Builder(getContext()).setMessage(R.string.token_expired)
									.setPositiveButton(R.string.ok, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											getActivity().onBackPressed();
										}
									}).create();
							dialog2.setCanceledOnTouchOutside(false);
							dialog2.show();
							break;

						default:
							if (silent) return;
							ToastUtils.showToast(body.message);
							break;
					}
				}

				@Override
				public final void onFailure(Call<BaseResponse<JsonObject>> call, Throwable throwable) {
					Activity activity = getActivity();
					if (null == activity || activity.isFinishing() || isDetached()) {
						return;
					}
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					sendButton.setLoading(false);
					// On failure the overlay and button are reset before a silent check returns.
					if (silent) return;

					showNoConnectivityDialog();
				}
			});
		} else if (isThirdMethod) {
			ApiFactory.createService(ApiService.class).completeThirdPartyBySms(code).enqueue(new Callback<BaseResponse<JsonObject>>() {
				@Override
				public final void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
					Activity activity = getActivity();
					if (null == activity || activity.isFinishing() || isDetached()) {
						return;
					}
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					sendButton.setLoading(false);

					// The tokens stay null unless a 10000 reply carries data. Every other code
					// returns inside the switch, so only 10000 reaches the check below.
					String accessToken = null;
					String refreshToken = null;
					String userId = null;
					BaseResponse<JsonObject> body = response.body();
					if (!response.isSuccessful() || body == null) {
						if (silent) return;
						showNoConnectivityDialog();
						return;
					}

					switch (body.bizCode) {
						case 10000:
							if (body.data != null) {
								accessToken = JsonUtils.getString(body.data, "accessToken");
								refreshToken = JsonUtils.getString(body.data, "refreshToken");
								userId = JsonUtils.getString(body.data, "userId");
							}
							break;

						case 11800:
							if (silent) return;

							AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string.code_wrong2).setMessage(R.string.code_wrong3)
									.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.try_again, new RetrySmsListener(VerifySmsFragment.this))
									.create();
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							return;

						case 11810:
							if (silent) return;

							AlertDialog dialog2 = new AlertDialog.Builder(getContext()).setMessage(R.string.token_expired)
									.setPositiveButton(R.string.ok, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											getActivity().onBackPressed();
										}
									}).create();
							dialog2.setCanceledOnTouchOutside(false);
							dialog2.show();
							return;

						default:
							if (silent) return;
							ToastUtils.showToast(body.message);
							return;
					}

					// Missing tokens on a 10000 reply are reported as no connectivity, but only
					// for a visible check.
					if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(userId)) {
						if (silent) return;
						showNoConnectivityDialog();
						return;
					}

					// signUpFlag is set before saveLogin, and the cast requires an AuthActivity
					// host. The activity finishes before the two analytics events are logged.
					AccountHelper.getInstance().signUpFlag = true;
					AccountHelper.getInstance().saveLogin((AuthActivity) getActivity(), mobile, accessToken, refreshToken, userId);
					getActivity().finish();
					Answers.getInstance().logSignUp(
							new SignUpEvent().putCustomAttribute("step", "register_success").putCustomAttribute("device_id", DeviceIdProvider.getDeviceId()));

					FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_4_1", null);
				}

				@Override
				public final void onFailure(Call<BaseResponse<JsonObject>> call, Throwable throwable) {
					Activity activity = getActivity();
					if (null == activity || activity.isFinishing() || isDetached()) {
						return;
					}
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					sendButton.setLoading(false);
					if (silent) return;

					showNoConnectivityDialog();
				}
			});
		} else {
			// The plain sign-up check is the only request that sends mobile along with the code.
			ApiFactory.createService(ApiService.class).verifySentCode(mobile, code).enqueue(new Callback<BaseResponse<JsonObject>>() {
				@Override
				public final void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
					Activity activity = getActivity();
					if (null == activity || activity.isFinishing() || isDetached()) {
						return;
					}
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					sendButton.setLoading(false);

					String accessToken = null;
					String refreshToken = null;
					String userId = null;
					BaseResponse<JsonObject> body = response.body();
					if (!response.isSuccessful() || body == null) {
						if (silent) return;
						showNoConnectivityDialog();
						return;
					}


					switch (body.bizCode) {
						case 10000:
							if (body.data != null) {
								accessToken = JsonUtils.getString(body.data, "accessToken");
								refreshToken = JsonUtils.getString(body.data, "refreshToken");
								userId = JsonUtils.getString(body.data, "userId");
							}
							break;

						case 11800:
							if (silent) return;

							AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string.code_wrong2).setMessage(R.string.code_wrong3)
									.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.try_again, new RetrySmsListener(VerifySmsFragment.this))
									.create();
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							return;

						case 11810:
							if (silent) return;

							AlertDialog dialog2 = new AlertDialog.Builder(getContext()).setMessage(R.string.token_expired)
									.setPositiveButton(R.string.ok, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											getActivity().onBackPressed();
										}
									}).create();
							dialog2.setCanceledOnTouchOutside(false);
							dialog2.show();
							return;

						default:
							if (silent) return;
							ToastUtils.showToast(body.message);
							return;
					}

					if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(userId)) {
						if (silent) return;
						showNoConnectivityDialog();
						return;
					}
					AccountHelper.getInstance().signUpFlag = true;
					AccountHelper.getInstance().saveLogin((AuthActivity) getActivity(), mobile, accessToken, refreshToken, userId);
					// This branch differs from the third-party branch only by this success toast
					// and the Reg_4 event name.
					CustomToast.makeText(getActivity(), R.string.login_successful).show();
					getActivity().finish();
					Answers.getInstance().logSignUp(
							new SignUpEvent().putCustomAttribute("step", "register_success").putCustomAttribute("device_id", DeviceIdProvider.getDeviceId()));

					FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_4", null);
				}

				@Override
				public final void onFailure(Call<BaseResponse<JsonObject>> call, Throwable throwable) {
					Activity activity = getActivity();
					if (null == activity || activity.isFinishing() || isDetached()) {
						return;
					}
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					sendButton.setLoading(false);
					if (silent) return;

					showNoConnectivityDialog();
				}
			});
		}
	}
}
