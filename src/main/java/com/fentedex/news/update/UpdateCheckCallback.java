package com.fentedex.news.update;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.VersionData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The answer to the update check (common/config/versionInfo/android): hands the offered version
 * to its DownloadTask, or null when the check failed.
 */
public final class UpdateCheckCallback implements Callback<BaseResponse<VersionData>> {

    private final DownloadTask task;

    public UpdateCheckCallback(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Call<BaseResponse<VersionData>> call, Response<BaseResponse<VersionData>> response) {
        BaseResponse<VersionData> body = response.body();
        task.onVersion(response.isSuccessful() && body != null && body.bizCode == 10000 ? body.data : null);
    }

    @Override
    public void onFailure(Call<BaseResponse<VersionData>> call, Throwable t) {
        task.onVersion(null);
    }
}
