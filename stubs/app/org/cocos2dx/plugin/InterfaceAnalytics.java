// Stand-in for the cocos2d-x plug-in framework's analytics interface: the methods that
// SwayAnalyticsPlugin implements.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceAnalytics {
    String getPluginVersion();
    String getSDKVersion();
    void startSession(String appKey);
    void stopSession();
    void setSessionContinueMillis(int millis);
    void setCaptureUncaughtException(boolean isEnabled);
    void setDebugMode(boolean isDebugMode);
    void logError(String errorId, String message);
    void logEvent(String eventId);
    void logEvent(String eventId, Hashtable<String, String> paramMap);
    void logTimedEventBegin(String eventId);
    void logTimedEventEnd(String eventId);
}
