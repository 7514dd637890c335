/*
 * Delays a subclass's loadData until the fragment both has a view and is visible to the user,
 * running it at most once per created view. onCreateView marks a load as pending and runs it right
 * away when the fragment is already visible; otherwise setUserVisibleHint(true) runs it later.
 */
package com.fentedex.news.follow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.util.ThreadUtils;

public abstract class LazyLoadFragment extends BaseFragment {

    /**
     * Set for each new view; cleared once a load has been scheduled, so showing the fragment again
     * does not reload.
     */
    private boolean pendingLoad = false;

    public abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container);

    public abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater,container);
        pendingLoad = true;
        // The load is posted to the view's queue, so it runs after onCreateView has returned the
        // view and the subclass's fields are in place.
        if (getUserVisibleHint()) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    LazyLoadFragment.this.loadData();
                }
            });
            pendingLoad = false;
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility hint that arrives before onCreateView finds pendingLoad false and does
        // nothing; the load then happens in onCreateView instead.
        if (isVisibleToUser && pendingLoad) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LazyLoadFragment.this.loadData();
                }
            });
            pendingLoad = false;
        }
    }
}
