package com.netease.tech.analysis;

/**
 * The <code>R</code> contains resource identifiers
 * used to retrieve resources programmatically at app runtime.
 */
public final class R {

    public static final class string {
        public static final int app_name = 0x7f0f003c;
    }
}
