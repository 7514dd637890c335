/*
 * Edits one profile text field and saves it. The extra title_property picks the title in onCreate
 * and the request in save. Property 0 goes through updateNickName, and the others go through
 * modifyUserInfo with the field name firstName, lastName or email. On a bizCode 10000 reply, the
 * cached accountInfo takes the new value for the non-nickname fields, and the trimmed value goes
 * back to the caller.
 */
package com.fentedex.news.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * Edits one profile text: extra "title_property" picks it (0 nickname, 1 first name, 2 last name,
 * 5 email) and "key_name" holds its current value. Save sends it to patron/account/info and, once
 * the server takes it, returns RESULT_OK with the new value as "save_value".
 */
public class ChangeUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private int property;
    private EditText input;
    private ProgressButton saveButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_info);
        // A missing extra gives 0, the nickname.
        property = getIntent().getIntExtra("title_property", 0);
        // Any property other than 1, 2 or 5 gets the nickname title.
        int title = property == 1 ? R.string.first_name : property == 2 ? R.string.last_name
                : property == 5 ? R.string.email : R.string.nickname;
        ((TextView) findViewById(R.id.title)).setText(title);
        input = findViewById(R.id.input);
        input.setText(getIntent().getStringExtra("key_name"));
        // Places the cursor after the prefilled text.
        input.setSelection(input.getText().length());
        findViewById(R.id.back_icon).setOnClickListener(this);
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_icon) {
            finish();
        } else if (v.getId() == R.id.save) {
            // Surrounding spaces are cut before saving: "  abc  " is sent and returned as "abc".
            save(input.getText().toString().trim());
        }
    }

    private void save(final String value) {
        // Offline, nothing is sent and the screen stays open.
        if (!NetworkStateReceiver.getInstance().connected) {
            ToastUtils.makeErrorText(this, getString(R.string.no_connectivity)).show();
            return;
        }
        ApiService service = ApiFactory.createService(ApiService.class);
        // For example, property 2 with value abc sends modifyUserInfo("lastName", "abc", null,
        // null).
        Call<BaseResponse<String>> call = property == 0 ? service.updateNickName(value)
                : service.modifyUserInfo(property == 1 ? "firstName" : property == 2 ? "lastName" : "email", value, null, null);
        // The button shows progress until one of the callbacks ends it.
        saveButton.setLoading(true);
        call.enqueue(new Callback<BaseResponse<String>>() {
            @Override
            public void onResponse(Call<BaseResponse<String>> call, Response<BaseResponse<String>> response) {
                // A reply that arrives after the screen has begun closing is ignored.
                if (isFinishing()) {
                    return;
                }
                saveButton.setLoading(false);
                BaseResponse<String> body = response.body();
                // HTTP errors and empty bodies get the generic error, while a body with another
                // bizCode shows the server's own message. In both cases the screen stays open for
                // another try.
                if (!response.isSuccessful() || body == null) {
                    ToastUtils.makeErrorText(ChangeUserInfoActivity.this, getString(R.string.error)).show();
                    return;
                }
                if (body.bizCode != 10000) {
                    ToastUtils.makeErrorText(ChangeUserInfoActivity.this, body.message).show();
                    return;
                }
                // The cached profile follows the server; the nickname is kept by the caller through
                // AccountHelper.setNickName.
                AccountHelper helper = AccountHelper.getInstance();
                if (helper.accountInfo != null) {
                    if (property == 1) {
                        helper.accountInfo.firstName = value;
                    } else if (property == 2) {
                        helper.accountInfo.lastName = value;
                    } else if (property == 5) {
                        helper.accountInfo.email = value;
                    }
                }
                // The caller receives the trimmed value under save_value.
                setResult(RESULT_OK, new Intent().putExtra("save_value", value));
                finish();
            }

            @Override
            public void onFailure(Call<BaseResponse<String>> call, Throwable t) {
                if (isFinishing()) {
                    return;
                }
                saveButton.setLoading(false);
                ToastUtils.makeErrorText(ChangeUserInfoActivity.this, getString(R.string.error)).show();
            }
        });
    }
}
