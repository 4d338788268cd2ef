/*
 * Builds a Retrofit 1 client for one VK photo upload address. The constructor sets up OkHttp with
 * 45-second connect and read timeouts, makes the upload address the endpoint, and creates the
 * VKUploadService proxy that getService returns. A caller posts the photo file through it and gets
 * the parsed VKPhotoResult in the callback.
 */
package com.garbevan.wordbyword;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public class VKRestService {

    /** The upload address is the whole endpoint: the photo is posted to it as the multipart part "photo". */
    public interface VKUploadService {
        @Multipart
        @POST("/")
        void UploadFile(@Part("photo") TypedFile photo, Callback<VKPhotoResult> callback);
    }

    private VKUploadService apiService;

    public VKRestService(String uploadUrl) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // 45-second timeouts leave time for a slow photo upload before the callback reports an
        // error.
        okHttpClient.setReadTimeout(45, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(45, TimeUnit.SECONDS);

        // The whole upload address is the endpoint, so the "/" of the POST adds no path of its
        // own.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(uploadUrl).setClient(new OkClient(okHttpClient)).build();
        apiService = restAdapter.create(VKUploadService.class);
    }

    public VKUploadService getService() {
        return apiService;
    }
}
