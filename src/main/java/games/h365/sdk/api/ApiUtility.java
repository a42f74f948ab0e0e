/*
 * Builds a URI from its parts and hands it to a fresh HttpClient with the chosen verb. No state is
 * kept between calls, so requests never share headers or bodies.
 */
package games.h365.sdk.api;

import android.net.Uri;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpClient;

import java.util.Map;

public class ApiUtility {

  /**
   * Sends one request on a new HttpClient. The endpoint is appended to the domain as a path
   * ("https://host/api/v1/" + "user" gives "https://host/api/v1/user"), each query entry becomes
   * a query parameter, a non-empty token goes as a Bearer Authorization header, and a non-null
   * body is written as the request body. callback may be null.
   */
  public static void send(String domain, String endpoint, Map<String, String> query, String token, String body, ApiMethod method, final HttpCallback callback) {

    Uri.Builder builder = Uri.parse(domain).buildUpon();
    if (endpoint != null && !endpoint.isEmpty()) {
      // appendEncodedPath takes the endpoint as already encoded, so slashes inside it stay path
      // separators.
      builder.appendEncodedPath(endpoint);
    }
    if (query != null) {
      for (Map.Entry<String, String> entry : query.entrySet()) {
        // appendQueryParameter encodes each key and value; a null query or an empty map adds
        // nothing.
        builder.appendQueryParameter(entry.getKey(), entry.getValue());
      }
    }

    HttpClient client = new HttpClient();
    if (token != null && !token.isEmpty()) {
      client.setAuthorization(token);
    }
    if (body != null) {
      client.setBody(body);
    }
    // A null method falls through to GET, and a body that was set is passed to the client whatever
    // the verb.
    if (method == ApiMethod.POST) {
      client.post(builder.build(), callback);
    } else {
      client.get(builder.build(), callback);
    }
  }
}
