// Stand-in for Google Play services' pending result.
package com.google.android.gms.common.api;

public interface PendingResult<R> {
    void setResultCallback(ResultCallback<R> callback);
}
