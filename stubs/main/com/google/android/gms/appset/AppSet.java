/*
 * Stand-in for Google Play services' App Set API (com.google.android.gms.appset.AppSet). Play
 * services are not on this device, so every request fails, as it does on such a device.
 */
package com.google.android.gms.appset;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public class AppSet {

    public interface AppSetIdClient {
        Task<AppSetIdInfo> getAppSetIdInfo();
    }

    public static AppSetIdClient getClient(Context context) {
        return () -> new Task<>(null, new IllegalStateException("Google Play services are not available"));
    }
}
