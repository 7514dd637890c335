/*
 * Sends free-text reports to the server through one shared instance. The ApiService is built once
 * in the private constructor. getInstance creates the instance on first use and repeats the null
 * check while holding the class lock, so two threads that both saw null do not each create one.
 */
package com.fentedex.news.detailmore;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportManager {

    public interface ReportCallback { }
    private ApiService apiService;
    private static ReportManager instance;

    private ReportManager() {
        apiService = ApiFactory.createService(ApiService.class);
    }

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    public final void submitOtherReport(String   other, final ReportCallback callback) {
        // enqueue runs the call asynchronously, so this method returns at once and results arrive
        // in the callbacks below.
        apiService.addOtherReport(other).enqueue(new Callback<BaseResponse>() {
            @Override
            public final void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // A cancelled call is dropped before its response is read.
                if (call.isCanceled()) {
                    return;
                }

                if (response.isSuccessful()) {
                    BaseResponse bizResponse = response.body();
                    if (bizResponse != null && bizResponse.bizCode == 10000) {
                        return;
                    }
                }
            }

            @Override
            public final void onFailure(Call<BaseResponse> call, Throwable t) {
            }
        });
    }

}
