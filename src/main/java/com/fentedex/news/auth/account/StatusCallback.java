/*
 * Handles the reply to the mobile status check started by AddMobileNumberFragment.submitMobile.
 * Past the liveness guard it clears the next button's loading state and re-enables the button if
 * the field has text. It then branches on bizCode: two codes chain straight into the SMS code
 * request, whose reply goes to SmsCodeCallback. The other codes show a field error, a dialog or a
 * toast, or do nothing.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.NetworkStateReceiver;
import com.fentedex.news.util.ToastUtils;
import com.transsnet.news.more.R;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class StatusCallback implements Callback<BaseResponse<JsonObject>> {

    final AddMobileNumberFragment fragment;
    final String mobile;

    StatusCallback(AddMobileNumberFragment fragment, String mobile) {
        this.fragment = fragment;
        this.mobile = mobile;
    }

    @Override public void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || fragment.isDetached()) return;

        fragment.nextButton.setLoading(false);
        fragment.nextButton.setEnabled(!TextUtils.isEmpty(fragment.mobileEdit.getText()));
        BaseResponse<JsonObject> result = response.body();
        if (response.isSuccessful() && result != null) {
            switch (result.bizCode) {
                case 10000:
                // 10000 and 11601 both continue to the SMS code request for the THIRD_PARTY_BIND
                // purpose, sending the token from the fragment's arguments; when offline, the
                // connectivity dialog is shown instead.
                case 11601:
                    if (NetworkStateReceiver.getInstance().connected) {
                        ApiFactory.createService(ApiService.class)
                                .requestSmsCode(mobile, "THIRD_PARTY_BIND", fragment.token)
                                .enqueue(new SmsCodeCallback(fragment, mobile));
                    } else {
                        fragment.showDialog(null);
                    }
                    break;
                case 11001:
                    // bizCode 11001 reuses the same invalid-number message as the local length
                    // check.
                    fragment.mobileEdit.setError(fragment.getString(fragment.errorRes));
                    break;
                case 11703:
                    // bizCode 11703 leaves the screen as it is, with the button already reset
                    // above.
                    break;
                case 11602:
                    Dialog dialog = new AlertDialog.Builder(fragment.getContext())
                            .setTitle(R.string.account_frozen)
                            .setMessage(result.message)
                            .setPositiveButton(R.string.ok, null)
                            .create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    break;
                default:
                    ToastUtils.showToast(result.message);
            }
        } else {
            fragment.showDialog(null);
        }
    }

    @Override public void onFailure(Call<BaseResponse<JsonObject>> call, Throwable t) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing() || fragment.isDetached()) return;
        // A failed request also restores the button before the connectivity dialog is shown.
        fragment.nextButton.setLoading(false);
        fragment.nextButton.setEnabled(!TextUtils.isEmpty(fragment.mobileEdit.getText()));
        fragment.showDialog(null);
    }
}
