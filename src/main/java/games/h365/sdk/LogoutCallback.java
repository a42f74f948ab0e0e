/*
 * A two-outcome callback: onFailure carries error text, and onSuccess carries nothing.
 */
package games.h365.sdk;

public interface LogoutCallback {
    void onFailure(String exception);

    void onSuccess();
}
