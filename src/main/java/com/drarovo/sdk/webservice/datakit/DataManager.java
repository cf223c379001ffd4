/*
 * Builds one OkHttp client with 60-second connect, read and write timeouts, and one Retrofit
 * ApiService on it. The instance is created on the first getInstance call and shared by every
 * later call.
 */
package com.drarovo.sdk.webservice.datakit;

import android.content.Context;

import com.drarovo.sdk.constants.Constants;
import com.drarovo.sdk.webservice.datakit.rest.ApiService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Holds the one Retrofit client of the app.
 */
public class DataManager {

    private static DataManager instance;

    private final ApiService apiService;

    private DataManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // No converter factory is added, so the service can only take RequestBody and return
        // ResponseBody, and JSON must be turned into and out of strings around each call.
        apiService = new Retrofit.Builder().baseUrl(Constants.BASE_URL).client(client).build().create(ApiService.class);
    }

    /**
     * Being synchronized, concurrent first calls still build only one instance.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
