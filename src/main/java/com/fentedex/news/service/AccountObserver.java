package com.fentedex.news.service;

/**
 * Watches the signed-in account; AccountHelper keeps the registered observers and walks them when
 * the profile fetched after login is stored.
 */
public interface AccountObserver {
}
