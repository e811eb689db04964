package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The SwayAnalyticsPlugin class implemented provides an implementation for
 * InterfaceAnalytics interface.
 */
public class SwayAnalyticsPlugin implements InterfaceAnalytics {
	/**
	 * Logged alongside the SDK version when the plugin is built and attached to every "AppStart"
	 * event as "plugin_v".
	 */
	static final String PLUGIN_VER = "1.3";
    static final String TAG        = "SA_Plugin_Cocos2dx";
	/**
	 * Always true and never changed here, so LogD always writes to the debug log.
	 */
	private static boolean isDebug = true;

	/* A reference to the current context in which the plugin is running. */
	private Context mContext = null;

	/**
	 * Log the error message along with the exception.
	 * 
	 * @param msg
	 *            The text message.
	 * @param e
	 *            The exception.
	 */
	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		// Also prints the trace to standard error, so every caught exception is reported twice.
		e.printStackTrace();
	}

	/**
	 * Log the trace message for debugging.
	 * 
	 * @param msg
	 *            The text message.
	 */
	protected static void LogD(String msg) {
		if (isDebug)
			Log.d(TAG, msg);
	}

	/**
	 * Creates a new SwayAnalyticsPlugin object.
	 *
	 * @param context
	 *            The reference to the current context.
	 */
	public SwayAnalyticsPlugin(Context context) {
		Log.i(TAG, "Version=" + getPluginVersion() + " with SDK version=" + com.veldavik.sdk.Analytics.getSDKVersion());
		mContext = context;
	}

	/**
	 * Gets the version of the plugin.
	 *
	 * @return String The version of the plugin.
	 */
	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion invoked!");
		return PLUGIN_VER;
	}

	/**
	 * Gets the version of the PelraTec SDK.
	 *
	 * @return String The version of the PelraTec SDK.
	 */
	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion invoked!");
		return com.veldavik.sdk.Analytics.getSDKVersion();
	}

	/**
	 * Invokes the trackEvent() of the PelraTec SDK.
	 *
	 * @param eventId
	 *            The event ID for the particular event.
	 */
	@Override
	public void logEvent(String eventId) {
		LogD("logEvent invoked!");

		Map<String, String> paramMap = null;
		// Only an event named "AppStart", in any letter case, carries the SDK and plugin versions;
		// every other event is sent with a null map.
		if (eventId.equalsIgnoreCase("AppStart")) {
			paramMap = new HashMap<String, String>();
			paramMap.put("sdk_v", com.veldavik.sdk.Analytics.getSDKVersion());
			paramMap.put("plugin_v", getPluginVersion());
		}
		com.veldavik.sdk.Analytics.trackEvent(eventId, paramMap);
	}

	/**
	 * Invokes the trackEvent() of the PelraTec SDK.
	 *
	 * @param eventId
	 *            The event ID for the particular event.
	 * @param paramMap
	 *            The map of additional params to be associated with the event.
	 */
	@Override
	public void logEvent(String eventId, Hashtable<String, String> paramMap) {
		LogD("logEvent '" + eventId + "' with map invoked!");
		// Writes straight into the caller's table, so the caller sees the two version keys
		// afterwards. A null table throws here for "AppStart"; otherwise it is passed on
		// unchanged.
		if (eventId.equalsIgnoreCase("AppStart")) {
			paramMap.put("sdk_v", com.veldavik.sdk.Analytics.getSDKVersion());
			paramMap.put("plugin_v", getPluginVersion());
		}
		com.veldavik.sdk.Analytics.trackEvent(eventId, paramMap);
	}

	/**
	 * Not in use for now; only logs the call.
	 * 
	 * @param errorId
	 *            The error ID for the particular event.
	 * @param message
	 *            The error message for the particular event.
	 */
	@Override
	public void logError(String errorId, String message) {
		LogD("logError invoked!");
	}

	/**
	 * Start tracking time for an event.
	 * 
	 * @param eventId
	 *            The event name.
	 */
	@Override
	public void logTimedEventBegin(String eventId) {
		LogD("logTimedEventBegin invoked!");
		com.veldavik.sdk.Analytics.trackTimedEventBegin(eventId);
	}

	/**
	 * Stop tracking time for an event.
	 * 
	 * @param eventId
	 *            The event name.
	 */
	@Override
	public void logTimedEventEnd(String eventId) {
		LogD("logTimedEventEnd invoked!");
		com.veldavik.sdk.Analytics.trackTimedEventEnd(eventId);
	}

	/**
	 * Passes the config flag to the PelraTec SDK.
	 * 
	 * @param iCfg
	 *            The config flag.
	 */
	public void setConfig(int iCfg) {
		LogD("setConfig invoked!");
		// Needs the context given to the constructor, so it must not be called on an instance
		// built with a null context.
		com.veldavik.sdk.Analytics.setConfig(iCfg, mContext);
	}

	public void logTimedEventBeginWithoutMap(JSONObject paramInfo) {
		LogD("logTimedEventBeginWithoutMap invoked!");

		try {
			String eventID 		  = paramInfo.getString("Param1");		//Event name
            // A missing or non-boolean "Param2" throws, and the whole call is then only logged,
            // with no event started.
            boolean stopOnPause   = paramInfo.getBoolean("Param2");		//Flag stop the tracking when the game is backgrounded
			// Stays null unless the event is "AppStart", just as in the single-argument logEvent.
			Map<String, String> paramMap = null;
			if (eventID.equalsIgnoreCase("AppStart")) {
				paramMap = new HashMap<String, String>();
				paramMap.put("sdk_v", com.veldavik.sdk.Analytics.getSDKVersion());
				paramMap.put("plugin_v", getPluginVersion());
			}
            com.veldavik.sdk.Analytics.trackTimedEventBegin(eventID, paramMap, stopOnPause);

        } catch (Exception e) {
        	LogE("Exception in logTimedEventBegin", e);
        }
	}
	/**
	 * Start tracking time for an event with params.
	 *
	 * @param paramInfo
     *        Param1 	Event Name
     *        Param2 	Stop on pause flag
     *        Param3 	param Map
	 */
	public void logTimedEventBegin(JSONObject paramInfo) {
		LogD("logTimedEventBegin invoked!");

        try {
            String eventID 		  = paramInfo.getString("Param1");		//Event name
            boolean stopOnPause   = paramInfo.getBoolean("Param2");		//Flag stop the tracking when the game is backgrounded
            JSONObject jobj       = paramInfo.getJSONObject("Param3");	//Map
			// The version keys go in before the caller's entries, so a caller key "sdk_v" or
			// "plugin_v" overwrites them.
			Hashtable<String, String> paramMap = new Hashtable<String, String>();
			if (eventID.equalsIgnoreCase("AppStart")) {
				paramMap.put("sdk_v", com.veldavik.sdk.Analytics.getSDKVersion());
				paramMap.put("plugin_v", getPluginVersion());
            }
            // getString converts non-string values to text, but a JSON null value throws and the
            // whole event is dropped.
            for(Iterator<String> iter = jobj.keys(); iter.hasNext();) {
                String key  = iter.next();
                paramMap.put(key, jobj.getString(key));
            }
			com.veldavik.sdk.Analytics.trackTimedEventBegin(eventID, paramMap, stopOnPause);

        } catch (Exception e) {
        	LogE("Exception in logTimedEventBegin", e);
        }
	}

	/**
	 * Append additional params to the started event. Does nothing if the
	 * map is empty.
	 *
	 * @param paramInfo
     *        Param1 	Event Name
     *        Param2 	param Map
	 */
	public void logTimedEventAppend(JSONObject paramInfo) {
		LogD("logTimedEventAppend invoked!");

        try {
            String eventID 		  = paramInfo.getString("Param1");		//Event name
            JSONObject jobj       = paramInfo.getJSONObject("Param2");	//Map
            // An empty map returns early without calling the SDK; a missing "Param2" throws
            // instead and is only logged.
            if(jobj.length() == 0) return;
			Hashtable<String, String> paramMap = new Hashtable<String, String>();
            for(Iterator<String> iter = jobj.keys(); iter.hasNext();) {
                String key  = iter.next();
                paramMap.put(key, jobj.getString(key));
            }
			com.veldavik.sdk.Analytics.trackTimedEventAppend(eventID, paramMap);

        } catch (Exception e) {
        	LogE("Exception in logTimedEventAppend", e);
        }
	}

	/**
	 * Append additional params and stop tracking time for an event.
	 * 
	 * @param paramInfo
     *        Param1 	Event Name
     *        Param2 	param Map
	 */
	public void logTimedEventEnd(JSONObject paramInfo) {
		LogD("logTimedEventEnd invoked!");

        try {
            String eventID 		  = paramInfo.getString("Param1");		//Event name
            JSONObject jobj       = paramInfo.getJSONObject("Param2");	//Map
			// Unlike the begin variants, no version keys are added here, even for "AppStart".
			Hashtable<String, String> paramMap = new Hashtable<String, String>();
            for(Iterator<String> iter = jobj.keys(); iter.hasNext();) {
                String key  = iter.next();
                paramMap.put(key, jobj.getString(key));
            }
			com.veldavik.sdk.Analytics.trackTimedEventEnd(eventID, paramMap);

        } catch (Exception e) {
        	LogE("Exception in logTimedEventEnd", e);
        }
	}
	/**
	 * Set filter of event params.
	 * 
	 * @param filterInfo
	 *        Param1       The filtered values, taken from the object's keys.
     *        Param2       True for a white list, false for a black list.
	 */
	public void setFilter(JSONObject filterInfo) {
		LogD("setFilter invoked!");
		try {
			// Only the keys of "Param1" are used; its values are ignored, so {"a":1} and {"a":0}
			// give the same filter.
			JSONObject filter = filterInfo.getJSONObject("Param1");
			boolean bIsWhiteList = filterInfo.getBoolean("Param2");
			Set<String> eventNames = new HashSet<String>();
            for(Iterator<String> iter = filter.keys(); iter.hasNext();) {
                String key  = iter.next();
                eventNames.add(key);
            }
			// One set serves as either allow list or deny list, chosen by the flag.
			com.veldavik.sdk.Analytics.setFilter(eventNames, bIsWhiteList);
        } catch (Exception e) {
        	LogE("Exception in setFilter", e);
        }
	}
	
	/**
	 * Set Customer ID.
	 * 
	 * @param id
	 *            The customer ID.
	 */
	public void setCustomerID(String id) {
		LogD("setCustomerID invoked!");
		try {
			com.veldavik.sdk.Analytics.setCustomerID(id);
        } catch (Exception e) {
        	LogE("Exception in setCustomerID", e);
        }
	}
	
	/**
	 * Set Identifier.
	 * 
	 * @param paramInfo
	 *        Param1  (String; Required)         General information identifier.
     *        Param2  (String; Required)         General information.
	 */
    public void setIdentifier(JSONObject paramInfo) {
        LogD("setIdentifier invoked!");

        try {
        	String key = paramInfo.getString("Param1");
            String value = paramInfo.getString("Param2");
            com.veldavik.sdk.Analytics.setIdentifier(key, value);
        } catch (Exception e) {
            LogE("Exception in setIdentifier", e);
        }
    }

    public String get_PlayAdId() {
		LogD("get_PlayAdId invoked!");
        return com.veldavik.sdk.Analytics.get_PlayAdId();
    }

    public String get_AndroidId() {
        LogD("get_AndroidId invoked!");
        return com.veldavik.sdk.Analytics.get_AndroidId();
    }


    public String get_AttributionFromSoftLaunch(String gamename) {
        LogD("get_AttributionFromSoftLaunch invoked!");
        return com.veldavik.sdk.Analytics.get_AttributionFromSoftLaunch(gamename);
    }

    public boolean validate_setting(boolean isDebugMode) {
        LogD("validate_setting invoked!");
        // Stays false whenever the SDK call throws, so callers cannot tell a failure from a failed
        // check.
        boolean rtn = false;
        try {
            rtn = com.veldavik.sdk.Analytics.validate_setting(isDebugMode);
        } catch (Exception e) {
        	LogE("Exception in validate_setting", e);
        }
        return rtn;
    }



	/**
	 * Resume the session tracking done by the PelraTec SDK.
	 * 
	 * @param appkey
	 *            Not used.
	 */
	@Override
	public void startSession(String appkey) {
		// The app key is ignored; the session resumes against the stored context.
		LogD("startSession invoked!");
		com.veldavik.sdk.Analytics.onResume(mContext);
	}

	/**
	 * Pause the session tracking done by the PelraTec SDK.
	 */
	@Override
	public void stopSession() {
		LogD("stopSession invoked!");
		com.veldavik.sdk.Analytics.onPause(mContext);
	}

	@Override
	public void setSessionContinueMillis(int millis) {
		LogD("setSessionContinueMillis invoked!");
	}

	@Override
	public void setCaptureUncaughtException(boolean isEnabled) {
		LogD("setCaptureUncaughtException invoked!");
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		LogD("setDebugMode invoked!");
	}
	
}
