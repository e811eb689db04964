package com.veldavik.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Util {

    // This returns the meta-data bundle of the application in the manifest, or null if it can't be read.
    public static Bundle getApplicationBundle(Context context) {
        try {
            // Null also comes back when the manifest declares no meta-data.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is logged and null is returned, not thrown.
            Analytics.LogE("Failed to read the application meta-data", e);
        }
        return null;
    }
}
