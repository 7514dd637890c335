/*
 * Compares two lists of feed items for DiffUtil. Items match when both their types and their ids
 * are equal, and only some types are compared by content. A null list counts as empty.
 */
package com.fentedex.news.adapter;

import android.support.v7.util.DiffUtil;

import com.fentedex.news.data.BaseData;

import java.util.ArrayList;
import java.util.List;

public final class DiffCallbackImpl extends DiffUtil.Callback{
    private List<BaseData> newList = new ArrayList<>();
    private List<BaseData> oldList = new ArrayList<>();

    public DiffCallbackImpl(List<BaseData> oldList, List<BaseData> newList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    public final int getOldListSize() {
        return this.oldList == null ? 0 : this.oldList.size();
    }

    public final int getNewListSize() {
        return this.newList == null ? 0 : this.newList.size();
    }

    public final boolean areItemsTheSame(int oldItemPosition,
                                         int newItemPosition) {
        BaseData oldItem = oldList.get(oldItemPosition);
        BaseData newItem = newList.get(newItemPosition);
        int oldItemType = oldItem.getType();
        if (oldItemType != newItem.getType()) {
            return false;
        }
        // Items of type -2 never match, so DiffUtil treats them as removed and inserted on every
        // diff.
        if (oldItemType == -2) {
            return false;
        }
        return oldItem.getId().equals(newItem.getId());
    }

    public final boolean areContentsTheSame(int oldItemPosition,
                                            int newItemPosition) {
        BaseData oldItem = oldList.get(oldItemPosition);
        BaseData newItem = newList.get(newItemPosition);
        // Types 0 to 3 and -10 are compared with equals. Every other matched type is reported
        // unchanged, so no change notification is sent for it.
        switch (oldItem.getType()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case -10:
                return oldItem.equals(newItem);
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
                return true;
            default:
                return true;
        }
    }
}
