/*
 * Logs its lifecycle and, on low-memory or trim-memory callbacks, asks native code to purge cached
 * data once GameContext reports the native library ready. Both memory handlers catch
 * NoClassDefFoundError, so a callback that arrives before the needed classes can load is logged
 * and ignored instead of crashing the app.
 */
package com.x.wasteland;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.selranex.zombie.GameContext;
import com.selranex.zombie.Native;

public class WasteLandApplication extends Application {
    private static final String TAG = WasteLandApplication.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        try {
            // GET_META_DATA is needed for metaData to be filled in, which is why it is checked for
            // null. A missing package name only prints the stack trace.
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null)
                appInfo.metaData.getString("pf.sdk.mode");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "onLowMemory");

        try {
            // Calling a native method before its library is loaded would throw
            // UnsatisfiedLinkError, hence the readiness check.
            if (GameContext.isNativeLibraryReady()) {
                Native.nativePurgeCachedData();
            } else {
                Log.d(TAG, "native library is not ready, onLowMemory ignored");
            }
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "Multidex is not ready, onLowMemory ignored");
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        // Every trim level triggers the same purge; the level is not examined.
        super.onTrimMemory(level);
        Log.d(TAG, "onTrimMemory");

        try {
            if (GameContext.isNativeLibraryReady()) {
                Native.nativePurgeCachedData();
            } else {
                Log.d(TAG, "native library is not ready, onTrimMemory ignored");
            }
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "Multidex is not ready, onLowMemory ignored");
        }
    }
}
