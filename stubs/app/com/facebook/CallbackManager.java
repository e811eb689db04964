// Stand-in for the Facebook SDK's callback manager: it writes each activity result it gets to the log.
package com.facebook;

import android.content.Intent;
import android.util.Log;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Log.d(FacebookSdk.TAG, "onActivityResult " + requestCode + " " + resultCode);
                    return false;
                }
            };
        }
    }
}
