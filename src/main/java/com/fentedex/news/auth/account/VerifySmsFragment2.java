/*
 * Runs the SMS code verification step for sign-up, password reset and a flag-selected third-party
 * completion flow. onCreateView reads the phone number, token, remaining-send count and mode flags
 * from the arguments, then builds the title link and an optional call button. onActivityCreated
 * either shows the over-limit dialog or starts the resend countdown. An entered code reaches
 * verifyCode through the SmsInputView listener; verifyCode picks one of three endpoints by the
 * mode flags and then saves the login, moves to ResetPasswordFragment2 or shows an error. onClick
 * handles resending, the call-back verification dialog and the hand-off to VerifySmsFragment
 * through openCallVerify. Network callbacks check that the host activity is present and not
 * finishing before they show dialogs or toasts.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.fentedex.news.util.AnalyticsTracker;
import com.fentedex.news.util.JsonUtils;
import com.fentedex.news.util.KeyboardUtils;
import com.fentedex.news.util.LinkTextBuilder;
import com.fentedex.news.util.NetworkStateReceiver;
import com.fentedex.news.util.StringFormatUtils;
import com.fentedex.news.util.ToastUtils;
import com.fentedex.news.widget.CountdownButton;
import com.fentedex.news.widget.CustomToast;
import com.fentedex.news.widget.ProgressButton;
import com.fentedex.news.widget.SmsInputView;
import com.fentedex.news.widget.WelcomeDialog;
import com.crashlytics.android.answers.SignUpEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.transsnet.news.more.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the SmsInputView listener, so the widget reports a code to this fragment. A single click
 * listener dispatches on view id for the root, back, close, call, dial, dialed and countdown
 * views, including the views inside the call dialog built here.
 */
public final class VerifySmsFragment2 extends BaseFragment implements View.OnClickListener, SmsInputView.SmsInputListener {
	/**
	 * Blocking spinner that verifyCode shows for each verify request. Each callback dismisses it
	 * only after it has confirmed that the activity is still alive.
	 */
	ProgressDialog progressDialog;

	CountdownButton resendButton;
	TextView leftTextView;

	/**
	 * Set from the isResetPassword argument. It selects the PASSWORD_RESET send type and the reset
	 * endpoint, skips the Reg_3 event and keeps the "ng" call button hidden.
	 */
	boolean resetPassword;
	/**
	 * Sends left, as passed in the arguments, defaulting to 0. Either 0 or a null token makes
	 * onActivityCreated take the over-limit path.
	 */
	private int remainingSmsCount;
	String mobile;
	/**
	 * Token sent with each verify request. A successful resend overwrites it with the token that
	 * came back, so the next verify matches the newest code.
	 */
	String token;
	/**
	 * Filled only when the country code is "ke". Both this and message must be non-empty for the
	 * no-code button to appear, and both are forwarded to VerifySmsFragment.
	 */
	private String targetNumber;
	private String message;

	ProgressButton callButton;
	/**
	 * Set from the isThirdMethod argument. When resetPassword is false it routes verification to
	 * completeByThird and logs Reg_5_1 instead of Reg_5.
	 */
	private boolean thirdMethod;
	/**
	 * Token from the call-number response. It is sent back with checkCallResult when asking
	 * whether the call arrived.
	 */
	String callToken;

	/**
	 * callDialog holds the call instructions. dialIntent keeps the most recent dial intent so that
	 * the retry button in the no-call dialog can launch it again.
	 */
	Dialog callDialog;
	Intent dialIntent;

	/**
	 * Pending requests. A non-null value stops a repeated tap from starting a duplicate request,
	 * and each callback sets it back to null, including when the result is discarded.
	 */
	Call<BaseResponse<JsonObject>> callNumberCall;
	Call<BaseResponse<JsonObject>> callResultCall;
	SmsInputView smsInput;

