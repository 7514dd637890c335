/*
 * Callback that the report and action dialogs fire once an action has finished.
 */
package com.fentedex.news.detailmore;

public interface ActionCallback {

    /**
     * 执行某动作时的回调
     */
    void onDone();

}
