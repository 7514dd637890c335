package com.fentedex.news.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's plain screens: an AppCompat activity, so every screen has the support
 * fragment manager and the app theme's action bar handling.
 */
public class BaseActivity extends AppCompatActivity {
}
