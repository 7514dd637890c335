/*
 * Handles a tap on a card's follow button by sending a follow or unfollow request for that one
 * label, chosen by its current followed flag. The request goes through a transformer named for
 * moving work from the I/O scheduler to the main thread. The observer shows a loading state on
 * subscribe. On a bizCode of 10000 it flips and shows the flag and then notifies the adapter's
 * followListener. Otherwise it sets the button back to the unchanged flag.
 */
package com.fentedex.news.adapter;

import android.view.View;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.IoSchedulerTransformer;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

final class FollowToggleClickListener implements View.OnClickListener {
    private final FollowCardAdapter.CardViewHolder holder;
    private final FollowLabelData label;

    FollowToggleClickListener(FollowCardAdapter.CardViewHolder holder, FollowLabelData label) {
        this.holder = holder;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        Set<String> ids = Collections.singleton(label.getId());
        // The API takes a JSON array of ids; a one-element set serialises to a one-item array, for
        // example ["42"] for the id 42.
        String list_id = new Gson().toJson(ids);
        Observable<BaseResponse> observable;
        // The flag is read at click time, so a followed label is unfollowed and an unfollowed one
        // is followed; the flag itself changes only after a successful response.
        if (label.isIsFollowed()) {
            observable = ApiFactory.createService(ApiService.class).unFollow(list_id);
        } else {
            observable = ApiFactory.createService(ApiService.class).follow(list_id);
        }
        observable.compose(IoSchedulerTransformer.ioToMainThreadScheduler()).subscribe(new Observer<BaseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                holder.followButton.showLoading();
            }

            @Override
            public void onNext(BaseResponse response) {
                if (response.bizCode == 10000) {
                    label.setIsFollowed(!label.isIsFollowed());
                    holder.followButton.setFollowed(label.isIsFollowed());
                    if (holder.adapter.followListener != null) {
                        holder.adapter.followListener.onFollowChanged(label);
                    }
                } else {
                    // On a rejected request the label keeps its flag and the button is set back to
                    // it.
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
        });
    }
}
