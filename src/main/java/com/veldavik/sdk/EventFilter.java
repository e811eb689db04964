package com.veldavik.sdk;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Event names to let through (white list) or to hold back (black list). With no names set, every
 * event passes.
 */
public class EventFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private Set<String> names = null;
    private boolean bWhiteList = false;

    public void setFilter(Set<String> list, boolean bWhiteList) {
        // Copies the given set, so later changes to the caller's set do not change the filter.
        this.names = (list == null) ? null : new HashSet<String>(list);
        this.bWhiteList = bWhiteList;
    }

    // Takes over the state of a loaded filter. Null means nothing was stored, so no filter.
    public void setFilter(EventFilter filter) {
        if (filter == null)
            setFilter(null, false);
        else
            setFilter(filter.names, filter.bWhiteList);
    }

    public boolean doLetEventSend(String eventName) {
        if (names == null)
            return true;

        // A white list passes only the names it holds, and a black list passes only the names it
        // lacks. With the white list {"a"}, "a" passes and "b" is held back.
        return names.contains(eventName) == bWhiteList;
    }
}
