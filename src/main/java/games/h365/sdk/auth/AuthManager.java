/*
 * Package-private, so only classes in the auth package can implement or call it.
 */
package games.h365.sdk.auth;

import android.content.Intent;

/**
 * A login or logout flow that waits for the deep link its browser page returns to.
 */
interface AuthManager {
  void receiveAuthentication(Intent intent);
}
