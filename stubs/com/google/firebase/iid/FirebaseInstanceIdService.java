// Stand-in for Firebase instance id: a plain Service (tokens come to FirebaseMessagingService.onNewToken).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
