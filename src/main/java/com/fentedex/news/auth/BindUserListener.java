/*
 * When Firebase returns the instance-id result, sends its token with the device id to bindUser and
 * gives the reply to BindUserCallback. AccountHelper.saveAccount registers it; unlike
 * bindPushToken it has no in-flight guard.
 */
package com.fentedex.news.auth;

import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.storage.DeviceIdProvider;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

import okhttp3.ResponseBody;

import retrofit2.Call;

final class BindUserListener implements OnSuccessListener<InstanceIdResult> {
    final AccountHelper accountHelper;

    BindUserListener(AccountHelper helper) {
        accountHelper = helper;
    }

    @Override
    public final void onSuccess(InstanceIdResult result) {
        String pushToken = result.getToken();
        ApiService apiService = ApiFactory.createService(ApiService.class);
        Call<ResponseBody> bindCall = apiService.bindUser(DeviceIdProvider.getDeviceId(), pushToken);
        bindCall.enqueue(new BindUserCallback(this));
    }
}
