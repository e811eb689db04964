// Stand-in for Google Cloud Messaging (not rebuilt here): each registration gets a new id for the
// sender.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        // Fresh each call; GCM's is shared.
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        String regId = TextUtils.join(",", senderIds) + ":" + UUID.randomUUID();
        Log.d("PlayServices", "gcm register " + regId);
        return regId;
    }
}
