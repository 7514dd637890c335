package com.fentedex.news.saved;

public interface LoadCallback<T> {
    /**
     * Called when the data is loaded successfully
     */
    void onLoaded(T list);

    /**
     * Called when the request fails
     */
    void onError();

    /**
     * Called when the request succeeds without returning data
     */
    void onSuccess();
}
