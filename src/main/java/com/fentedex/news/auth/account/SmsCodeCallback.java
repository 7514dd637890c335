/*
 * Handles the reply to the SMS code request that StatusCallback starts for
 * AddMobileNumberFragment, choosing the next step from the reply's bizCode. Most codes push a
 * verification fragment in place of the current content, built from the mobile number and fields
 * of the reply's JSON data. One code completes sign-up directly by saving the returned tokens, and
 * the rest end in a dialog or a toast. Replies arriving after the activity is gone or finishing,
 * or after the fragment is detached, are ignored.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.auth.AuthActivity;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.storage.DeviceIdProvider;
import com.fentedex.news.util.AnalyticsTracker;
import com.fentedex.news.util.JsonUtils;
import com.fentedex.news.util.ToastUtils;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.Answers;
import com.transsnet.news.more.R;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class SmsCodeCallback implements Callback<BaseResponse<JsonObject>> {

    final AddMobileNumberFragment fragment;
    /**
     * The number exactly as submitted, including any leading 0 added by submitMobile; it is
     * forwarded to the next screen or to saveLogin.
     */
    final String mobile;

    SmsCodeCallback(AddMobileNumberFragment fragment, String mobile) {
        this.fragment = fragment;
        this.mobile = mobile;
    }

    @Override public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || fragment.isDetached()) return;

        BaseResponse<JsonObject> result = response.body();
        if (response.isSuccessful() && result != null) {
            switch (result.bizCode) {
                case 10000:
                    // bizCode 10000 gives the verify screen the token and the remaining count read
                    // from the reply data, plus the server message under "over_limit".
                    Fragment f = new VerifySmsFragment2();
                    Bundle args = new Bundle();
                    args.putString("mobile", mobile);
                    args.putString("token", JsonUtils.getString(result.data, "token"));
                    args.putInt("remainingSmsCount", JsonUtils.getInt(result.data, "remainMsgNum"));
                    args.putString("over_limit", result.message);
                    args.putBoolean("isThirdMethod", true);
                    f.setArguments(args);
                    // Replaces whatever fills the activity's content root and adds the change to
                    // the back stack, so back returns to the number screen;
                    // commitAllowingStateLoss lets the commit go through even if the activity
                    // state was already saved when the reply arrived.
                    fragment.getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                            .replace(android.R.id.content, f)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                    break;
                case 11705:
                    // bizCode 11705 opens the same screen without a token and with -1 as the
                    // remaining count, keeping only the server message.
                    f = new VerifySmsFragment2();
                    args = new Bundle();
                    args.putString("mobile", mobile);
                    args.putString("token", null);
                    args.putInt("remainingSmsCount", -1);
                    args.putString("over_limit", result.message);
                    args.putBoolean("isThirdMethod", true);
                    f.setArguments(args);
                    fragment.getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                            .replace(android.R.id.content, f)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                    break;
                case 11610:
                    if (result.data != null) {
                        String accessToken = JsonUtils.getString(result.data, "accessToken");
                        String refreshToken = JsonUtils.getString(result.data, "refreshToken");
                        String accountId = JsonUtils.getString(result.data, "userId");
                        // All three values must be non-empty; otherwise the break below is skipped
                        // and control falls through to the generic dialog.
                        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(accountId)) {
                            AnalyticsTracker.trackRegistration(false);
                            AccountHelper.getInstance().signUpFlag = true;
                            // The host activity must be an AuthActivity here, or the cast throws;
                            // the sign-up flag is set before saveLogin is called.
                            AccountHelper.getInstance().saveLogin((AuthActivity) fragment.getActivity(), mobile, accessToken, refreshToken, accountId);
                            fragment.getActivity().finish();
                            Answers.getInstance().logSignUp(new SignUpEvent()
                                    .putCustomAttribute("step", "register_success")
                                    .putCustomAttribute("device_id", DeviceIdProvider.getDeviceId()));
                            break;
                        }
                    }
                    // Reached when the data object is missing or any of the three values is empty.
                    fragment.showDialog(null);
                    break;
                case 11602:
                    // Shows the server's message under the account_frozen title.
                    Dialog dialog = new AlertDialog.Builder(fragment.getContext())
                            .setTitle(R.string.account_frozen)
                            .setMessage(result.message)
                            .setPositiveButton(R.string.ok, null)
                            .create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    break;
                case 11703:
                    // bizCode 11703 opens VerifySmsFragment instead, passing the target number and
                    // message text from the reply data rather than a remaining count.
                    Fragment dailyLimitF = new VerifySmsFragment();
                    Bundle b1 = new Bundle();
                    b1.putString("mobile", mobile);
                    b1.putString("token", JsonUtils.getString(result.data, "token"));
                    b1.putString("targetNumber", JsonUtils.getString(result.data, "smsNumber"));
                    b1.putString("message", JsonUtils.getString(result.data, "msgContent"));
                    b1.putBoolean("isThirdMethod", true);
                    dailyLimitF.setArguments(b1);
                    fragment.getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                            .replace(android.R.id.content, dailyLimitF)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                    break;
                default:
                    ToastUtils.showToast(result.message);
                    break;
            }
        } else {
            // An unsuccessful HTTP status or an empty body ends in the generic dialog.
            fragment.showDialog(null);
        }
    }

    @Override public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || fragment.isDetached()) return;
        fragment.showDialog(null);
    }
}
