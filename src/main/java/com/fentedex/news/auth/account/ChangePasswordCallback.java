/*
 * Receives the reply to the changeWithToken request started by ResetPasswordFragment and turns it
 * into feedback on that fragment's resetButton and passwordEdit. Replies that arrive after the
 * activity is gone or finishing, after the call is canceled or after the fragment is detached are
 * dropped without touching any view.
 */
package com.fentedex.news.auth.account;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.util.ToastUtils;
import com.transsnet.news.more.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Ends the change-password flow (changeWithToken while signed in). Once past the guard, every path
 * clears the button's loading state.
 */
final class ChangePasswordCallback implements Callback<BaseResponse<String>> {

    final ResetPasswordFragment fragment;

    ChangePasswordCallback(ResetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
        if ((fragment.getActivity() == null) || fragment.getActivity().isFinishing() || call.isCanceled() || fragment.isDetached()) {
            return;
        }
        fragment.resetButton.setLoading(false);

        BaseResponse<String> result = response.body();
        if (response.isSuccessful() && result != null) {
            // bizCode 10000 shows the succeeded toast and closes the activity; 11609 marks the
            // field with the same-password error and keeps the screen open; any other code shows
            // the server's message as a toast.
            switch (result.bizCode) {
                case 10000:
                    fragment.resetButton.setLoading(false);
                    ToastUtils.showToast(fragment.getActivity().getString(R.string.succeeded));
                    fragment.getActivity().finish();
                    break;
                case 11609:
                    fragment.resetButton.setLoading(false);
                    fragment.passwordEdit.setError(fragment.getActivity().getString(R.string.same_passwd_error));
                    break;
                default:
                    fragment.resetButton.setLoading(false);
                    ToastUtils.showToast(result.message);
            }
        } else {
            // An unsuccessful HTTP status or an empty body falls back to a generic error toast.
            ToastUtils.showToast("error");
            fragment.resetButton.setLoading(false);
        }
    }

    @Override
    public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
        if ((fragment.getActivity() == null) || fragment.getActivity().isFinishing() || call.isCanceled() || fragment.isDetached()) {
            return;
        }
        fragment.resetButton.setLoading(false);
        ToastUtils.showToast("error");
    }
}
