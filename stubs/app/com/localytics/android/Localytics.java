// Stand-in for the Localytics SDK (not served by any registry here): each call writes what it was
// told to the log under the tag "Localytics".
package com.localytics.android;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.Map;

/**
 * Nothing is stored or sent: no session is tracked, upload transmits nothing, and no push or
 * in-app message is ever shown, unlike the Localytics SDK.
 */
public final class Localytics {
    private static final String TAG = "Localytics";

    private static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void setLoggingEnabled(boolean enabled) { log("setLoggingEnabled " + enabled); }
    public static void integrate(Context context) { log("integrate " + context); }
    public static void setSessionTimeoutInterval(long seconds) { log("setSessionTimeoutInterval " + seconds); }
    public static void setPushDisabled(boolean disabled) { log("setPushDisabled " + disabled); }
    public static void registerPush(String senderId) { log("registerPush " + senderId); }
    public static void openSession() { log("openSession"); }
    public static void closeSession() { log("closeSession"); }
    public static void upload() { log("upload"); }
    public static void tagEvent(String event) { log("tagEvent " + event); }
    public static void tagEvent(String event, Map<String, String> attributes) { log("tagEvent " + event + " " + attributes); }
    public static void tagEvent(String event, Map<String, String> attributes, long customerValueIncrease) {
        log("tagEvent " + event + " " + attributes + " " + customerValueIncrease);
    }
    public static void tagScreen(String screen) { log("tagScreen " + screen); }
    public static void setCustomerId(String customerId) { log("setCustomerId " + customerId); }
    public static void setIdentifier(String key, String value) { log("setIdentifier " + key + "=" + value); }
    public static void setInAppMessageDisplayActivity(FragmentActivity activity) { log("setInAppMessageDisplayActivity " + activity); }
    public static void clearInAppMessageDisplayActivity() { log("clearInAppMessageDisplayActivity"); }
    public static void dismissCurrentInAppMessage() { log("dismissCurrentInAppMessage"); }
    public static void handleTestMode(Intent intent) { log("handleTestMode " + intent); }
}
