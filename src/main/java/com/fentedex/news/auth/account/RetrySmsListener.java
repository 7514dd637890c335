/*
 * Positive button of VerifySmsFragment's wrong-code dialog. It opens an SMS composer addressed to
 * the arguments' 'targetNumber' with the 'message' body, starting it only if some activity can
 * handle the intent. It then sets awaitingSmsResult, so the fragment's next onResume runs a silent
 * verification.
 */
package com.fentedex.news.auth.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class RetrySmsListener implements DialogInterface.OnClickListener {
	final VerifySmsFragment fragment;

	RetrySmsListener(VerifySmsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse("smsto:" + fragment.getArguments().getString("targetNumber"));
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
		sendIntent.putExtra("sms_body", fragment.getArguments().getString("message"));
		if (sendIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
			fragment.startActivity(sendIntent);
		}
		fragment.awaitingSmsResult = true;
	}
}
