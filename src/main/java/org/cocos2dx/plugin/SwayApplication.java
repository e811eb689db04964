/*
 * Notifies the analytics SDK once the application is created, after the base Application setup has
 * run.
 */
package org.cocos2dx.plugin;

import android.app.Application;

public class SwayApplication extends Application {
	@Override public void onCreate() {
		super.onCreate();

		com.veldavik.sdk.Analytics.onAppCreate(this);
	}
}
