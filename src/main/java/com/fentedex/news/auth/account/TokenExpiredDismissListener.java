/*
 * Goes back in the hosting activity when ResetPasswordCallback's token-expired dialog is
 * dismissed, reaching the activity through the callback's fragment.
 */
package com.fentedex.news.auth.account;

import android.content.DialogInterface;

final class TokenExpiredDismissListener implements DialogInterface.OnDismissListener {
	final ResetPasswordCallback callback;

	TokenExpiredDismissListener(ResetPasswordCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		callback.fragment.getActivity().onBackPressed();
	}
}
