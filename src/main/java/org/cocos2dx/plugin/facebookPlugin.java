/*
 * Keeps one Facebook callback manager, created in onCreate and dropped in onDestory, and passes
 * activity results to it; results that arrive before onCreate or after onDestory are ignored.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

/**
 * The game's bridge to the Facebook SDK.
 */
public class facebookPlugin {
	private static CallbackManager sCallbackManager = null;

	public static void onCreate(Activity activity) {
		FacebookSdk.sdkInitialize(activity);
		sCallbackManager = CallbackManager.Factory.create();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (sCallbackManager != null)
			sCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public static void onDestory() {
		sCallbackManager = null;
	}
}
