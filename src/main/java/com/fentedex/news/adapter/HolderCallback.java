/*
 * Lets a listener react to an action on a given RecyclerView holder.
 */
package com.fentedex.news.adapter;

import android.support.v7.widget.RecyclerView;

public interface HolderCallback {

    void onHolderAction(RecyclerView.ViewHolder viewHolder);
}
