/*
 * Handles the server reply to a password reset sent by ResetPasswordFragment2, reading that
 * fragment's package-private submitButton and mobile fields. Each reply or failure first clears
 * the button's loading state. A 10000 reply carrying all three tokens saves the login and closes
 * the activity. An 11810 reply shows a token-expired dialog that goes back when dismissed, and any
 * other code toasts the server message.
 */
package com.fentedex.news.auth.account;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.auth.AuthActivity;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.util.JsonUtils;
import com.fentedex.news.util.ToastUtils;
import com.google.gson.JsonObject;
import com.transsnet.news.more.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class ResetPasswordCallback implements Callback<BaseResponse<JsonObject>> {
	final ResetPasswordFragment2 fragment;

	ResetPasswordCallback(ResetPasswordFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onResponse(Call<BaseResponse<JsonObject>> call, Response<BaseResponse<JsonObject>> response) {
		Activity activity = fragment.getActivity();
		// The reply can arrive after the user has left, so views and dialogs are not touched on a
		// finishing activity or a detached fragment.
		if (activity == null || activity.isFinishing() || fragment.isDetached()) {
			return;
		}

		fragment.submitButton.setLoading(false);

		BaseResponse<JsonObject> body = response.body();
		// An HTTP error and an empty body are both reported as no connectivity.
		if (!response.isSuccessful() || body == null) {
			fragment.showNoConnectivityDialog();
			return;
		}

		switch (body.bizCode) {
			case 10000:
				if (body.data != null) {
					String accessToken = JsonUtils.getString(body.data, "accessToken");
					String refreshToken = JsonUtils.getString(body.data, "refreshToken");
					String userId = JsonUtils.getString(body.data, "userId");

					// All three values must be non-empty; a 10000 reply missing any of them, or
					// missing data, falls through to the no-connectivity dialog below.
					if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(userId)) {
						// The cast requires the host activity to be an AuthActivity.
						AccountHelper.getInstance().saveLogin((AuthActivity) fragment.getActivity(), fragment.mobile, accessToken, refreshToken, userId);
						ToastUtils.showToast(fragment.getContext().getString(R.string.reset_password_done));
						fragment.getActivity().finish();
						return;
					}
				}
				fragment.showNoConnectivityDialog();
				return;

			case 11810:
				// TokenExpiredDismissListener gets this callback only to reach the fragment's
				// activity, and it presses back however the dialog is dismissed.
				AlertDialog dialog = new AlertDialog.Builder(fragment.getContext()).setMessage(R.string.token_expired)
					.setPositiveButton(R.string.ok, null).setOnDismissListener(new TokenExpiredDismissListener(this)).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				return;

			default:
				ToastUtils.showToast(body.message);
				return;
		}
	}

	@Override
	public final void onFailure(Call<BaseResponse<JsonObject>> call, Throwable throwable) {
		Activity activity = fragment.getActivity();
		if (activity == null || activity.isFinishing() || fragment.isDetached()) {
			return;
		}

		fragment.submitButton.setLoading(false);

		fragment.showNoConnectivityDialog();
	}
}
