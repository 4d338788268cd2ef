/*
 * Declares the Retrofit endpoints the app posts to: sending a message, saving progress and
 * restoring it. Each method posts its request object as the body and returns void, so its typed
 * result arrives later through the given Callback.
 */
package com.garbevan.wordbyword;

import com.garbevan.wordbyword.dbClasses.RestoreProgressInfo;
import com.garbevan.wordbyword.dbClasses.RestoreProgressResult;
import com.garbevan.wordbyword.dbClasses.SaveProgressInfo;
import com.garbevan.wordbyword.dbClasses.SaveProgressResult;
import com.garbevan.wordbyword.dbClasses.SimpleResult;
import com.garbevan.wordbyword.dbClasses.WriteToUsInfo;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface AppsService {
    @POST("/writetous/")
    void WriteToUs(@Body WriteToUsInfo auth, Callback<SimpleResult> callback);

    @POST("/saveprogress/")
    void SaveProgress(@Body SaveProgressInfo auth, Callback<SaveProgressResult> callback);

    @POST("/restoreprogress/")
    void RestoreProgress(@Body RestoreProgressInfo auth, Callback<RestoreProgressResult> callback);
}
