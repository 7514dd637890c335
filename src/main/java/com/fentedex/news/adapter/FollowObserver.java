/*
 * Handles the result of a follow or unfollow request for a row in FollowAdapter and updates that
 * row's follow button. On a response with bizCode 10000 it flips the label's followed flag, shows
 * the new state and tells the adapter's item listener. Any other response, or an error, sets the
 * button back to the label's unchanged flag.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class FollowObserver implements Observer<BaseResponse> {
    final FollowLabelData label;

    FollowObserver(FollowAdapter.FollowViewHolder holder, FollowLabelData label) {
        this.holder = holder;
        this.label = label;
    }

    final FollowAdapter.FollowViewHolder holder;

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(BaseResponse response) {
        // Only this code counts as success; the flag is flipped locally instead of being read from
        // the response.
        if (response.bizCode == 10000) {
            label.setIsFollowed(!label.isIsFollowed());
            holder.followButton.setFollowed(label.isIsFollowed());
            if (holder.adapter.itemListener != null) {
                holder.adapter.itemListener.onFollowClick(label);
            }
        } else {
            holder.followButton.setFollowed(label.isIsFollowed());
        }
    }

    @Override
    public void onError(Throwable e) {
        holder.followButton.setFollowed(label.isIsFollowed());
    }

    @Override
    public void onComplete() {

    }
}
