/*
 * Wraps one private SharedPreferences file holding string and boolean values. Writes use apply, so
 * reads see them at once while the disk write happens in the background.
 */
package games.h365.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStorage {
    private static final String PREFERENCES_NAME = "games.dedegame.sdk.auth.PREFERENCES_NAME";
    private final SharedPreferences sharedPreferences;

    public PreferenceStorage(Context context) {
        this.sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void remove(String key) {
        this.sharedPreferences.edit().remove(key).apply();
    }

    public boolean retrieveBoolean(String key) {
        // A missing key reads as false here, and as null in retrieveString.
        return !this.sharedPreferences.contains(key) ? false : this.sharedPreferences.getBoolean(key, false);
    }

    public String retrieveString(String key) {
        return !this.sharedPreferences.contains(key) ? null : this.sharedPreferences.getString(key, null);
    }

    public void store(String key, String value) {
        // Storing null deletes the key, so a later retrieveString returns null rather than any
        // stored placeholder.
        if (value == null) {
            this.remove(key);
        } else {
            this.sharedPreferences.edit().putString(key, value).apply();
        }
    }

    public void store(String key, boolean value) {
        this.sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
