/*
 * Provides Retrofit service proxies for the tracking API. getHttpService builds one shared
 * Retrofit instance on its first call, using the base url at that moment, and each call returns a
 * new proxy from it. HttpService declares the endpoints: one POST with a JSON search body, and
 * three GETs that each take an id query parameter.
 */
package com.zalrilia.ptracking.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalrilia.ptracking.Models.GenericResponseForm;
import com.zalrilia.ptracking.Models.GetPatienRequestModel;
import com.zalrilia.ptracking.Models.SearchModel;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class HttpClient {

    /**
     * Read only when the shared client is first built, so later changes have no effect.
     */
    public static String url = "http://api.example/";

    private static Retrofit client;

    public static HttpService getHttpService()
    {
        if(client == null)
        {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()

                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS).build();

            // Only fields marked @Expose are serialized or parsed, so model fields without it are
            // silently skipped, and lenient mode accepts loosely formed JSON.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .setLenient()
                    .create();

            client = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            return client.create(HttpService.class);
        }

        return client.create(HttpService.class);
    }


    public interface HttpService {
        @POST("api/HomeInspection/GetPatients")
        Call<GetPatienRequestModel> GetPatientList(@Body SearchModel model);

        @GET("api/HomeInspection/SetAppInstallation")
        Call<GenericResponseForm> SaveRecord(@Query("id") String id);

        @GET("api/HomeInspection/NotifyDDHOOutRange")
        Call<GenericResponseForm> getNotify(@Query("id") String id);

        @GET("api/HomeInspection/NotifyDDHOEmergency")
        Call<GenericResponseForm> getHelp(@Query("id") String id);

    }


}
