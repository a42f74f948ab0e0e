/*
 * Wraps each backend endpoint as a static call that fixes the relative path and HTTP method, then
 * hands the domain, token, optional data map and body to ApiUtility.send, which reports the
 * outcome to the caller's HttpCallback. POST calls serialize their JSONObject body with
 * toString(), and GET calls send a null body. login is the only call that sends no token, and
 * eventRecord passes no callback, so its caller receives no result.
 */
package games.h365.sdk.api;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class H365API {

  public static void authentication(String domain, JSONObject body, String token, final HttpCallback callback) {

    String endPoint = "user/authentication";
    ApiMethod method = ApiMethod.POST;

    // The body must not be null, because body.toString() would throw NullPointerException before
    // any request is made.
    ApiUtility.send(domain, endPoint, null, token, body.toString(), method, callback);
  }

  public static void createPayment(String domain, String token, JSONObject body, final HttpCallback callback) {

    String endPoint = "payment";
    ApiMethod method = ApiMethod.POST;

    ApiUtility.send(domain, endPoint, null, token, body.toString(), method, callback);
  }

  public static void eventRecord(String domain, String token, JSONObject body) {

    String endPoint = "cps/track";
    ApiMethod method = ApiMethod.POST;
    // A null callback is passed, so nothing from this request reaches the caller.
    ApiUtility.send(domain, endPoint, null, token, body.toString(), method, null);
  }

  public static void getUser(String domain, String token, final HttpCallback callback) {

    String endPoint = "user";
    ApiMethod method = ApiMethod.GET;
    ApiUtility.send(domain, endPoint, null, token, null, method, callback);
  }

  /**
   * Copies each top-level key of body into a String map, which is sent as the data of a GET rather
   * than as a body.
   */
  public static void getUserInfo(final String domain, final String token, final JSONObject body, final HttpCallback callback) {

    try {
      Map<String, String> data = new HashMap<>();
      for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
        String key = keys.next();
        // A value that getString can't read raises JSONException, and in that case the request is
        // never sent.
        data.put(key, body.getString(key));
      }

      String endPoint = "user/get-user-info";
      ApiMethod method = ApiMethod.GET;
      ApiUtility.send(domain, endPoint, data, token, null, method, callback);
    } catch (JSONException exception) {
      // The failure is delivered through the same callback, with only the exception message set,
      // so callers handle parse errors and HTTP errors in one place.
      HttpResult errorResult = new HttpResult();
      errorResult.exception = exception.getMessage();
      callback.onCallback(errorResult);
    }
  }

  public static void getUserNotification(String domain, String token, final HttpCallback callback) {

    String endPoint = "notification/unread/count";
    ApiMethod method = ApiMethod.GET;
    ApiUtility.send(domain, endPoint, null, token, null, method, callback);
  }

  public static void login(String domain, JSONObject body, final HttpCallback callback) {

    String endPoint = "user/login";
    ApiMethod method = ApiMethod.POST;

    // Login runs before a session exists, so the token argument is null.
    ApiUtility.send(domain, endPoint, null, null, body.toString(), method, callback);
  }

  public static void logout(String domain, JSONObject body, String token, final HttpCallback callback) {

    String endPoint = "user/logout";
    ApiMethod method = ApiMethod.POST;

    ApiUtility.send(domain, endPoint, null, token, body.toString(), method, callback);
  }
}
