/*
 * A one-method callback that receives whether the saved domain is valid.
 */
package games.h365.sdk;

public interface CheckSavedDomainAvailableCallback {
    void onCallback(boolean isDomainValid);
}
