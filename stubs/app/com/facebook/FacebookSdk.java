// Stand-in for the Facebook SDK (not rebuilt here): it writes what it is told to the log.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    static final String TAG = "FacebookSdk";

    public static void sdkInitialize(Context context) {
        Log.d(TAG, "sdkInitialize " + context);
    }
}
