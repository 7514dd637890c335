/*
 * Shows the change_region layout and adds no behaviour of its own beyond what BaseActivity
 * provides.
 */
package com.fentedex.news.auth.account;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fentedex.news.base.BaseActivity;
import com.transsnet.news.more.R;

public class ChangeRegionActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_region);
    }
}