	/**
	 * Logs the verify_sms sign-up step with the device id whenever an instance is created. This
	 * includes the framework recreating the fragment through this no-argument constructor.
	 */
	public VerifySmsFragment2() {
		com.crashlytics.android.answers.Answers.getInstance().logSignUp(new SignUpEvent().putCustomAttribute("step", "verify_sms").putCustomAttribute("device_id", DeviceIdProvider.getDeviceId()));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root view gets this listener; the fragment_root case in onClick hides the keyboard
		// for it.
		View view = inflater.inflate(R.layout.fragment_verify_sms, container, false);
		view.setOnClickListener(this);
		view.findViewById(R.id.back).setOnClickListener(this);
		view.findViewById(R.id.close).setOnClickListener(this);

		resendButton = view.findViewById(R.id.resend);
		resendButton.setOnClickListener(this);
		resendButton.setText(R.string.resend_code);

		// getArguments() must be non-null here. A missing remainingSmsCount becomes 0, which later
		// brings up the over-limit dialog.
		mobile = getArguments().getString("mobile");
		token = getArguments().getString("token");
		remainingSmsCount = getArguments().getInt("remainingSmsCount", 0);
		leftTextView = view.findViewById(R.id.left_tv);
		resetPassword = getArguments().getBoolean("isResetPassword", false);
		thirdMethod = getArguments().getBoolean("isThirdMethod", false);

		TextView title = view.findViewById(R.id.title2);
		// The title shows the country calling code and the number, then an underlined
		// change-number link whose click leaves this screen.
		String titleString = getString(R.string.enter_it_blow_to_verify_number, CountryUtils.getCountryCallingCode(), mobile);
		LinkTextBuilder linkedText = new LinkTextBuilder(titleString);
		linkedText.append("  ");
		linkedText.appendUnderlinedLink(getString(R.string.change_number), Color.parseColor("#1b1e25"), new LinkTextBuilder.OnLinkClickListener() {
			@Override
			public void onLinkClick() {
				KeyboardUtils.hideKeyboard(smsInput);
				// In reset mode the link simply goes back one step. Otherwise the whole back stack
				// is popped and PhoneInputFragment replaces the content, so number entry starts
				// over.
				if (resetPassword) {
					getActivity().onBackPressed();
				} else {
					// The shared BaseFragment.isPoppingBackStack flag is raised only around the
					// synchronous pop and lowered straight after. popBackStackImmediate finishes
					// the pop before it returns, so the flag is true exactly while the popped
					// fragments are torn down.
					BaseFragment.isPoppingBackStack = true;
					getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					BaseFragment.isPoppingBackStack = false;
					// commitAllowingStateLoss lets the replace happen even after the activity has
					// saved its state, at the cost that the transaction may not survive a restore.
					getActivity().getSupportFragmentManager()
							.beginTransaction()
							.replace(android.R.id.content, new PhoneInputFragment())
							.commitAllowingStateLoss();
				}
			}
		});
		// Without LinkMovementMethod the clickable span inside the title would not receive taps.
		title.setMovementMethod(LinkMovementMethod.getInstance());
		title.setText(linkedText);

		smsInput = view.findViewById(R.id.sms);
		smsInput.setInputListener(this);

		// Reg_3 is logged only for plain registration, never for reset or the third method.
		if(!resetPassword && !thirdMethod){
			FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_3",null);
		}

		callButton = view.findViewById(R.id.call);
		// The call button is shown only when show_call is set, the country code is "ng" and the
		// flow is plain registration. Otherwise it is hidden, although the "ke" block below can
		// show it again with other text.
		if (getArguments().getBoolean("show_call") && "ng".equals(CountryUtils.getCountryCode()) && !resetPassword && !thirdMethod) {
			callButton.setVisibility(View.VISIBLE);
			callButton.setText(R.string.call);
			callButton.textView.setTextColor(Color.parseColor("#f70032"));
			callButton.textView.setTextSize(14.0F);
			callButton.setBackgroundColor(Color.TRANSPARENT);
			callButton.setLoadingText("");
			callButton.setOnClickListener(this);
			callButton.requestLayout();
		} else {
			callButton.setVisibility(View.GONE);
		}
		// For "ke" the same button becomes a no-code link that opens VerifySmsFragment. It is
		// shown whenever both targetNumber and message arrived, whatever the mode flags or
		// show_call say.
		if ("ke".equals(CountryUtils.getCountryCode())) {
			targetNumber = getArguments().getString("targetNumber");
			message = getArguments().getString("message");
			if (!TextUtils.isEmpty(this.targetNumber) && !TextUtils.isEmpty(this.message)) {
				callButton.setVisibility(View.VISIBLE);
				callButton.setText(R.string.no_code);
				callButton.textView.setTextColor(Color.parseColor("#3656a3"));
				callButton.textView.setTextSize(14.0F);
				callButton.setBackgroundColor(Color.TRANSPARENT);
				callButton.setLoadingText("");
				callButton.setOnClickListener(this);
				callButton.requestLayout();
			}
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null token or zero sends left means no code can be expected. The over-limit dialog
		// shows the over_limit argument, or the default text when that is empty, and its OK button
		// goes back. The countdown starts at 0 and the label reports 0 left.
		if (token == null || remainingSmsCount == 0) {
			String overLimit = getArguments() == null ? null : getArguments().getString("over_limit");
			showOverLimitDialog(getActivity(), TextUtils.isEmpty(overLimit) ? getString(R.string.default_over_limit_desc) : overLimit);

			resendButton.startCountdown(0);
			String leftSms = StringFormatUtils.formatString(getContext(), R.string.you_have_d_left_to_request_another_one, 0);
			leftTextView.setText(leftSms);

		} else {
			// Otherwise a code was just sent. For example, with a token and remainingSmsCount 3,
			// this shows the code-sent toast, calls startCountdown(60) and sets the label built
			// from 3.
			showCodeSent();
			resendButton.startCountdown(60);
			String leftSms = StringFormatUtils.formatString(getContext(), R.string.you_have_d_left_to_request_another_one, remainingSmsCount);
			leftTextView.setText(leftSms);
		}
	}

	final void showCodeSent() {
		CustomToast.makeText(getActivity(), R.string.code_sent).show();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, so the dialog buttons tagged below share this
		// handler with the screen's own views.
		switch (v.getId()) {
			case R.id.fragment_root:
				KeyboardUtils.hideKeyboard(v);
				break;
			case R.id.close:
				getActivity().finish();
				break;
			case R.id.back:
				getActivity().onBackPressed();
				break;
			case R.id.call:
				// In the "ke" case the button hands off to VerifySmsFragment with the stored
				// target number and message, and no call-number request is made.
				if ("ke".equals(CountryUtils.getCountryCode())) {
					openCallVerify(mobile, token, targetNumber, message);
					break;
				}
				// Otherwise it requests a number to call. The null check means taps made while a
				// request is pending are ignored.
				if (callNumberCall == null) {
					callButton.setLoading(true);
					callNumberCall = ApiFactory.createService(ApiService.class).getCallNumber(mobile);
					callNumberCall.enqueue(new Callback<BaseResponse<JsonObject>>() {
						@Override
						public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
							// Loading state and the pending reference are cleared before the
							// lifecycle check, so the button works again even when this result is
							// thrown away.
							callButton.setLoading(false);
							callNumberCall = null;
							Activity activity = getActivity();
							if (activity == null || activity.isFinishing() || isDetached()) {
								return;
							}
							if (response.isSuccessful()) {
								BaseResponse<JsonObject> body = response.body();
								if (body != null) {
									// bizCode 10000 with both token and smsNumber opens the call
									// dialog, and 11706 shows the line-busy toast. Missing data,
									// any other code, an empty body or an HTTP error all fall
									// through to the generic wrong toast below.
									switch (body.bizCode) {
										case 10000:
											if (body.data == null) {
												break;
											}
											String token = JsonUtils.getString(body.data, "token");
											String smsNumber = JsonUtils.getString(body.data, "smsNumber");
											if (TextUtils.isEmpty(token) || TextUtils.isEmpty(smsNumber)) {
												break;
											}
											callToken = token;
											View callView = activity.getLayoutInflater().inflate(R.layout.call, null);
											TextView numberView = callView.findViewById(R.id.number);
											numberView.setText(smsNumber);
											View dialedTextView = callView.findViewById(R.id.dialed);
											// Both buttons carry the number in their tag. The
											// dialed button clears its tag on the first tap, so
											// its second tap checks the result instead of dialing
											// again.
											dialedTextView.setTag(smsNumber);
											dialedTextView.setOnClickListener(VerifySmsFragment2.this);
											View dialTextView = callView.findViewById(R.id.dial);
											dialTextView.setTag(smsNumber);
											dialTextView.setOnClickListener(VerifySmsFragment2.this);
											// The dialog is non-cancelable and ignores outside
											// touches, so it closes only through its close view or
											// the cancel button of the no-call dialog.
											callDialog = new AlertDialog.Builder(activity).setView(callView).setCancelable(false).create();
											callView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													callDialog.dismiss();
												}
											});
											callDialog.setCanceledOnTouchOutside(false);
											callDialog.show();
											return;
										case 11706:
											ToastUtils.showToastResource(R.string.line_busy);
											return;
									}
								}
							}

							ToastUtils.showToastResource(R.string.wrong);
						}

						@Override
						public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
							// A transport failure resets the same state as above and shows the
							// timeout toast.
							callButton.setLoading(false);
							callNumberCall = null;
							Activity activity = getActivity();
							if (activity == null || activity.isFinishing() || isDetached()) {
								return;
							}
							ToastUtils.showToastResource(R.string.timeout);
						}
					});
				}
				break;
			case R.id.dialed:
				// The first tap, while the tag is still set, clears the tag, restyles the button
				// as dialed, opens the dialer on the number and reveals the dial button. Later
				// taps find the tag null and start a result check unless one is already pending.
				String smsNumber = (String) v.getTag();
				if (smsNumber != null) {
					v.setTag(null);
					// The casts require the dialed view in the call layout to be a Button.
					v.setBackgroundResource(R.drawable.green_btn_bg);
					((Button) v).setTextColor(Color.WHITE);
					((Button) v).setText(R.string.dialed);
					dialIntent = new Intent();
					dialIntent.setAction("android.intent.action.DIAL");
					dialIntent.setData(Uri.parse("tel:" + smsNumber));
					startActivity(dialIntent);
					// The dial button in the same dialog appears only after the first dial, so the
					// user can call again while the dialed button stays in its checking state.
					callDialog.findViewById(R.id.dial).setVisibility(View.VISIBLE);
				} else if (callResultCall == null) {
					// the number was already dialed, ask the server whether the call came through
					callResultCall = ApiFactory.createService(ApiService.class).checkCallResult(mobile, callToken, "1");
					callResultCall.enqueue(new Callback<BaseResponse<JsonObject>>() {
						@Override
						public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
							// Cleared first so that a later tap on dialed can start a new check
							// whatever this result turns out to be.
							callResultCall = null;
							Activity activity = getActivity();
							if (activity == null || activity.isFinishing() || isDetached()) {
								return;
							}
							if (response.isSuccessful()) {
								BaseResponse<JsonObject> body = response.body();
								if (body != null) {
									// bizCode 10000 with access token, refresh token and user id
									// saves the login and finishes the activity. saveLogin
									// receives the activity cast to AuthActivity, so this fragment
									// must be hosted there. 11801 offers a retry or a cancel, and
									// every other outcome is routed to onFailure.
									switch (body.bizCode) {
										case 10000:
											if (body.data == null) {
												break;
											}
											String accessToken = JsonUtils.getString(body.data, "accessToken");
											String refreshToken = JsonUtils.getString(body.data, "refreshToken");
											String userId = JsonUtils.getString(body.data, "userId");
											if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(userId)) {
												break;
											}
											AnalyticsTracker.trackRegistration(false);
											AccountHelper.getInstance().signUpFlag = true;
											AccountHelper.getInstance().saveLogin((AuthActivity) getActivity(), mobile, accessToken, refreshToken, userId);
											getActivity().finish();
											com.crashlytics.android.answers.Answers.getInstance().logSignUp(new SignUpEvent()
													.putCustomAttribute("step", "register_success")
													.putCustomAttribute("device_id", DeviceIdProvider.getDeviceId()));
											FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_5",null);
											return;
										case 11801:
											AlertDialog alertDialog = new AlertDialog.Builder(activity)
													.setTitle(R.string.opps)
													.setMessage(R.string.no_call)
													.setCancelable(false)
													.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// Relaunches the intent built by the first dialed
															// tap or by the latest dial tap; a check can only
															// start after one of those has set it.
															activity.startActivity(dialIntent);
														}
													})
													.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// Cancel closes the call dialog and drops the
															// reference, so the user goes back to typing the
															// code.
															if (callDialog != null) {
																callDialog.dismiss();
																callDialog = null;
															}
														}
													})
													.create();
											alertDialog.setCanceledOnTouchOutside(false);
											alertDialog.show();
											return;
									}
								}
							}
							// Sends unrecognized results, missing credentials and HTTP errors down
							// the failure path, which clears the code input and shows the
							// no-connectivity toast. The null throwable is not read there.
							onFailure(call, null);
						}

						@Override
						public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
							callResultCall = null;
							Activity activity = getActivity();
							if (activity == null || activity.isFinishing() || isDetached()) {
								return;
							}
							smsInput.reset();
							ToastUtils.showToastResource(R.string.no_connectivity);
						}
					});
				}
				break;
			case R.id.dial:
				// Redials the number without changing the dialed button. dialIntent is replaced,
				// so a later retry uses this intent.
				String smsNumberTag = (String) v.getTag();
				if (smsNumberTag != null) {
					dialIntent = new Intent();
					dialIntent.setAction("android.intent.action.DIAL");
					dialIntent.setData(Uri.parse("tel:" + smsNumberTag));
					startActivity(dialIntent);
				}
				break;
			case R.id.countdown:
				// Resending requires NetworkStateReceiver to report a connection; offline taps
				// only get the error dialog. The send type follows resetPassword, and phone is
				// captured as final for the dialog listeners below.
				if (NetworkStateReceiver.getInstance().connected) {
					resendButton.resendButton.setLoading(true);
					final String phone = mobile;
					ApiFactory.createService(ApiService.class).requestSmsCode(phone, resetPassword ? "PASSWORD_RESET" : "REGISTER", null)
							.enqueue(new Callback<BaseResponse<JsonObject>>() {
								@Override
								public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
									Activity activity = getActivity();
									if (activity == null || activity.isFinishing() || isDetached()) {
										return;
									}
									BaseResponse<JsonObject> body = response.body();
									// Both an HTTP error and a null body skip the switch and only
									// reset the countdown to 0 at the end.
									if (response.isSuccessful() && body != null) {
										switch (body.bizCode) {
											case 10000:
												// On 10000 the spinner stops and the countdown
												// restarts. The label is updated only when
												// remainMsgNum is non-negative. The returned token
												// replaces the old one so the new code verifies
												// against it.
												resendButton.resendButton.setLoading(false);
												resendButton.startCountdown(60);
												showCodeSent();
												int remainMsgNum = JsonUtils.getInt(body.data, "remainMsgNum");
												if (remainMsgNum >= 0) {
													String leftSms = StringFormatUtils.formatString(getContext(), R.string.you_have_d_left_to_request_another_one, remainMsgNum);
													leftTextView.setText(leftSms);
												}
												token = JsonUtils.getString(body.data, "token");
												return;
											case 11703:
												// the user has to send the verification SMS himself
												final String newToken = JsonUtils.getString(body.data, "token");
												final String smsNumber = JsonUtils.getString(body.data, "smsNumber");
												final String message = JsonUtils.getString(body.data, "msgContent");
												String dialogMessage = body.message;
												// Both buttons hand off to VerifySmsFragment with
												// the new token, number and text. The send button
												// also opens an SMS composer addressed to smsNumber
												// with the text as its body, but only when some app
												// can handle the smsto intent.
												DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														openCallVerify(phone, newToken, smsNumber, message);
														Uri smsUri = Uri.parse("smsto:" + smsNumber);
														Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
														smsIntent.putExtra("sms_body", message);
														if (smsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
															startActivity(smsIntent);
														}
													}
												};
												AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(dialogMessage)
														.setPositiveButton(R.string.send_sms, listener)
														.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																openCallVerify(phone, newToken, smsNumber, message);
															}
														})
														.create();
												alertDialog.setCanceledOnTouchOutside(false);
												alertDialog.show();
												return;
											case 11705:
												// Shows the server's limit text, and its OK button
												// leaves the screen through onBackPressed.
												showOverLimitDialog(activity, body.message);
												return;
											default:
												ToastUtils.showToast(body.message);
										}
									}
									// Reached after the default toast, an HTTP error or an empty
									// body. It restarts the countdown with 0.
									resendButton.startCountdown(0);
								}

								@Override
								public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
									Activity activity = getActivity();
									if (activity == null || activity.isFinishing() || isDetached()) {
										return;
									}
									// A transport failure shows the no-connectivity dialog and
									// restarts the countdown with 0.
									showErrorDialog(null, null);
									resendButton.startCountdown(0);
								}
							});
				} else {
					showErrorDialog(null, null);
				}
				break;
		}
	}

	/**
	 * The activity is passed in so the OK listener does not depend on getActivity() when it runs.
	 * The dialog cannot be cancelled or touched away, so OK, which calls onBackPressed, is the
	 * only way out.
	 */
	private void showOverLimitDialog(final Activity activity, String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(activity).setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.onBackPressed();
					}
				})
				.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Replaces this screen with VerifySmsFragment and passes the phone, token, target number,
	 * message and reset flag. It returns quietly when the fragment has no activity.
	 */
	final void openCallVerify(String phone, String token, String targetNumber, String message) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		Fragment fragment = new VerifySmsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("mobile", phone);
		bundle.putString("token", token);
		bundle.putString("targetNumber", targetNumber);
		bundle.putString("message", message);
		bundle.putBoolean("isResetPassword", resetPassword);
		fragment.setArguments(bundle);
		BaseFragment.isPoppingBackStack = true;
		// The immediate pop removes the top back stack entry first, so the new fragment takes its
		// place instead of stacking on top. The four animations cover enter, exit and a later pop
		// back.
		activity.getSupportFragmentManager().popBackStackImmediate();
		BaseFragment.isPoppingBackStack = false;
		activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.hold, R.anim.gone, R.anim.slide_in_left,
				R.anim.slide_out_right)
				.replace(android.R.id.content, fragment)
				.addToBackStack(null)
				.commitAllowingStateLoss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the keyboard the code input may still hold open when the fragment goes away.
		KeyboardUtils.hideKeyboard(smsInput);
	}

	@Override
	public void onInputComplete(@NonNull final CharSequence sms) {
		verifyCode(sms.toString());
	}

	@Override
	public void onInputChanged() {
		// Also verifies as soon as the current input holds exactly 6 characters, taking the same
		// path as a completed input.
		if (smsInput.getCurrentNumber().length() == 6) {
			verifyCode(smsInput.getCurrentNumber().toString());
		}
	}

	private void verifyCode(String code) {
		// Offline input gets the no-connectivity dialog and no request is sent, while a fragment
		// that is no longer added returns silently. The spinner shown next is not cancelable, so
		// it stays until a callback dismisses it.
		if (!NetworkStateReceiver.getInstance().connected) {
			showErrorDialog(null, null);
			return;
		}
		if (!isAdded()) {
			return;
		}
		progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.sending_code), true);
		// The reset endpoint takes only the token and the code, and it wins when both flags are
		// set. completeByThird takes the token and the code, and the default checkCode also sends
		// the mobile number.
		if (resetPassword) {
			ApiFactory.createService(ApiService.class).checkCodeForReset(token, code).enqueue(new Callback<BaseResponse<JsonObject>>() {
				@Override
				public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
					Activity activity = getActivity();
					if (activity == null || activity.isFinishing() || isDetached()) {
						return;
					}
					progressDialog.dismiss();

					BaseResponse<JsonObject> body = response.body();

					if (response.isSuccessful() && body != null) {
						switch (body.bizCode) {
							// bizCode 10000 pops this screen and opens ResetPasswordFragment2 with
							// the mobile number and the token from the response. A missing data
							// object breaks out to the generic error dialog.
							case 10000:
								if (body.data == null) {
									break;
								}
								String authToken = JsonUtils.getString(body.data, "token");

								Fragment fragment = new ResetPasswordFragment2();
								Bundle bundle = new Bundle();
								bundle.putString("mobile", mobile);
								bundle.putString("token", authToken);
								fragment.setArguments(bundle);
								BaseFragment.isPoppingBackStack = true;
								getActivity().getSupportFragmentManager().popBackStackImmediate();
								BaseFragment.isPoppingBackStack = false;
								getActivity().getSupportFragmentManager()
										.beginTransaction()
										.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
												R.anim.slide_in_left, R.anim.slide_out_right)
										.replace(android.R.id.content, fragment)
										.addToBackStack(null)
										.commitAllowingStateLoss();
								return;
							// 11700 and 11702 report a wrong code and 11701 an expired one. Their
							// OK button clears the input so the code can be typed again.
							case 11700:
							case 11702:
								showErrorDialog(getString(R.string.code_wrong), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										smsInput.reset();
									}
								});
								return;
							case 11701:
								showErrorDialog(getString(R.string.code_expired), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										smsInput.reset();
									}
								});
								return;
							// 11810 shows the token-expired message. Dismissing the dialog in any
							// way, not only through OK, goes back a step.
							case 11810:
								AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setMessage(R.string.token_expired)
										.setPositiveButton(R.string.ok, null)
										.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												getActivity().onBackPressed();
											}
										})
										.create();
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.show();
								return;
							default:
								ToastUtils.showToast(body.message);
								return;
						}
					}
					// Reached on an HTTP error, a null body or a 10000 response without data.
					showErrorDialog(null, null);
				}

				@Override
				public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
					Activity activity = getActivity();
					if (activity == null || activity.isFinishing() || isDetached()) {
						return;
					}
					progressDialog.dismiss();
					showErrorDialog(null, null);
				}
			});
		} else if (thirdMethod) {
			ApiFactory.createService(ApiService.class).completeByThird(token,code)
					.enqueue(new Callback<BaseResponse<JsonObject>>() {
						@Override
						public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
							Activity activity = getActivity();
							if (activity == null || activity.isFinishing() || isDetached()) {
								return;
							}
							progressDialog.dismiss();

							BaseResponse<JsonObject> body = response.body();

							if (response.isSuccessful() && body != null) {
								switch (body.bizCode) {
									// A 10000 response without data or credentials returns with no
									// message at all. On success the login is saved with
									// trackRegistration(true), the activity finishes and Reg_5_1
									// is logged.
									case 10000:
										if (body.data == null) {
											return;
										}
										String accessToken = JsonUtils.getString(body.data, "accessToken");
										String refreshToken = JsonUtils.getString(body.data, "refreshToken");
										String userId = JsonUtils.getString(body.data, "userId");
										if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(userId)) {
											return;
										}
										AnalyticsTracker.trackRegistration(true);
										AccountHelper.getInstance().signUpFlag = true;
										AccountHelper.getInstance().saveLogin((AuthActivity) getActivity(), mobile, accessToken, refreshToken, userId);
										getActivity().finish();
										com.crashlytics.android.answers.Answers.getInstance().logSignUp(new SignUpEvent()
												.putCustomAttribute("step", "register_success")
												.putCustomAttribute("device_id", DeviceIdProvider.getDeviceId()));
										FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_5_1",null);
										return;
									case 11700:
									case 11702:
										showErrorDialog(getString(R.string.code_wrong), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												smsInput.reset();
											}
										});
										return;
									case 11701:
										showErrorDialog(getString(R.string.code_expired), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												smsInput.reset();
											}
										});
										return;
									// Same token-expired handling as in the reset branch: any
									// dismissal goes back.
									case 11810:
										AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setMessage(R.string.token_expired)
												.setPositiveButton(R.string.ok, null)
												.setOnDismissListener(new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(DialogInterface dialog) {
														getActivity().onBackPressed();
													}
												})
												.create();
										alertDialog.setCanceledOnTouchOutside(false);
										alertDialog.show();
										return;
									default:
										ToastUtils.showToast(body.message);
										return;
								}
							}
							// HTTP errors and null bodies get the generic no-connectivity dialog.
							showErrorDialog(null, null);
						}

						@Override
						public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
							Activity activity = getActivity();
							if (activity == null || activity.isFinishing() || isDetached()) {
								return;
							}
							progressDialog.dismiss();
							showErrorDialog(null, null);
						}
					});
		} else {
			ApiFactory.createService(ApiService.class).checkCode(mobile, token, code).enqueue(new Callback<BaseResponse<JsonObject>>() {
				@Override
				public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
					Activity activity = getActivity();
					if (activity == null || activity.isFinishing() || isDetached()) {
						return;
					}
					progressDialog.dismiss();

					BaseResponse<JsonObject> body = response.body();

					if (response.isSuccessful() && body != null) {
						switch (body.bizCode) {
							// A 10000 response without data, or missing any of the three
							// credentials, breaks out to the generic error dialog. Otherwise the
							// login is saved, and because resetPassword is false in this branch
							// the welcome path below runs.
							case 10000:
								if (body.data == null) {
									break;
								}
								String accessToken = JsonUtils.getString(body.data, "accessToken");
								String refreshToken = JsonUtils.getString(body.data, "refreshToken");
								String userId = JsonUtils.getString(body.data, "userId");
								if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(userId)) {
									break;
								}
								AnalyticsTracker.trackRegistration(false);
								AccountHelper.getInstance().signUpFlag = true;
								AccountHelper.getInstance().saveLogin((AuthActivity) getActivity(), mobile, accessToken, refreshToken, userId);
								if (!resetPassword) {
									KeyboardUtils.hideKeyboard(smsInput);
									if (getActivity() != null) {
										// clear the whole back stack before showing the welcome dialog
										FragmentManager fm = getActivity().getSupportFragmentManager();
										if (fm != null) {
											// popBackStack only queues each pop, so the count and
											// the entries stay fixed while the loop runs. For
											// example, with entries a, b and c it queues inclusive
											// pops of a, b and c; the first already removes all
											// three.
											int backStackCount = fm.getBackStackEntryCount();
											for (int i = 0; i < backStackCount; i++) {
												int backStackId = fm.getBackStackEntryAt(i).getId();
												fm.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
											}
										}

										// WelcomeDialog is shown over the activity instead of
										// finishing it, once the back stack has been cleared.
										WelcomeDialog welcomeDialog = new WelcomeDialog(getActivity());
										welcomeDialog.show();
									}
								} else {
									getActivity().finish();
								}
								com.crashlytics.android.answers.Answers.getInstance().logSignUp(new SignUpEvent()
										.putCustomAttribute("step", "register_success")
										.putCustomAttribute("device_id", DeviceIdProvider.getDeviceId()));
								FirebaseAnalytics.getInstance(App.instance).logEvent("Reg_5",null);
								return;
							case 11700:
								showErrorDialog(getString(R.string.code_wrong), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										smsInput.reset();
									}
								});
								return;
							// Here 11810 counts as an expired code rather than an expired token,
							// and 11702 reaches the default toast.
							case 11701:
							case 11810:
								showErrorDialog(getString(R.string.code_expired), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										smsInput.reset();
									}
								});
								return;
							default:
								ToastUtils.showToast(body.message);
								return;

						}
					}
					// HTTP errors, null bodies and incomplete 10000 responses all land here.
					showErrorDialog(null, null);
				}

				@Override
				public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
					Activity activity = getActivity();
					if (activity == null || activity.isFinishing() || isDetached()) {
						return;
					}
					progressDialog.dismiss();
					showErrorDialog(null, null);
				}
			});
		}
	}

	private void showErrorDialog(String msg, DialogInterface.OnClickListener clickListener) {
		// A null or empty msg falls back to the no-connectivity text, and a null listener lets OK
		// simply dismiss. It calls getContext(), so it must run while the fragment is attached;
		// the network callbacks check their activity before calling it.
		String message = TextUtils.isEmpty(msg) ? getString(R.string.no_connectivity) : msg;
		Dialog alertDialog = new AlertDialog.Builder(getContext()).setMessage(message)
				.setPositiveButton(R.string.ok, clickListener)
				.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
}
