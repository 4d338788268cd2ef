/*
 * Builds a Retrofit client for AppsService against Constant.ServerLink, using OkHttp with
 * 45-second read and connect timeouts and full request logging; getService returns the generated
 * implementation. Each new RestService builds its own HTTP client.
 */
package com.garbevan.wordbyword;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestService {

    private AppsService apiService;

    private RestAdapter restAdapter;
    public RestService() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(45, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(45, TimeUnit.SECONDS);

        restAdapter = new RestAdapter.Builder().setEndpoint(Constant.ServerLink).setClient(new OkClient(okHttpClient)).setLogLevel(RestAdapter.LogLevel.FULL).build();
        apiService = restAdapter.create(AppsService.class);
    }

    public AppsService getService() {
        return apiService;
    }
}
