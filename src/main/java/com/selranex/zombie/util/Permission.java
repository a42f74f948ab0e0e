/*
 * Answers whether the game activity holds a permission, reading the activity from GameContext. On
 * API 23 and above, setGameActivity must have run first. Below API 23, permissions are granted at
 * install, so the answer is always true.
 */
package com.selranex.zombie.util;

import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.Manifest;

import com.selranex.zombie.GameContext;

public class Permission {
    /**
     * WRITE_SETTINGS is granted through Settings.System.canWrite rather than a runtime grant.
     */
    public static boolean isPermissionGranted(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            return Settings.System.canWrite(GameContext.getGameActivity());
        }
        return GameContext.getGameActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
