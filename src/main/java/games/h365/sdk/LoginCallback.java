/*
 * A two-outcome callback: onFailure carries error text, and onSuccess carries the service token
 * and whether the account is new.
 */
package games.h365.sdk;

public interface LoginCallback {
    void onFailure(String exception);

    void onSuccess(String serviceToken, boolean isNewAccount);
}
