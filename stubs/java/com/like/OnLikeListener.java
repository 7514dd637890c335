package com.like;

/**
 * Stand-in for the LikeButton library's listener (com.like): told when the user likes or unlikes.
 */
public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
