/*
 * Holds the values shared across the SDK: the version, the preference file and key for the
 * activation bitmask, the bits themselves, event and parameter keys, the reserved identifier key,
 * and the names of private files.
 */
package com.veldavik.sdk;

public interface Constants {
    public String SDK_VERSION = "1.3";

    // On shared preference
    public String CONFIG_FILENAME = "saanalytics_1.3";
    /**
     * Stores the bitmask that setConfig saves and onAppCreate loads.
     */
    public String CONFIG_ACTIVATE_KEY = "activate";

    public int ACTIVATE_BIT_FOR_ADJUST = 1;
    /**
     * Bit values 1 and 2, so 3 enables both services and 0 neither.
     */
    public int ACTIVATE_BIT_FOR_LOCALYTICS = 1 << 1;

    // Tracking events and keys
    public String TRACK_KEY_EVENT = "event";
    public String TRACK_KEY_REVENUE = "revenue";
    /**
     * Both a parameter key and the prefix of postBackMap keys.
     */
    public String TRACK_KEY_POSTBACK = "postBack";
    public String TRACK_KEY_SCREENNAME = "screenName";
    public String TRACK_KEY_TIMEDEVENT_INTERVAL = "intervalSec";
    /**
     * Compared ignoring case against event names to pick a screen tag.
     */
    public String TRACK_VALUE_SCREEN = "Screen";
    public String TRACK_ENABLE = "sdk_enabled";
    public String TRACK_DISABLE = "sdk_disabled";

    // Always send 'sdk_v' parameter with the listed events:
    public String TRACK_WITH_SDK_VERSION_EVENTNAME = "AppStart";
    public String TRACK_WITH_SDK_VERSION_EVENTNAME2 = "app_start";
    public String TRACK_WITH_SDK_VERSION_KEY_SDK = "sdk_v";
    public String TRACK_WITH_SDK_VERSION_KEY_PLUGIN = "plugin_v";

    public String TRACK_ATTRIBUTION_SWAY_CAMPAIGN = "softlaunch";

    // Identifier reserved keys
    public String RESERVED_KEY_IDENTIFIER = "customer_id";

    // filename for Java objects
    public String FILE_EVENTFILTER = ".eventFilter";
    public String FILE_IDENTIFIERS = ".identifiers";
    public String FILE_TIMED_EVENT_NAMES = ".timedEventNames";
    /**
     * Followed by the URL-encoded event name, one file for each timed event.
     */
    public String FILE_TIMED_EVENT_PREFIX = ".timedEvent_";
}
