/*
 * Runs one login attempt. start either reports the stored token at once, with isNewUser false, or
 * opens AuthenticationActivity on a login URL built from the domain and config, whose callback is
 * the SDK's "auth" deep link. When that link comes back, receiveAuthentication reads its token
 * parameter, saves or clears the stored token, and reports to the LoginCallback. start must run
 * first, because it sets the callback and userProfileManager that receiveAuthentication uses.
 */
package games.h365.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import games.h365.sdk.H365Config;
import games.h365.sdk.H365SDK;
import games.h365.sdk.LoginCallback;
import games.h365.sdk.R;
import games.h365.sdk.activity.AuthenticationActivity;
import games.h365.sdk.util.DeepLinkHelper;
import games.h365.sdk.util.PreferenceStorage;
import games.h365.sdk.util.SystemInfo;

class LoginManager implements AuthManager {

  private static final String PATH = "login";
  private static final String TAG = "LoginManager";

  private Activity activity;
  private LoginCallback callback;
  private String domain;
  private String languageCode;
  private H365Config config;
  private H365SDK sdk;
  private UserProfileManager userProfileManager;

  private boolean hideLogo = false;

  LoginManager(H365SDK sdk, H365Config config, String domain, String languageCode, boolean hideLogo) {

    this.sdk = sdk;
    this.config = config;
    this.domain = domain;
    this.languageCode = languageCode;
    this.hideLogo = hideLogo;
  }

  private Uri generateURI(Activity activity) {

    // The login page receives the merchant, service, channel, device and language, plus a return
    // link. hideLogo is sent as the text "true" or "false".
    return Uri.parse(domain)
      .buildUpon()
      .appendQueryParameter("login", "true")
      .appendQueryParameter("merchantId", config.getMerchantId())
      .appendQueryParameter("serviceId", config.getServiceId())
      .appendQueryParameter("utm_source", config.getChannel())
      .appendQueryParameter("utm_medium", "sdk")
      .appendQueryParameter("callback", DeepLinkHelper.getDeepLinkURL(activity, "auth"))
      .appendQueryParameter("brand", SystemInfo.getBrand())
      .appendQueryParameter("model", SystemInfo.getModel())
      .appendQueryParameter("os", "Android")
      .appendQueryParameter("language", languageCode)
      .appendQueryParameter("hideLogo", String.valueOf(hideLogo))
      .appendQueryParameter("sdkVersion", activity.getString(R.string.version))
      .build();
  }

  private void prepareLogin(Activity activity) {

    Uri uri = generateURI(activity);

    AuthenticationActivity.authenticate(activity, uri);
  }

  @Override
  public void receiveAuthentication(Intent intent) {

    Uri data = intent.getData();

    if (data == null) {
      // Any failed return clears the stored token, so the next start opens the login page again
      // instead of reusing a stale token.
      userProfileManager.clearToken();
      callback.onFailure("The authentication is empty.");
    } else {
      try {
        String token = data.getQueryParameter("token");
        // Defaults to true when the parameter is absent. Only a value of "false" or "0", in any
        // case, gives false.
        boolean isNewUser = data.getBooleanQueryParameter("newUserInService", true);

        // Only an absent token is rejected; an empty token value is saved as it is.
        if (token == null) {
          userProfileManager.clearToken();
          callback.onFailure("The authentication is invalid.");
        } else {
          userProfileManager.saveToken(token);
          // The token reported is the one read back from storage, not the raw parameter.
          callback.onSuccess(userProfileManager.getToken(), isNewUser);
        }
      } catch (Exception exception) {
        userProfileManager.clearToken();
        callback.onFailure(exception.getMessage());
      }
    }
  }

  void start(Activity activity, LoginCallback callback) {

    this.activity = activity;
    this.callback = callback;
    userProfileManager = new UserProfileManager(new PreferenceStorage(this.activity));

    String token = userProfileManager.getToken();

    // A null or empty stored token both lead to the browser login.
    if (token == null || token.length() == 0) {
      prepareLogin(this.activity);
    } else {
      this.callback.onSuccess(token, false);
    }
  }
}
