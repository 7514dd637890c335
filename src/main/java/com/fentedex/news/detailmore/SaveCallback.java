/*
 * Applies the result of a saved-state toggle to the MoreDialogFragment that requested it. On
 * success it flips the fragment's saved flag, mirrors the change into FavoriteManager and updates
 * the checkbox and hint. It then shows either a toast or, on the first save, FirstSaveActivity,
 * and finishes the host after 600 ms. On error it shows a failure toast and finishes at once.
 */
package com.fentedex.news.detailmore;

import android.content.Intent;

import com.fentedex.news.App;
import com.fentedex.news.saved.LoadCallback;
import com.fentedex.news.userdata.FavoriteManager;
import com.fentedex.news.widget.CustomToast;
import com.transsnet.news.more.R;

final class SaveCallback implements LoadCallback {
    final MoreDialogFragment fragment;

    SaveCallback(MoreDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess() {
        // The request asked for the opposite of saved, so success flips it: false becomes true and
        // the item is added, and true becomes false and the item is removed.
        fragment.saved = !fragment.saved;
        if (fragment.saved) {
            FavoriteManager.getInstance().addFavorite(String.valueOf(fragment.contentType), fragment.contentId);
        } else {
            FavoriteManager.getInstance().removeFavorite(String.valueOf(fragment.contentType), fragment.contentId);
        }
        fragment.savedCheckBox.setChecked(fragment.saved);
        if (fragment.saved) {
            fragment.savedHint.setText(fragment.saveLaterLayout.getResources().getString(R.string.remove_from_saved));
            fragment.toastMessage = fragment.saveLaterLayout.getResources().getString(R.string.saved);
        } else {
            fragment.savedHint.setText(fragment.saveLaterLayout.getResources().getString(R.string.save_for_later));
            fragment.toastMessage = fragment.saveLaterLayout.getResources().getString(R.string.removed);
        }
        // The firstSaved preference defaults to true, so the first successful save shows
        // FirstSaveActivity instead of the toast. The flag is cleared even when no activity was
        // there to start it.
        if (App.preferenceStore.getBoolean("firstSaved", true) && fragment.saved) {
            if (fragment.getActivity() != null) {
                Intent firstSaveIntent = new Intent(fragment.getActivity(), FirstSaveActivity.class);
                fragment.startActivity(firstSaveIntent);
                fragment.getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
            }
            App.preferenceStore.setBoolean("firstSaved", false);
        } else {
            if (fragment.getActivity() != null) {
                CustomToast.makeTip(fragment.getActivity(), fragment.toastMessage).show();
            }
        }

        // Finishing waits 600 ms, so the updated checkbox and hint stay on screen that long before
        // the host closes.
        fragment.saveLaterLayout.postDelayed(new DismissRunnable(this), 600);
    }

    @Override
    public final void onError() {
        if (fragment.getActivity() != null) {
            CustomToast.makeText(fragment.getActivity(), fragment.getString(R.string.failed)).show();
        }

        fragment.closeHost();
    }

    @Override
    public final void onLoaded(Object content) {
        // no-op
    }
}
