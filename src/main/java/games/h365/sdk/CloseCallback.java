/*
 * A callback with no arguments, implementable by a lambda or an anonymous class.
 */
package games.h365.sdk;

public interface CloseCallback {
    void onCallback();
}
