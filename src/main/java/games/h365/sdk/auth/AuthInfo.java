/*
 * Holds the validated user's id and serial number. The getters return "" rather than null, and the
 * package-private setters let only the auth package change the values.
 */
package games.h365.sdk.auth;

public class AuthInfo {

    private String userId;
    private String userSn;

    public String getUserId() {
        return userId == null ? "" : userId;
    }

    public String getUserSn() {
        return userSn == null ? "" : userSn;
    }

    void resetAuthInfo() {
        userId = "";
        userSn = "";
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    void setUserSn(String userSn) {
        this.userSn = userSn;
    }
}
