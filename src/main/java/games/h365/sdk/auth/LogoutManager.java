/*
 * Ends a session in one of two ways, and both first clear the stored token and user profile. start
 * opens AuthenticationActivity on a logout URL whose callback is the "auth" deep link, and
 * receiveAuthentication reports the outcome when that link returns. startAPI instead sends a POST
 * to the logout endpoint and reports through getLogoutCallback. Each entry point sets the
 * LogoutCallback before anything can call it.
 */
package games.h365.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import games.h365.sdk.H365Config;
import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.LogoutCallback;
import games.h365.sdk.R;
import games.h365.sdk.activity.AuthenticationActivity;
import games.h365.sdk.api.H365API;
import games.h365.sdk.util.DeepLinkHelper;
import games.h365.sdk.util.PreferenceStorage;
import games.h365.sdk.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutManager implements AuthManager {

  private static final String TAG = "LogoutManager";

  private H365Config config;
  private LogoutCallback callback;
  private String domain;
  private UserProfileManager userProfileManager;

  private boolean hideLogo = false;

  LogoutManager(H365Config config, String domain, boolean hideLogo) {

    this.config = config;
    this.domain = domain;
    this.hideLogo = hideLogo;
  }

  /**
   * The body carries the device and channel fields. A JSONException is reported straight to the
   * LogoutCallback, because the HttpCallback would never be called.
   */
  private void callLogout(String token, HttpCallback callback) {

    try {
      JSONObject body = new JSONObject();
      body.put("deviceBrand", SystemInfo.getBrand());
      body.put("deviceModel", SystemInfo.getModel());
      body.put("utm_source", config.getChannel());
      body.put("utm_medium", "sdk");
      body.put("os", "Android");
      H365API.logout(domain, body, token, callback);
    } catch (JSONException exception) {
      this.callback.onFailure(exception.getMessage());
    }
  }

  private Uri generateURI(Activity activity, String playerToken) {

    Uri.Builder builder = Uri.parse(domain)
      .buildUpon()
      .appendQueryParameter("logout", "true")
      .appendQueryParameter("callback", DeepLinkHelper.getDeepLinkURL(activity, "auth"))
      .appendQueryParameter("brand", SystemInfo.getBrand())
      .appendQueryParameter("model", SystemInfo.getModel())
      .appendQueryParameter("os", "Android")
      .appendQueryParameter("hideLogo", String.valueOf(hideLogo))
      .appendQueryParameter("sdkVersion", activity.getString(R.string.version));

    // The uuid parameter is added only for a non-empty playerToken, and the URL is still built
    // without it.
    if (playerToken != null && !playerToken.isEmpty()) {
        builder.appendQueryParameter("uuid", playerToken);
    }

    return builder.build();
  }

  private HttpCallback getLogoutCallback() {

    return new HttpCallback() {
      @Override
      public void onCallback(HttpResult result) {
        // Success is decided only by an empty exception string. On failure the server's message is
        // dropped and the caller always sees "Logout fails.".
        if (result.exception.isEmpty()) {
          LogoutManager.this.callback.onSuccess();
        } else {
          LogoutManager.this.callback.onFailure("Logout fails.");
        }
      }
    };
  }

  @Override
  public void receiveAuthentication(Intent intent) {

    Uri data = intent.getData();

    // The local session was already cleared in start, so a failure here means only that the
    // browser returned no data.
    if (data == null) {
      callback.onFailure("The authentication is empty.");
    } else {
      // Clearing again here covers anything stored after start ran.
      userProfileManager.clearToken();
      userProfileManager.clearUserProfile();
      callback.onSuccess();
    }
  }

  void start(Activity activity, String playerToken, LogoutCallback callback) {

    this.callback = callback;

    userProfileManager = new UserProfileManager(new PreferenceStorage(activity));
    // Storage is cleared before the browser opens, so the local session ends even if the user
    // never returns.
    userProfileManager.clearToken();
    userProfileManager.clearUserProfile();

    AuthenticationActivity.authenticate(activity, generateURI(activity, playerToken));
  }

  void startAPI(Activity activity, String playerToken, LogoutCallback callback) {

    this.callback = callback;

    userProfileManager = new UserProfileManager(new PreferenceStorage(activity));
    // The token and profile are cleared before the request, so the local logout stands even if the
    // server call fails.
    userProfileManager.clearToken();
    userProfileManager.clearUserProfile();

    callLogout(playerToken, getLogoutCallback());
  }
}
