/*
 * Entry point for authentication. login and logout build an AuthManager and keep it in a static
 * field, so deliverAuthentication can route the intent that returns from the browser to whichever
 * flow started last. The token, user id and serial number are read from PreferenceStorage through
 * a new UserProfileManager on each call. validate fetches user info with an access token, stores
 * the id and serial number in authInfo and preferences, and logs analytics steps. Its first
 * successful result is cached so later calls answer without a request until logout clears the
 * cache.
 */
package games.h365.sdk.auth;

import android.app.Activity;
import android.content.Intent;

import games.h365.sdk.H365Config;
import games.h365.sdk.H365SDK;
import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.LoginCallback;
import games.h365.sdk.LogoutCallback;
import games.h365.sdk.R;
import games.h365.sdk.api.H365API;
import games.h365.sdk.dataanalyst.DataAnalystManager;
import games.h365.sdk.util.PreferenceStorage;
import games.h365.sdk.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthProvider {

  /**
   * Static, so it outlives any single AuthProvider. Starting a new login or logout replaces a flow
   * that is still waiting.
   */
  private static AuthManager authManagerInstance;
  private DataAnalystManager dataAnalystManager = null;
  /**
   * Non-null only after a validate whose userSn was non-empty. While it is set, validate returns
   * it instead of calling the server.
   */
  private HttpResult validateCallbackResult = null;

  private boolean hideLogo = false;
  private AuthInfo authInfo = new AuthInfo();

  public AuthProvider(DataAnalystManager dataAnalystManager, boolean hideLogo) {
    this.dataAnalystManager = dataAnalystManager;
    this.hideLogo = hideLogo;
  }

  /**
   * Reaches the login or logout that set the instance, once per flow: the reference is cleared
   * right after delivery.
   */
  public static void deliverAuthentication(Intent intent) {

    // A link delivered twice, or after the process restarted, has no flow left to reach.
    if (authManagerInstance == null)
      return;
    authManagerInstance.receiveAuthentication(intent);
    authManagerInstance = null;
  }

  public String getToken(Activity activity) {

    PreferenceStorage preferenceStorage = new PreferenceStorage(activity);
    UserProfileManager userProfileManager = new UserProfileManager(preferenceStorage);

    return userProfileManager.getToken();
  }

  public void GetUser(final H365Config h365Config, String domain, final Activity activity, final HttpCallback callback) {

    final String token = getToken(activity);
    // A missing or empty stored token is reported as "Invalid Token" through the callback, and no
    // request is made.
    if (token == null || token.isEmpty()) {
      HttpResult errorResult = new HttpResult();
      errorResult.data = null;
      errorResult.exception = "Invalid Token";
      callback.onCallback(errorResult);
      return;
    }

    H365API.getUser(domain, token, new HttpCallback() {
      @Override
      public void onCallback(HttpResult result) {
        // The result is forwarded unchanged, and the callback receives both success and failure.
        callback.onCallback(result);
      }
    });
  }

  /**
   * Same token check and pass-through as GetUser, aimed at the unread-notification count.
   */
  public void GetUserNotification(final String domain, final Activity activity, final HttpCallback callback) {

    final String token = getToken(activity);
    if (token == null || token.isEmpty()) {
      HttpResult errorResult = new HttpResult();
      errorResult.data = null;
      errorResult.exception = "Invalid Token";
      callback.onCallback(errorResult);
      return;
    }

    H365API.getUserNotification(domain, token, new HttpCallback() {
      @Override
      public void onCallback(HttpResult result) {
        callback.onCallback(result);
      }
    });
  }

  public AuthInfo getAuthInfo() {
    return authInfo;
  }

  public String getUserId(Activity activity) {

    PreferenceStorage preferenceStorage = new PreferenceStorage(activity);
    UserProfileManager userProfileManager = new UserProfileManager(preferenceStorage);

    return userProfileManager.getUserId();
  }

  public String getUserSn(Activity activity) {

    PreferenceStorage preferenceStorage = new PreferenceStorage(activity);
    UserProfileManager userProfileManager = new UserProfileManager(preferenceStorage);

    return userProfileManager.getUserSn();
  }

  public void login(H365SDK sdk, H365Config config, String domain, String languageCode, final Activity activity, final LoginCallback callback) {

    LoginManager loginManager = new LoginManager(sdk, config, domain, languageCode, hideLogo);
    // The manager is registered before start runs. If a token is already stored, start reports
    // success at once and the reference stays set until the next delivery or the next flow.
    authManagerInstance = loginManager;
    loginManager.start(activity, callback);
  }

  /**
   * Logs out through the server API via startAPI rather than the browser. The manager is still
   * registered, so a later returning link would reach it.
   */
  public void logout(H365Config h365Config, String domain, final Activity activity, final LogoutCallback callback) {

    final String token = getToken(activity);
    if (token == null || token.isEmpty()) {
      callback.onFailure("token is null or empty");
      return;
    }

    LogoutManager logoutManager = new LogoutManager(h365Config, domain, hideLogo);
    authManagerInstance = logoutManager;
    // The cache and authInfo are cleared before the request, so the next validate queries the
    // server even if this logout fails.
    validateCallbackResult = null;
    authInfo.resetAuthInfo();
    logoutManager.startAPI(activity, token, callback);
  }

  public void validate(final H365Config h365Config, final String domain, String accessToken, final Activity activity, final HttpCallback callback) {
    HttpCallback validateCallback = new HttpCallback() {
      @Override
      public void onCallback(HttpResult result) {
        // A null result skips parsing and is passed to the callback as null.
        if (result != null) {
          String userSn;
          String userId;
          try {
            // Expects a body shaped like {"data":{"uuid":...,"userSn":...}}. A non-JSON body or a
            // missing key throws JSONException, which logs a failed step while the raw result
            // still goes to the callback.
            JSONObject data = (new JSONObject(result.data)).getJSONObject("data");
            userId = data.getString("uuid");
            userSn = data.getString("userSn");

            // Store user data
            authInfo.setUserId(userId);
            // The values are stored before userSn is checked, so an empty serial number is still
            // saved.
            authInfo.setUserSn(userSn);

            PreferenceStorage preferenceStorage = new PreferenceStorage(activity);
            UserProfileManager userProfileManager = new UserProfileManager(preferenceStorage);
            userProfileManager.saveUserProfile(userSn, userId);

            if (userSn == null || userSn.isEmpty()) {
              dataAnalystManager.stepCompletionEvent("h365_sdk_validate", "h365_sdk_validate", false);
            } else {
              dataAnalystManager.stepCompletionEvent("h365_sdk_validate", "h365_sdk_validate", true);
              dataAnalystManager.setCustomerUserId(userSn);
              dataAnalystManager.gameStartEvent();
              // Only a result with a non-empty userSn is cached.
              validateCallbackResult = result;
            }
          } catch (JSONException exception) {
            dataAnalystManager.stepCompletionEvent("h365_sdk_validate", "h365_sdk_validate", false);
          }
        }
        callback.onCallback(result);
      }
    };
    // Example: the first call finds an empty cache and sends the request. After it succeeds, a
    // second call returns that same HttpResult with no network call, even if a different
    // accessToken is passed.
    if (validateCallbackResult == null) {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("merchantId", h365Config.getMerchantId());
        jsonObject.put("serviceId", h365Config.getServiceId());
        jsonObject.put("utm_source", h365Config.getChannel());
        jsonObject.put("utm_medium", "sdk");
        jsonObject.put("deviceBrand", SystemInfo.getBrand());
        jsonObject.put("deviceModel", SystemInfo.getModel());
        jsonObject.put("os", "Android");
        // sdkVersion is read from the app's string resources, so it matches the version the login
        // URL reports.
        jsonObject.put("sdkVersion", activity.getString(R.string.version));

        H365API.getUserInfo(domain, accessToken, jsonObject, validateCallback);
      } catch (JSONException exception) {
        HttpResult errorResult = new HttpResult();
        errorResult.exception = exception.getMessage();
        callback.onCallback(errorResult);
      }
    } else {
      callback.onCallback(validateCallbackResult);
    }
  }
}
