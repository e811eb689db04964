/*
 * Forwards app lifecycle callbacks, custom events, identifiers and timed events to Adjust and
 * Localytics through static methods, switching each service on or off by a bitmask that is kept in
 * shared preferences. onAppCreate has to run first: it sets s_appContext, which the preference,
 * file and deletion helpers all use, reads the manifest metadata and starts each enabled service.
 * onResume reloads the event filter, identifiers and timed-event names from private files written
 * by the setters, then resumes the services, and onPause undoes that. Each timed event is stored
 * in its own file, and the set of their names is stored in one more file. setConfig compares the
 * old and new bits to send sdk_disabled or sdk_enabled and to start services that were just
 * switched on.
 */
package com.veldavik.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.localytics.android.Localytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Analytics {

    public static final String TAG = "AnalyticsNative";

    // <--- for QC
    private static boolean isQC = false;
    /**
     * Gates LogD and Localytics logging, and onAppCreate sets it from SAEnvironment; the isDebug
     * parameter of validateSetting hides this field inside that method.
     */
    private static boolean isDebug = true;
    private static boolean bLogLocalytics = true;

    // Preferences
    private static Context s_appContext;
    private static Context s_activityContext;
    private static String s_gcmTempProjectID;
    private static String s_appToken = "";
    /**
     * Event token used for every AdjustEvent built for ordinary events and for the enable and
     * disable events; it is replaced by SADefaultTracker when the manifest has it.
     */
    private static String s_defaultTracker = "";
    private static String s_localyticsAppKey = "";
    private static LogLevel s_logLevel = LogLevel.DEBUG;
    private static String s_environment = AdjustConfig.ENVIRONMENT_SANDBOX;
    private static String s_pushId = "";
    private static boolean s_pushEnable = false;
    /**
     * Bit 1 enables Adjust and bit 2 enables Localytics, so the default 3 runs both until
     * onAppCreate loads a stored value.
     */
    private static int s_iCfg = 3;

    /**
     * Built once by onAppCreate, mapping "postBack1".."postBackN" to the event tokens in
     * SAPBEvent1..N; trackEvent looks up "postBack" plus the value of a postBack parameter.
     */
    private static Map<String, String> postBackMap;

    // state for TimedEvent support
    private static Set<String> s_timedEvent = new HashSet<String>();

    /**
     * Replaced in onResume by the copy read from FILE_EVENTFILTER, and saved again whenever
     * setFilter changes it.
     */
    private static EventFilter s_eventFilter = new EventFilter();

    // Identifiers
    private static Map<String, String> s_identifiers = new HashMap<String, String>();

    // Irregular cases
    public static String playAdId;
    public static String androidId;
    public static String attributionFromSoftLaunch;

    /**
     * Logs whatever isQC and isDebug are, unlike LogD and LogQC.
     */
    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    /**
     * Logs only outside QC mode and only while isDebug holds, so a production environment in the
     * manifest silences it.
     */
    protected static void LogD(String msg) {
        if ((isQC == false) && (isDebug == true)) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Used by trackEvent to log each event that passes the filter, with its parameters, only in QC
     * mode.
     */
    protected static void LogQC(String msg) {
        if (isQC == true) {
            Log.d(TAG, msg);
        }
    }
    // --->

    private static boolean doesUseAdjust() {
        // For example s_iCfg 2 gives 2 & 1 = 0, so Adjust is off while Localytics stays on.
        return (s_iCfg & Constants.ACTIVATE_BIT_FOR_ADJUST) > 0;
    }

    private static boolean doesUseLocalytics() {
        return (s_iCfg & Constants.ACTIVATE_BIT_FOR_LOCALYTICS) > 0;
    }

    /**
     * Tests a saved earlier value rather than s_iCfg, so setConfig can tell which services changed
     * state.
     */
    private static boolean didUseAdjust(int iVal) {
        return (iVal & Constants.ACTIVATE_BIT_FOR_ADJUST) > 0;
    }

    private static boolean didUseLocalytics(int iVal) {
        return (iVal & Constants.ACTIVATE_BIT_FOR_LOCALYTICS) > 0;
    }

    // Game developer can set the activation of Adjust and Localytics by a call to this interface.
    //  - iCfg: to set one of flag value between 0~3.
    //    Setting 0 will lead to suppressing all the services from AnalyticsNative API.
    //    This config is stored to shared preference and reloaded on app creation.
    //  - activityContext: the current context, kept for the onResume calls below.
    public static void setConfig(int iCfg, Context activityContext) {
        LogD("setConfig invoked! iCfg=" + Integer.toString(iCfg) + " " + activityContext);

        int iCfg_old = s_iCfg;
        s_iCfg = iCfg;

        // The context passed in replaces the kept one, so onResume below acts on the current
        // activity.
        if (activityContext != null)
            s_activityContext =  activityContext;

        // Needs s_appContext from onAppCreate; the preference is read back on the next app start.
        SharedPreferences preferences = s_appContext.getSharedPreferences(Constants.CONFIG_FILENAME, Context.MODE_PRIVATE);
        // commit writes the value before returning, so a process that is killed straight after
        // still keeps the new setting.
        preferences.edit().putInt(Constants.CONFIG_ACTIVATE_KEY, s_iCfg).commit();

        // send the last events if needed
        if (didUseAdjust(iCfg_old) && !doesUseAdjust()) {
            // send the last 'sdk_disabled'
            AdjustEvent event = new AdjustEvent(s_defaultTracker);
            // Reached only when the Adjust bit goes from set to clear; for example old 3 and new 2
            // sends this, while old 2 and new 2 sends nothing.
            event.addCallbackParameter("event", Constants.TRACK_DISABLE);
            Adjust.trackEvent(event);
        }

        if (didUseLocalytics(iCfg_old) && !doesUseLocalytics()) {
            // send the last 'sdk_disabled' and suppress push notifications
            Localytics.tagEvent(Constants.TRACK_DISABLE);
            // Push stays off until onAppCreate runs again with Localytics enabled, which sets it
            // from SAPushEnable.
            Localytics.setPushDisabled(true);
        }

        // Keeps onResume to one call when both bits turn on together: for old 0 and new 3 the
        // Localytics branch resumes and the Adjust branch skips it.
        boolean bResume = false;

        if (!didUseLocalytics(iCfg_old) && doesUseLocalytics()){
            // Because s_appContext is already set, onAppCreate keeps the new s_iCfg instead of
            // reloading the preference, and it also calls Adjust.onCreate when the Adjust bit is
            // set.
            onAppCreate(s_appContext);
            registerPush();
            if (bResume == false) {
                onResume(s_activityContext);
                bResume = true;
            }
            Localytics.tagEvent(Constants.TRACK_ENABLE);
        }
        
        // Turning on Adjust alone calls only onResume here, not onAppCreate, so Adjust.onCreate is
        // not called from this branch.
        if (!didUseAdjust(iCfg_old) && doesUseAdjust()) {
            if (bResume == false) {
                onResume(s_activityContext);
            }
            // tagEvent 'sdk_enabled'
            AdjustEvent event = new AdjustEvent(s_defaultTracker);
            event.addCallbackParameter("event", Constants.TRACK_ENABLE);
            Adjust.trackEvent(event);
        }
    }

    // This returns the current version of this framework
    public static String getSDKVersion() {
        return Constants.SDK_VERSION;
    }

    // This accepts the request of Push Notification registration for the interested objects. In case of Localytics usage, it will simply forward to the logic of Localytics.
    public static void registerPush() {
        LogD("registerPush invoked!");
        if (doesUseLocalytics()) {
            // s_pushId comes from SAPushID in the manifest and stays empty when that key is
            // missing.
            Localytics.registerPush(s_pushId);
        }
    }

    // This activates all services for the given activity, registers push and resumes tracking.
    public static void onActivityCreate(Context context) {
        LogD("onActivityCreate invoked!");

        // Sets both bits whatever was stored, and setConfig saves the result, so the stored config
        // becomes 3. When a service was off before, setConfig has already called onResume once,
        // and the call below runs it again.
        setConfig(Constants.ACTIVATE_BIT_FOR_ADJUST | Constants.ACTIVATE_BIT_FOR_LOCALYTICS, context);
        registerPush();
        onResume(context);
    }
    
    /**
     * Result of the latest validateSetting call; it stays false until a check passes.
     */
    public static boolean isValid = false;
    // Validates environment
    public static void validateSetting(boolean isDebug) {
        // Without an application context or manifest bundle the setting counts as invalid.
        if (s_appContext == null) {
            isValid = false;
            return;
        }

        Bundle bundle = Util.getApplicationBundle(s_appContext);
        if (bundle == null) {
            isValid = false;
            return;
        }

        String SAEnvironment = bundle.getString("SAEnvironment");
        // A missing or unknown SAEnvironment counts as debug: for example isDebug false with no
        // SAEnvironment gives isValid false, while "production" with isDebug false gives true.
        boolean confIsDebug = true;
        if (SAEnvironment != null) {
            if (SAEnvironment.equalsIgnoreCase(AdjustConfig.ENVIRONMENT_PRODUCTION)) {
                confIsDebug = false;
            } else if (SAEnvironment.equalsIgnoreCase(AdjustConfig.ENVIRONMENT_SANDBOX)) {
                confIsDebug = true;
            }
        }

        if (isDebug == confIsDebug) {
            isValid = true;
        } else {
            isValid = false;
        }
    }

    public static boolean validate_setting (boolean isDebug)
    {
        // Same check, but returns the result instead of leaving it only in the field.
        validateSetting(isDebug);
        return isValid;
    }
    
    // This reads the current set of configuration values and applies them to proper modules.
    public static void onAppCreate(Context context) {
        // Log.i is used directly, so the version is logged even when LogD is silenced.
        Log.i(TAG, "Version=" + getSDKVersion());

        LogD("onAppCreate invoked!" + context);

        // Don't set config here. Load from the preference and start with them for the previous state.
        if (s_appContext == null) {
            // Only the first call keeps the context and loads the stored config; later calls, such
            // as the one from setConfig, keep the current s_iCfg.
            s_appContext = context;

            // Retrieve configuration value
            SharedPreferences preferences = s_appContext.getSharedPreferences(Constants.CONFIG_FILENAME, Context.MODE_PRIVATE);
            // Falls back to the current value, 3 by default, when nothing was stored yet.
            s_iCfg = preferences.getInt(Constants.CONFIG_ACTIVATE_KEY, s_iCfg);
            LogD("onAppCreate s_iCfg loaded as " + s_iCfg);
        }

        // Read AndroidManifest to retrieve key values.
        Bundle bundle = Util.getApplicationBundle(s_appContext);

        // A key missing from the manifest leaves the earlier value in place, except SAPushEnable,
        // which falls back to false.
        if (bundle != null) {
            String SAAppToken = bundle.getString("SAAppToken");
            String SADefaultTracker = bundle.getString("SADefaultTracker");
            String LOCALYTICS_APP_KEY = bundle.getString("LOCALYTICS_APP_KEY");
            String SAEnvironment = bundle.getString("SAEnvironment");
            String SALogLevel = bundle.getString("SALogLevel");
            String SAPushID = bundle.getString("SAPushID");
            boolean SAPushEnable = bundle.getBoolean("SAPushEnable", false);

            if (SAAppToken != null)
                s_appToken = SAAppToken;

            if (SADefaultTracker != null)
                s_defaultTracker = SADefaultTracker;

            if (LOCALYTICS_APP_KEY != null)
                s_localyticsAppKey = LOCALYTICS_APP_KEY;

            if (SALogLevel != null) {
                // A level that matches none of these names leaves s_logLevel as it was, DEBUG by
                // default.
                if (SALogLevel.equalsIgnoreCase("verbose"))
                    s_logLevel = LogLevel.VERBOSE;
                else if (SALogLevel.equalsIgnoreCase("debug"))
                    s_logLevel = LogLevel.DEBUG;
                else if (SALogLevel.equalsIgnoreCase("info"))
                    s_logLevel = LogLevel.INFO;
                else if (SALogLevel.equalsIgnoreCase("warn"))
                    s_logLevel = LogLevel.WARN;
                else if (SALogLevel.equalsIgnoreCase("error"))
                    s_logLevel = LogLevel.ERROR;
                else if (SALogLevel.equalsIgnoreCase("assert"))
                    s_logLevel = LogLevel.ASSERT;
            }

            if (SAEnvironment != null) {
                // Sets both the Adjust environment and isDebug, so this key also decides whether
                // LogD and Localytics logging are active; any other value leaves sandbox in place.
                if (SAEnvironment.equalsIgnoreCase(AdjustConfig.ENVIRONMENT_PRODUCTION)) {
                    isDebug = false;
                    s_environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
                } else if (SAEnvironment.equalsIgnoreCase(AdjustConfig.ENVIRONMENT_SANDBOX)) {
                    isDebug = true;
                    s_environment = AdjustConfig.ENVIRONMENT_SANDBOX;
                }
            }

            if (SAPushID != null) {
                s_pushId = SAPushID;
            }

            s_pushEnable = SAPushEnable;
        }

        // getInt gives 0 for a missing SAPBCount, which leaves the map empty; for a count of 2 the
        // entries are postBack1 from SAPBEvent1 and postBack2 from SAPBEvent2, and a missing
        // SAPBEventN is stored as null.
        if (postBackMap == null && bundle != null) {
            int SAPostBackCount = bundle.getInt("SAPBCount");
            postBackMap = new HashMap<String, String>();
            for (int i = 1; i < SAPostBackCount + 1; i++) {
                postBackMap.put("postBack" + Integer.toString(i), bundle.getString("SAPBEvent" + Integer.toString(i)));
            }
        }

        if (doesUseAdjust()) {
            // Uses the token, environment and log level taken from the manifest just above.
            AdjustConfig config = new AdjustConfig(s_appContext, s_appToken, s_environment);
            config.setLogLevel(s_logLevel);
            Adjust.onCreate(config);
        }

        if (doesUseLocalytics()) {
            // Localytics logging needs all three: the flag, debug mode and not QC.
            boolean bLog = bLogLocalytics && isDebug && !isQC;
            Localytics.setLoggingEnabled( bLog );
            Localytics.integrate(s_appContext);
            // The session timeout is given in seconds.
            Localytics.setSessionTimeoutInterval(15 * 60); // 15 minutes
            // Push is disabled unless SAPushEnable was true in the manifest.
            Localytics.setPushDisabled(!s_pushEnable);
        }
    }

    // This should be called by the event handler onResume of the current activity.
    public static void onResume(Context context) {
        LogD("onResume invoked! " + context);

        // The current context is kept for later setConfig calls.
        if (context != null) {
            s_activityContext = context;
        }

        // Load event filters
        s_eventFilter.setFilter((EventFilter)readObjectFromFile(Constants.FILE_EVENTFILTER));

        // Load identifiers
        s_identifiers.clear();
        // The map was cleared first, so the file decides the identifiers and a missing file leaves
        // none.
        Map<String, String> ids = (HashMap<String, String>)readObjectFromFile(Constants.FILE_IDENTIFIERS);
        if (ids != null) {
            s_identifiers.putAll(ids);
        }

        if (doesUseAdjust())
            Adjust.onResume();

        if (doesUseLocalytics()) {
            // Opens the session and then uploads, so data queued earlier is sent on every resume.
            Localytics.openSession();
            Localytics.upload();
            // Load In-app
            if (context instanceof android.support.v4.app.FragmentActivity) {
                // In-app messages and test-mode handling apply only when the context is a
                // FragmentActivity; other contexts skip them.
                Localytics.setInAppMessageDisplayActivity((android.support.v4.app.FragmentActivity)context);
                android.content.Intent intent = ((android.support.v4.app.FragmentActivity)context).getIntent();
                Localytics.handleTestMode(intent); // handle local test mode
            }
         }

        // refresh timedEvent if needed.
        Set<String> tmpTimedEvt = (Set<String>)readObjectFromFile(Constants.FILE_TIMED_EVENT_NAMES);
        // The stored set replaces the in-memory one only when the file could be read.
        if (tmpTimedEvt != null)
            s_timedEvent = tmpTimedEvt;

        // Loops over a copy because ReadTimedEvent may remove names from s_timedEvent, and
        // changing a HashSet while iterating it throws ConcurrentModificationException.
        Iterator<String> itor = new HashSet<String>(s_timedEvent).iterator();
        while (itor.hasNext()) {
            TimedEvent cur = ReadTimedEvent(itor.next());
            if (cur != null) {
                // The file is rewritten only when TimedEvent.onResume returns true.
                if (cur.onResume())
                    writeObjectToFile(timedEventFileName(cur.getEventName()), cur);
            }
        }
        return;
    }

    // Reads a stored timed event, converting files saved in the older TimedEventInfo format.
    private static TimedEvent ReadTimedEvent(String eventName) {
        // readObjectFromFile returns null for a missing or unreadable file, and casting null
        // succeeds, so cur stays null and callers skip it.
        Object intermediate = readObjectFromFile(timedEventFileName(eventName));
        TimedEvent cur = null;

        try {
            cur = (TimedEvent)intermediate;
        }
        catch (ClassCastException e)
        {
            try {
                LogD("TimedEvent backward-compatibility code");
                // On a ClassCastException the object is converted from TimedEventInfo; if that
                // fails too, the file and its name are dropped and the name set is saved again.
                cur = new TimedEvent((TimedEventInfo)intermediate);
            } catch (Exception cce) {
                LogD("TimedEvent backward-compatibility error occured, so the file removed. ");
                // The name is dropped only when the file was deleted, so an undeletable file keeps
                // its name and is tried again on the next read.
                if (deleteFile(timedEventFileName(eventName)) == true) {
                    s_timedEvent.remove(eventName);
                    writeObjectToFile(Constants.FILE_TIMED_EVENT_NAMES, s_timedEvent);
                }
            }
        }
        return cur;
    }

    // This should be called by the event handler onPause of the current activity.
    public static void onPause(Context context) {
        LogD("onPause invoked! " + context);

        // Loops over a copy for the same reason as onResume, since ReadTimedEvent may change
        // s_timedEvent.
        Iterator<String> itor = new HashSet<String>(s_timedEvent).iterator();
        while (itor.hasNext()) {
            TimedEvent cur = ReadTimedEvent(itor.next());
            if (cur != null) {
                if (cur.onPause())
                    writeObjectToFile(timedEventFileName(cur.getEventName()), cur);
            }
        }

        // Timed events are paused before Adjust and Localytics close their sessions.
        if (doesUseAdjust())
            Adjust.onPause();

        if (doesUseLocalytics()) {
            // Matches onResume: in-app message teardown runs only for a FragmentActivity.
            if (context instanceof android.support.v4.app.FragmentActivity) {
                Localytics.dismissCurrentInAppMessage();
                Localytics.clearInAppMessageDisplayActivity();
            }
            // Closes the session and then uploads so the session end is sent before the app goes
            // to the background.
            Localytics.closeSession();
            Localytics.upload();
        }
    }

    public static void trackEvent(String eventName) {
        // Sends the event with no parameters of its own; identifiers and sdk_v may still be added.
        trackEvent(eventName, null);
    }

    // This tracks an event with given eventName and parameters. It will not send the event if it's filtered out by the event filter.
    public static void trackEvent(String eventName, Map<String, String> parameters) {
        LogD("trackEvent invoked! " + eventName);

        // sdk_v (eventname = app_start)
        if (eventName.equalsIgnoreCase(Constants.TRACK_WITH_SDK_VERSION_EVENTNAME2) ||
            eventName.equalsIgnoreCase(Constants.TRACK_WITH_SDK_VERSION_EVENTNAME)) {

            // A caller's map is changed in place when given; sdk_v is added before the filter
            // check, for "app_start" or "AppStart" in any letter case.
            if (parameters == null)
                parameters = new HashMap<String, String>();

            parameters.put(Constants.TRACK_WITH_SDK_VERSION_KEY_SDK, getSDKVersion());
        }

        String logqc = eventName;

        if (parameters != null) {
            LogD(" with param " + parameters.toString());

            logqc += parameters.toString();
        }

        // A filtered event reaches neither service.
        if (s_eventFilter.doLetEventSend(eventName) == false) {
            LogD("Event '" + eventName + "' couldn't be sent, it's filtered!");
        }
        else {
            LogQC(logqc);
            Map<String, String> dic;

            if (doesUseAdjust()) {
                // Keys are added in this order, so a later putAll overwrites earlier keys: a
                // parameter named "event" replaces the event name, and one named "customer_id"
                // replaces the stored identifier.
                dic = new HashMap<String, String>();

                // add event name
                dic.put(Constants.TRACK_KEY_EVENT, eventName);

                // Add indentifiers
                if (!s_identifiers.isEmpty()) {
                    dic.putAll(s_identifiers);
                }

                // Add tracked parameters
                if (parameters != null) {
                    dic.putAll(parameters);
                }

                AdjustEvent event = new AdjustEvent(s_defaultTracker);
                // Revenue is moved out of the callback parameters into Adjust's revenue field, in
                // USD. The value is passed to setRevenue unscaled.
                // A revenue that isn't a number stays a callback parameter and is logged.
                if (dic.containsKey(Constants.TRACK_KEY_REVENUE)) {
                    // For example revenue "4.99" becomes setRevenue(4.99, "USD") and the key is
                    // removed, so it is not sent again as a callback parameter.
                    try {
                        double revenueInDollars  = Double.parseDouble(dic.get(Constants.TRACK_KEY_REVENUE));
                        dic.remove(Constants.TRACK_KEY_REVENUE);
                        event.setRevenue(revenueInDollars, "USD");
                    } catch (NumberFormatException e) {
                        LogD(e.getMessage());
                    }
                }

                Iterator<Map.Entry<String,String>> itor = dic.entrySet().iterator();
                while (itor.hasNext()) {
                    Map.Entry<String,String> pair = itor.next();
                    event.addCallbackParameter(pair.getKey(), pair.getValue());
                }
                // The main event is sent before any postback event.
                Adjust.trackEvent(event);

                // Check if the event has the Reserved key ( or key as lowercase ),
                // if so, trigger the proper event to Adjust.
                if (dic.containsKey(Constants.TRACK_KEY_POSTBACK) ||
                    dic.containsKey(Constants.TRACK_KEY_POSTBACK.toLowerCase())
                   ) {
                    // "postBack" is checked before "postback"; for postBack=2 the token comes from
                    // "postBack2", which is SAPBEvent2 in the manifest, and an index with no entry
                    // sends no second event.
                    String keyid = "";
                    if (dic.containsKey(Constants.TRACK_KEY_POSTBACK))
                        keyid = dic.get(Constants.TRACK_KEY_POSTBACK);
                    else if (dic.containsKey(Constants.TRACK_KEY_POSTBACK.toLowerCase()))
                        keyid = dic.get(Constants.TRACK_KEY_POSTBACK.toLowerCase());

                    String eventToken = postBackMap.get(Constants.TRACK_KEY_POSTBACK + keyid);
                    if (eventToken != null) {
                        // The postback event carries the same callback parameters as the main
                        // event, without revenue if it was moved out above.
                        AdjustEvent eventPB = new AdjustEvent(eventToken);
                        Iterator<Map.Entry<String, String>> itorPB = dic.entrySet().iterator();
                        while (itorPB.hasNext()) {
                            Map.Entry<String, String> pair = itorPB.next();
                            eventPB.addCallbackParameter(pair.getKey(), pair.getValue());
                        }
                        Adjust.trackEvent(eventPB);
                    }
                }
            }

            if (doesUseLocalytics()) {
                // Localytics gets only the caller's parameters, with no event name or identifiers,
                // since identifiers reach it through setIdentifier and setCustomerID.
                dic = new HashMap<String, String>();
                if (parameters != null)
                    dic.putAll(parameters);

                // A "Screen" event, in any letter case, becomes a screen tag, and without a
                // screenName parameter nothing is tagged.
                if (eventName.equalsIgnoreCase(Constants.TRACK_VALUE_SCREEN)) {
                    // Processing Screen event
                    if (dic.containsKey(Constants.TRACK_KEY_SCREENNAME)) {
                        Localytics.tagScreen(dic.get(Constants.TRACK_KEY_SCREENNAME));
                    }
                } else {
                    // Customized event
                    if (dic.isEmpty()) {
                        // Parameters are empty only when the caller passed none or an empty map.
                        Localytics.tagEvent(eventName);
                    }
                    else {
                        if (dic.containsKey(Constants.TRACK_KEY_REVENUE)) {
                            try {
                                double revenueInDollars = Double.parseDouble(dic.get(Constants.TRACK_KEY_REVENUE));
                                // Localytics takes revenue in cents: "4.99" gives 499.0, formatted
                                // as "499" and parsed to 499; if parsing fails, the message is
                                // logged and no tag is sent for this event.
                                long revenue = Long.parseLong(String.format("%.0f", 100 * revenueInDollars));
                                Localytics.tagEvent(eventName, dic, revenue);
                            } catch (Exception e) {
                                LogD(e.getMessage());
                            }
                        }
                        else
                            Localytics.tagEvent(eventName, dic);
                    }
                }
                // Uploads after every event.
                Localytics.upload();
            }
        }
    }

    // This starts timed event tracking.
    // By parameter, this accepts whether to stop the event timer while paused.
    public static void trackTimedEventBegin(String eventName) {
        // Without an explicit choice, the timer stops while paused.
        trackTimedEventBegin(eventName, null, true);
    }
    public static void trackTimedEventBegin(String eventName, boolean stopOnPause) {
        trackTimedEventBegin(eventName, null, stopOnPause);
    }
    public static void trackTimedEventBegin(String eventName, Map<String, String> parameters, boolean stopOnPause) {
        LogD("trackTimedEventBegin invoked!" + eventName);

        if (parameters != null)
            LogD(" with param " + parameters.toString());

        // create new TimedEvent
        s_timedEvent.add(eventName);
        // Beginning a name that is already running adds no duplicate to the set, but a new
        // TimedEvent replaces the stored one, which restarts it.
        TimedEvent cur = new TimedEvent(eventName, parameters, stopOnPause);
        // The name set is saved before the event file, and both need s_appContext.
        writeObjectToFile(Constants.FILE_TIMED_EVENT_NAMES, s_timedEvent);
        writeObjectToFile(timedEventFileName(cur.getEventName()), cur);
    }

    // This appends new parameters to current timed event if not ended.
    public static void trackTimedEventAppend(String eventName, Map<String, String> parameters) {
        LogD("trackTimedEventAppend invoked!" + eventName);

        if (parameters != null)
            LogD(" with param " + parameters.toString());

        // Only names in s_timedEvent are checked; onResume loads it from the saved set.
        if (s_timedEvent.contains(eventName) == false) {
            LogD("The TimedEvent '" + eventName + "' doesn't exists!");
        } else {
            TimedEvent cur = ReadTimedEvent(eventName);
            if (cur != null) {
                // The changed event is written back so its parameters last beyond this process.
                cur.appendParameters(parameters);
                writeObjectToFile(timedEventFileName(cur.getEventName()), cur);
            }
        }
    }

    // This stops timed event tracking and sends the event with elapsed interval value in parameter.
    // Once sent, it can't resend the event.
    public static void trackTimedEventEnd(String eventName) {
        trackTimedEventEnd(eventName, null);
    }

    // This ends the timed event with new parameters to send out.
    public static void trackTimedEventEnd(String eventName, Map<String, String> parameters) {
        LogD("trackTimedEventEnd invoked!" + eventName);

        if (parameters != null)
            LogD(" with param " + parameters.toString());

        if (s_timedEvent.contains(eventName) == false) {
            LogD("The TimedEvent '" + eventName + "' doesn't exists!");
        } else {
            TimedEvent cur = ReadTimedEvent(eventName);
            if (cur != null) {
                cur.appendParameters(parameters);
                // Parameters are appended, then the interval is updated, then the event is sent
                // through trackEvent, so the filter, identifiers, sdk_v and revenue handling all
                // apply.
                cur.updateInterval();
                trackEvent(eventName, cur.getParametersWithInterval());

                // The name is removed from the set and the set saved only after the file was
                // deleted.
                if (deleteFile(timedEventFileName(eventName)) == true) {
                    s_timedEvent.remove(eventName);
                    writeObjectToFile(Constants.FILE_TIMED_EVENT_NAMES, s_timedEvent);
                }
            }
        }
    }

    // This sets a white or black list filter about event names.
    public static void setFilter(Set<String> list, boolean bWhiteList) {
        LogD("setFilter invoked! list:" + list + " bWhiteList:" + bWhiteList);

        // A null list is ignored; the filter is saved so onResume reloads it.
        if (list != null) {
            s_eventFilter.setFilter(list, bWhiteList);
            writeObjectToFile(Constants.FILE_EVENTFILTER, s_eventFilter);
        }
    }

    // This maps with 'customer_id' which is used as an identifier
    public static void setCustomerID(String customerId) {
        LogD("setCustomerID invoked! customerId:" + customerId);

        // Replaces any earlier customer id; the value is saved even when null, but Localytics gets
        // it only when not null.
        if (s_identifiers.containsKey(Constants.RESERVED_KEY_IDENTIFIER)) {
            s_identifiers.remove(Constants.RESERVED_KEY_IDENTIFIER);
        }

        s_identifiers.put(Constants.RESERVED_KEY_IDENTIFIER, customerId);
        writeObjectToFile(Constants.FILE_IDENTIFIERS, s_identifiers);

        if (doesUseLocalytics()) {
            if (customerId != null) {
                Localytics.setCustomerId(customerId);
            }
        }
    }

    // This sets any additional identification parameters to use on tracking
    public static void setIdentifier(String key, String value) {
        LogD("setIdentifier invoked! key:" + key + " value:" + value);

        // The value is saved and, with Localytics on, forwarded as given.
        if (s_identifiers.containsKey(key)) {
            s_identifiers.remove(key);
        }

        s_identifiers.put(key, value);
        writeObjectToFile(Constants.FILE_IDENTIFIERS, s_identifiers);

        if (doesUseLocalytics()) {
            Localytics.setIdentifier(key, value);
        }
    }

    // This forwards an opened URL to Adjust for tracking.
    public static void appWillOpenUrl(Uri url) {
        // The URL is logged before the Adjust check, so it is turned into a string whether or not
        // Adjust is enabled.
        LogD("appWillOpenUrl invoked! " + url.toString());

        if (doesUseAdjust())
            Adjust.appWillOpenUrl(url);
    }

    // util functions
    private static String timedEventFileName(String eventName) {
        // URL-encoding lets any event name serve as a file name: "level up/1" becomes
        // ".timedEvent_level+up%2F1". The result is null only if UTF-8 encoding throws.
        String file = null;
        try {
            file = Constants.FILE_TIMED_EVENT_PREFIX + URLEncoder.encode(eventName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogE("TimedEvent FileName has UnsupportedEncodingException", e);
        }
        return file;
    }

    /**
     * It returns false when nothing was deleted.
     */
    private static boolean deleteFile(String fileName) {
        // Deletes from the app's private file directory opened by openFileOutput.
        return s_appContext.deleteFile(fileName);
    }

    private static void writeObjectToFile(String fileName, Object obj) {
        try {
            // MODE_PRIVATE replaces an existing file; every failure is logged and not thrown, so
            // callers can't tell whether the write worked.
            FileOutputStream fos = s_appContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            ObjectOutputStream output = new ObjectOutputStream(bos);
            try {
                output.writeObject(obj);
            } catch (NotSerializableException e) {
                LogE("Failed to serialize Object", e);
            } finally {
                // Closing the object stream flushes the buffer and closes the file stream beneath
                // it.
                output.close();
            }
        } catch (Exception e) {
            LogE("Failed to write Object to file " + fileName, e);
        }
    }

    private static Object readObjectFromFile(String fileName) {
        FileInputStream fis = null;
        try {
            // Returns null for a missing file, which is only logged at debug level, and for any
            // read or class error, so every caller must handle null.
            fis = s_appContext.openFileInput(fileName);
            BufferedInputStream bis = new BufferedInputStream(fis);
            ObjectInputStream input = new ObjectInputStream(bis);
            try {
                // finally still closes the stream when the object is returned.
                return input.readObject();
            } catch (ClassNotFoundException e) {
                LogE("Failed to find Object", e);
            } catch (IOException e) {
                LogE("Failed to read Object", e);
            } catch (ClassCastException e) {
                LogE("Failed to cast Object object", e);
            } finally {
                input.close();
            }
        } catch (FileNotFoundException e) {
            LogD("'" + fileName + "' file not found");
        } catch (Exception e) {
            LogE("Failed to read " + fileName + " file", e);
            // A stream whose header could not be read was never closed above.
            if (fis != null) {
                try { fis.close(); } catch (IOException ce) { }
            }
        }
        return null;
    }

    // Irregular cases start here
    // This ask to read the value of currently set Play Store Advertising Id if available
    public static void getPlayAdId() {
        LogD("getPlayAdId invoked!");
        // The result is stored in playAdId instead of being returned; get_PlayAdId returns it.
        playAdId = com.adjust.sdk.Reflection.getPlayAdId(s_appContext.getApplicationContext());
    }

    // This ask to read the value of the unique Android Id assigned on initial installation
    public static void getAndroidId() {
        LogD("getAndroidId invoked!");
        // The result is stored in androidId; get_AndroidId returns it.
        androidId = com.adjust.sdk.Reflection.getAndroidId(s_appContext);
    }

    // This executes copying the attribution value tracked in the soft-launch stage.
    // The input parameter, gamename should be set as the adjust group name of current build.
    public static void getAttributionFromSoftLaunch(String gamename) {
        LogD("getAttributionFromSoftLaunch invoked!");
        
        // A null gamename leaves attributionFromSoftLaunch as it was.
        if (gamename != null) {
            String rtn = "";
            String ATTRIBUTION_NAME = "Attribution";
            AdjustAttribution attribution = (AdjustAttribution)com.adjust.sdk.Util.readObject(s_appContext, "AdjustAttribution", ATTRIBUTION_NAME);
            // The creative is kept only when the campaign is "softlaunch" and the adgroup equals
            // gamename, both ignoring case; for campaign "SoftLaunch" with adgroup "mygame" and
            // gamename "MyGame" it is kept, otherwise the field becomes an empty string.
            if ((attribution != null) && (attribution.campaign != null) && (attribution.adgroup != null)) {
                if (attribution.campaign.equalsIgnoreCase(Constants.TRACK_ATTRIBUTION_SWAY_CAMPAIGN)
                    && attribution.adgroup.equalsIgnoreCase(gamename)) {
                    rtn = attribution.creative;
                }
            }
            attributionFromSoftLaunch = rtn;
        }
    }
    
    /**
     * Runs the void getter and returns the field it filled.
     */
    public static String get_PlayAdId() {
        LogD("get_PlayAdId invoked!");
        getPlayAdId();
        return playAdId;
    }
    
    public static String get_AndroidId() {
        LogD("get_AndroidId invoked!");
        getAndroidId();
        return androidId;
    }
    
    public static String get_AttributionFromSoftLaunch(String gamename) {
        LogD("get_AttributionFromSoftLaunch invoked!");
        getAttributionFromSoftLaunch(gamename);
        return attributionFromSoftLaunch;
    }
}
