/*
 * A one-method callback that receives the HttpResult of a request.
 */
package games.h365.sdk;

public interface HttpCallback {
    void onCallback(HttpResult result);
}
