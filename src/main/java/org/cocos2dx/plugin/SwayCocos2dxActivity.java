package org.cocos2dx.plugin;

import android.os.Bundle;

import com.veldavik.sdk.Analytics;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity with the SDK wired in. SwayApplication has run onAppCreate before this starts.
 */
public class SwayCocos2dxActivity extends Cocos2dxActivity {
	@Override protected void onCreate(Bundle savedInstanceState) {
		// Each hook calls super before telling the SDK, so the engine has handled the event first.
		super.onCreate(savedInstanceState);

		Analytics.onActivityCreate(this);
	}

	@Override protected void onResume() {
		super.onResume();

		Analytics.onResume(this);
	}

	@Override protected void onPause() {
		super.onPause();

		Analytics.onPause(this);
	}
}
