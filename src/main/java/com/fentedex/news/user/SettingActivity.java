/*
 * Settings screen that shows and toggles reader mode and notifications, shows the cache size, and
 * clears caches. It also switches between logged-in rows (change password, log out) and a login
 * prompt. onCreate only finds views and wires clicks. onResume re-reads every setting, the cache
 * size and the current account, so changes made on other screens appear when the user returns.
 * Toggles flip the stored value first and then redraw from storage, and login results arrive
 * through handleAccount, which this activity implements as an AccountHandler.
 */
package com.fentedex.news.user;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.abtest.ReaderModeConfig;
import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.auth.AuthActivity;
import com.fentedex.news.auth.account.ChangeRegionActivity;
import com.fentedex.news.base.BaseActivity;
import com.fentedex.news.service.AccountHandler;
import com.fentedex.news.storage.FeatureSwitch;
import com.fentedex.news.userdata.FollowCache;
import com.fentedex.news.util.CacheUtils;
import com.fentedex.news.widget.ToastUtils;
import com.bumptech.glide.Glide;
import com.news.player.controller.VideoPlayerManager;
import com.transsnet.news.more.R;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener, AccountHandler {

    private Switch readerSwitch;
    private Switch notificationSwitch;
    private TextView versionTv;
    private TextView cacheSize;
    private TextView readerHint;
    private TextView notificationHint;
    private FrameLayout changePwdItem;
    private FrameLayout logOutItem;
    private LinearLayout noLoginContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        readerSwitch = findViewById(R.id.reader_switch_img);
        readerHint = findViewById(R.id.reader_hint);
        notificationSwitch = findViewById(R.id.notification_switch_img);
        notificationHint = findViewById(R.id.notification_hint);
        noLoginContainer = findViewById(R.id.no_login_container);
        cacheSize = findViewById(R.id.cache_size);
        changePwdItem = findViewById(R.id.change_pwd_item);
        logOutItem = findViewById(R.id.log_out_item);

        findViewById(R.id.back_icon).setOnClickListener(this);
        findViewById(R.id.notification_switch).setOnClickListener(this);
        findViewById(R.id.reader_switch).setOnClickListener(this);
        findViewById(R.id.cache_item).setOnClickListener(this);
        findViewById(R.id.log_out_item).setOnClickListener(this);
        changePwdItem.setOnClickListener(this);
        findViewById(R.id.regiter_or_login).setOnClickListener(this);

        versionTv = findViewById(R.id.version_tv);
        versionTv.setText(AppInfo.getVersionName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateReaderSwitch();
        updateNotificationSwitch();
        updateCacheSize();
        // Re-reading the account on every resume also picks up logins or logouts finished on other
        // screens, not only those reported through handleAccount.
        updateLoginState(AccountHelper.getInstance().getAccount());
    }

    /**
     * A null account means logged out, and only the login prompt is shown. With an account, log
     * out is always shown. Change password is hidden when the account has a third-party provider
     * and shown otherwise.
     */
    private void updateLoginState(Account account) {
        if (account != null) {
            noLoginContainer.setVisibility(View.GONE);
            logOutItem.setVisibility(View.VISIBLE);
            if (AccountHelper.getInstance().thirdPartyInfo.hasProvider()) {
                changePwdItem.setVisibility(View.GONE);
            } else {
                changePwdItem.setVisibility(View.VISIBLE);
            }

        } else {
            changePwdItem.setVisibility(View.GONE);
            logOutItem.setVisibility(View.GONE);
            noLoginContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateCacheSize() {
        // Only the exact string "0K" hides the label; any other value is shown as returned.
        String size = CacheUtils.getTotalCacheSize(App.instance);
        if (!size.equals("0K")) {
            cacheSize.setVisibility(View.VISIBLE);
            cacheSize.setText(size);
        } else {
            cacheSize.setVisibility(View.GONE);
        }
    }


    /**
     * The switch being checked and the hint being hidden go together; when reader mode is off, the
     * hint row is shown.
     */
    private void updateReaderSwitch() {
        if (ReaderModeConfig.isReaderMode()) {
            readerSwitch.setChecked(true);
            readerHint.setVisibility(View.GONE);
        } else {
            readerSwitch.setChecked(false);
            readerHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as the reader switch, driven by FeatureSwitch.isNotificationOn.
     */
    private void updateNotificationSwitch() {
        //消息推送
        if (FeatureSwitch.isNotificationOn()) {
            notificationSwitch.setChecked(true);
            notificationHint.setVisibility(View.GONE);
        } else {
            notificationSwitch.setChecked(false);
            notificationHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                onBackPressed();
                break;
            case R.id.regiter_or_login:
                // Passes the activity as both the context and the AccountHandler, so the login
                // outcome arrives in handleAccount and updates the rows.
                AccountHelper.getInstance().login(this,this);
                break;
            case R.id.notification_switch_img:
            case R.id.notification_switch: {
                // Reads the current value, writes its inverse under "notification_on", then
                // redraws from FeatureSwitch. The switch therefore shows what is read back, not
                // the locally computed value.
                boolean notificationOn = FeatureSwitch.isNotificationOn();
                App.preferenceStore.setBoolean("notification_on", !notificationOn);
                updateNotificationSwitch();
            }
            break;
            case R.id.reader_switch_img:
            case R.id.reader_switch: {
                // Flips the stored mode, then redraws from ReaderModeConfig.
                ReaderModeConfig.setReaderMode(!ReaderModeConfig.isReaderMode());
                updateReaderSwitch();
            }
            break;
            case R.id.cache_item: {
                ClearCacheDialog dialog = new ClearCacheDialog(this, new ClearCacheDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Context app = App.instance;
                        // Measured before deleting, so the toast appears only when there was
                        // something to clear. Measuring afterwards would give the emptied size.
                        boolean show = !CacheUtils.getTotalCacheSize(app).equals("0K");
                        CacheUtils.deleteRecursively(app.getCacheDir());
                        // The external cache is deleted only when external storage is mounted;
                        // otherwise that path is not touched.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            CacheUtils.deleteRecursively(app.getExternalCacheDir());
                        }
                        // The video player's current data source path is deleted too, when it has
                        // one.
                        String cachePath = VideoPlayerManager.getInstance().getDataSource();
                        if (cachePath != null) {
                            CacheUtils.deleteRecursively(new File(cachePath));
                        }
                        // Also clears Glide's in-memory image cache.
                        Glide.get(app).clearMemory();
                        if (show) {
                            ToastUtils.makeText(SettingActivity.this, getString(R.string.cache_cleared)).show();
                        }
                        // Redraws the size label, which hides it once the total reads "0K".
                        updateCacheSize();
                    }
                });
                dialog.show();
            }
            break;
            case R.id.change_pwd_item:
                startActivity(new Intent(this, AuthActivity.class).putExtra("KEY_IS_CHANGE_PASSWORD", true));
                break;
            case R.id.log_out_item:
            case R.id.log_out: {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.log_out_hint)
                        .setPositiveButton(R.string.log_out, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logs out, reloads follows for the device instead of the account,
                                // and closes settings.
                                AccountHelper.getInstance().logout();
                                FollowCache.loadDeviceFollows();
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                // Taps outside do not dismiss the dialog, so only its two buttons close the
                // confirmation.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            break;
            case R.id.change_region:
                startActivity(new Intent(this, ChangeRegionActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public final void handleAccount(Account account) {
        this.updateLoginState(account);
    }
}
