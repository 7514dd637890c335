/*
 * Lets the user choose a preset avatar in a four-column grid and save it. The adapter's selection
 * starts at the incoming avatar, so save calls the server only when a different, non-empty avatar
 * is chosen. A reply is dropped if the screen is already closing. A successful save updates
 * AccountHelper's avatar fields and its stored lastAvatarUrl before returning RESULT_OK.
 */
package com.fentedex.news.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.BaseActivity;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.NetworkStateReceiver;
import com.fentedex.news.widget.ProgressButton;
import com.fentedex.news.widget.ToastUtils;
import com.transsnet.news.more.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks the profile picture from the preset avatars the backend serves (R.array.preset_avatars,
 * paths on the API host), starting at extra "prev_avatar". Save sends the choice to
 * patron/account/info/avatar, stores it in AccountHelper and returns RESULT_OK.
 */
public class ChangeAvatarActivity extends BaseActivity implements View.OnClickListener {
    private AvatarAdapter adapter;
    private ProgressButton saveButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_avatar);
        adapter = new AvatarAdapter(this);
        for (String path : getResources().getStringArray(R.array.preset_avatars)) {
            adapter.avatars.add("https://" + ApiFactory.host + "/" + path);
        }
        adapter.selectedAvatar = getIntent().getStringExtra("prev_avatar");
        RecyclerView list = findViewById(R.id.avatar_list);
        list.setLayoutManager(new GridLayoutManager(this, 4));
        list.setAdapter(adapter);
        findViewById(R.id.back_icon).setOnClickListener(this);
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_icon) {
            finish();
        } else if (v.getId() == R.id.save) {
            save(adapter.selectedAvatar);
        }
    }

    private void save(final String avatar) {
        // If nothing is chosen, or the old avatar is chosen again, the screen closes without a
        // request and without setting a result, so the caller sees RESULT_CANCELED.
        if (TextUtils.isEmpty(avatar) || avatar.equals(getIntent().getStringExtra("prev_avatar"))) {
            finish();
            return;
        }
        // Offline, the screen stays open with an error toast, and the button remains usable.
        if (!NetworkStateReceiver.getInstance().connected) {
            ToastUtils.makeErrorText(this, getString(R.string.no_connectivity)).show();
            return;
        }
        // The button shows progress until the reply arrives; both callbacks turn it off unless the
        // screen is closing.
        saveButton.setLoading(true);
        ApiFactory.createService(ApiService.class).modifyUserAvatar(avatar).enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                // The reply may arrive after the user has left; in that case the finishing screen
                // is not touched.
                if (isFinishing()) {
                    return;
                }
                saveButton.setLoading(false);
                BaseResponse<String> body = response.body();
                if (!response.isSuccessful() || body == null || body.bizCode != 10000) {
                    ToastUtils.makeErrorText(ChangeAvatarActivity.this,
                            body != null && body.bizCode != 10000 ? body.message : getString(R.string.error)).show();
                    return;
                }
                AccountHelper helper = AccountHelper.getInstance();
                helper.avatarUrl = avatar;
                // accountInfo may not be loaded yet; avatarUrl and the stored lastAvatarUrl are
                // set either way.
                if (helper.accountInfo != null) {
                    helper.accountInfo.avatar = avatar;
                }
                helper.preferences.edit().putString("lastAvatarUrl", avatar).apply();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                if (isFinishing()) {
                    return;
                }
                saveButton.setLoading(false);
                ToastUtils.makeErrorText(ChangeAvatarActivity.this, getString(R.string.error)).show();
            }
        });
    }
}
