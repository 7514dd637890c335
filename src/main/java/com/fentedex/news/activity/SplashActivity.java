package com.fentedex.news.activity;

import com.fentedex.news.base.BaseActivity;

/**
 * The launcher. Only its name is used by the account screens (AuthActivity restarts the app here
 * when it is opened before the app is set up); the start flow itself is the start part's.
 */
public class SplashActivity extends BaseActivity {
}
