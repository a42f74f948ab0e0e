/*
 * Keeps the login token and the user's serial number and id in a PreferenceStorage under three
 * fixed keys, so they can be read back later. The token and the profile are saved and cleared
 * separately. Saving rejects null or empty values instead of storing them.
 */
package games.h365.sdk.auth;

import games.h365.sdk.util.PreferenceStorage;

class UserProfileManager {
    private static final String KEY_TOKEN = "games.h365.sdk.auth.TOKEN";
    private static final String KEY_USERSN = "games.h365.sdk.auth.USERSN";
    private static final String KEY_USERID = "games.h365.sdk.auth.USERID";

    private final PreferenceStorage storage;

    UserProfileManager(PreferenceStorage storage) {
        this.storage = storage;
    }

    void clearToken() {
        storage.remove(KEY_TOKEN);
    }

    void clearUserProfile() {
        storage.remove(KEY_USERSN);
        storage.remove(KEY_USERID);
    }

    String getToken() {
        return storage.retrieveString(KEY_TOKEN);
    }

    String getUserId() {
        return storage.retrieveString(KEY_USERID);
    }

    String getUserSn() {
        return storage.retrieveString(KEY_USERSN);
    }

    /**
     * Throws IllegalArgumentException for a null or empty token, so a blank value can never
     * overwrite a stored one.
     */
    void saveToken(String token) {
        if (token == null || token.length() == 0) {
            throw new IllegalArgumentException();
        }
        storage.store(KEY_TOKEN, token);
    }

    /**
     * Both values are checked before either is stored, so a bad argument leaves the old profile
     * untouched.
     */
    void saveUserProfile(String userSn, String userId) {
        if (userSn == null || userSn.length() == 0 || userId == null || userId.length() == 0) {
            throw new IllegalArgumentException();
        }
        storage.store(KEY_USERSN, userSn);
        storage.store(KEY_USERID, userId);
    }
}
