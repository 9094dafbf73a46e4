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

    /**
     * Told the answer of one call.
     */
    public interface Result<T> {
        void onSuccess(T body);

        void onFailed(int code, String message);
    }

    public interface OnSearchResult extends Result<GetPatienRequestModel> {
    }

    public interface OnCrResult extends Result<GenericResponseForm> {
    }

    public void GetPatientList(SearchModel model, OnSearchResult result) {
        enqueue(HttpClient.getHttpService().GetPatientList(model), result);
    }

    public void getHelp(String id, OnCrResult result) {
        enqueue(HttpClient.getHttpService().getHelp(id), result);
    }

    public void getNotify(String id, OnCrResult result) {
        enqueue(HttpClient.getHttpService().getNotify(id), result);
    }

    private static <T> void enqueue(Call<T> call, Result<T> result) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful() && response.body() != null) {
                    result.onSuccess(response.body());
                } else {
                    result.onFailed(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                result.onFailed(0, t.getMessage());
            }
        });
    }
}
