/*
 * One-method callback interface whose implementers receive a no-argument completion notification.
 */
package com.fentedex.news.permission;

public interface PermissionCallback {
    void onComplete();
}
