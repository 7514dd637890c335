/*
 * Callback that receives one result of type T; the local video source implements it.
 */
package com.fentedex.news.videolist.repository;

public interface ResultCallback<T> {

    void onResult(T data);

}
