// Stand-in for the Facebook SDK's app events logger: it writes activations to the log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    static final String TAG = "FacebookSdk";

    public static void activateApp(Context context) {
        Log.d(TAG, "activateApp " + context);
    }

    public static void deactivateApp(Context context) {
        Log.d(TAG, "deactivateApp " + context);
    }
}
