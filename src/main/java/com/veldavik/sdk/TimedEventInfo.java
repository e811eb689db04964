package com.veldavik.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The older stored form of a timed event, read back only to be converted into a TimedEvent.
 */
public class TimedEventInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Package access lets TimedEvent read these fields when it converts.
     */
    String eventName;
    HashMap<String, String> parameters = new HashMap<String, String>();
    /**
     * Set when the object is made. TimedEvent uses it as its start time.
     */
    long beginTime = System.currentTimeMillis();

    public TimedEventInfo(String eventName, Map<String, String> parameters) {
        this.eventName = eventName;
        if (parameters != null)
            this.parameters.putAll(parameters);
    }
}
