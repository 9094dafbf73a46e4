package com.zalrilia.ptracking.utils;

import com.zalrilia.ptracking.Models.GenericResponseForm;
import com.zalrilia.ptracking.Models.GetPatienRequestModel;
import com.zalrilia.ptracking.Models.SearchModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The server calls the screens and the service make. A response with a body goes to onSuccess;
 * any other response goes to onFailed with its code, a call that failed with code 0 and its
 * message.
 */
public class ServerCalls {

    private static ServerCalls instance;

    public static ServerCalls getInstance() {
        if (instance == null) {
            instance = new ServerCalls();
        }
        return instance;
    }

    public interface OnSearchResult {
        void onSuccess(GetPatienRequestModel model);

        void onFailed(int code, String message);
    }

    public interface OnCrResult {
        void onSuccess(GenericResponseForm form);

        void onFailed(int code, String message);
    }

    public void GetPatientList(SearchModel model, OnSearchResult result) {
        HttpClient.getHttpService().GetPatientList(model).enqueue(new Callback<GetPatienRequestModel>() {
            @Override
            public void onResponse(Call<GetPatienRequestModel> call, Response<GetPatienRequestModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    result.onSuccess(response.body());
                } else {
                    result.onFailed(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<GetPatienRequestModel> call, Throwable t) {
                result.onFailed(0, t.getMessage());
            }
        });
    }

    public void getHelp(String id, OnCrResult result) {
        enqueue(HttpClient.getHttpService().getHelp(id), result);
    }

    public void getNotify(String id, OnCrResult result) {
        enqueue(HttpClient.getHttpService().getNotify(id), result);
    }

    private void enqueue(Call<GenericResponseForm> call, OnCrResult result) {
        call.enqueue(new Callback<GenericResponseForm>() {
            @Override
            public void onResponse(Call<GenericResponseForm> call, Response<GenericResponseForm> response) {
                if (response.isSuccessful() && response.body() != null) {
                    result.onSuccess(response.body());
                } else {
                    result.onFailed(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<GenericResponseForm> call, Throwable t) {
                result.onFailed(0, t.getMessage());
            }
        });
    }
}
