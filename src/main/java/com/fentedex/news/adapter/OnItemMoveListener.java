/*
 * Receives the adapter positions before and after a drag step; for example, 2 and 1 when a row is
 * dragged up one place.
 */
package com.fentedex.news.adapter;

public interface OnItemMoveListener {
    void onItemMoved(int oldPosition, int newPosition);
}
