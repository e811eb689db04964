// Stand-in for Google+ sign-in's account calls (sign-in is not rebuilt here).
package com.google.android.gms.plus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class Plus {
    public static final Api API = new Api();

    public static final class AccountApi {
        private static final String TAG = "PlayServices";

        public static String getAccountName(GoogleApiClient client) {
            return client.getAccount().name;
        }

        /**
         * This only writes to the log, whereas Play services clear the chosen account so that the
         * next connect asks again.
         */
        public static void clearDefaultAccount(GoogleApiClient client) {
            Log.d(TAG, "clearDefaultAccount " + client.getAccount().name);
        }

        // Revokes the app's access; the status reaches the callback on the main thread.
        public static PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            // The client is not disconnected here, and the status is always SUCCESS.
            Log.d(TAG, "revokeAccessAndDisconnect " + client.getAccount().name);
            return new PendingResult<Status>() {
                @Override
                public void setResultCallback(final ResultCallback<Status> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new Status(ConnectionResult.SUCCESS));
                        }
                    });
                }
            };
        }
    }
}
