package com.veldavik.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A timed event in progress. The elapsed time is banked in intervalMillis; while the clock runs,
 * the time since startMillis is added on top.
 */
public class TimedEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String eventName;
    private HashMap<String, String> parameters = new HashMap<String, String>();
    private boolean stopOnPause;
    private boolean running = true;
    private long startMillis = System.currentTimeMillis();
    private long intervalMillis = 0;

    public TimedEvent(String eventName, Map<String, String> parameters, boolean stopOnPause) {
        this.eventName = eventName;
        this.stopOnPause = stopOnPause;
        appendParameters(parameters);
    }

    // Converts the older form; its clock started when it began, and it stops on pause by default.
    public TimedEvent(TimedEventInfo info) {
        this(info.eventName, info.parameters, true);
        // The clock counts from the older begin time, so the first update banks all the time since
        // then.
        startMillis = info.beginTime;
    }

    public String getEventName() {
        return eventName;
    }

    public void appendParameters(Map<String, String> parameters) {
        if (parameters != null)
            this.parameters.putAll(parameters);
    }

    public void updateInterval() {
        if (running) {
            long now = System.currentTimeMillis();
            // Banks the span since the last start, then restarts the clock at now so that the same
            // span is never counted twice.
            intervalMillis += now - startMillis;
            startMillis = now;
        }
    }

    public Map<String, String> getParametersWithInterval() {
        Map<String, String> dic = new HashMap<String, String>(parameters);
        // Reports whole seconds, truncated, so 1999 ms gives "1". Time since the last
        // updateInterval is not included.
        dic.put(Constants.TRACK_KEY_TIMEDEVENT_INTERVAL, Long.toString(intervalMillis / 1000));
        return dic;
    }

    // Returns true when the event changed and has to be saved.
    public boolean onPause() {
        // Events that don't stop on pause keep their clock running. An event that is already
        // stopped is left alone, so nothing is banked twice.
        if (!stopOnPause || !running)
            return false;

        updateInterval();
        running = false;
        return true;
    }

    public boolean onResume() {
        if (running)
            return false;

        // Restarting the clock here leaves the paused span uncounted.
        startMillis = System.currentTimeMillis();
        running = true;
        return true;
    }
}
