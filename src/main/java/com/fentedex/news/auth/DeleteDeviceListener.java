/*
 * When Firebase supplies the instance-id token, sends a deleteByDevice request with the device id
 * and that token. The reply goes to whatever Retrofit callback was passed in at construction.
 */
package com.fentedex.news.auth;

import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.storage.DeviceIdProvider;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

public final class DeleteDeviceListener implements OnSuccessListener<InstanceIdResult> {
    final AccountHelper accountHelper;
    final Callback callback;

    public DeleteDeviceListener(AccountHelper accountHelper, Callback callback) {
        this.accountHelper = accountHelper;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(InstanceIdResult result) {
        String instanceId = result.getToken();
        ApiService apiService  = ApiFactory.createService(ApiService.class);
        Call<ResponseBody> bindCall = apiService.deleteByDevice(DeviceIdProvider.getDeviceId(), instanceId);
        // The caller's callback receives the response or failure unchanged.
        bindCall.enqueue(callback);
    }

}
