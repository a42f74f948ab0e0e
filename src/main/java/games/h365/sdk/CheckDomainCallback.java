/*
 * A one-method callback that receives a URL string, so a lambda can implement it.
 */
package games.h365.sdk;

public interface CheckDomainCallback {
    void onCallback(String url);
}
