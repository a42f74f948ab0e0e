/*
 * A browser abstraction: launchUrl with or without extra HTTP headers, and destroy to release the
 * browser.
 */
package games.h365.sdk.appbrowser;

import android.net.Uri;
import android.os.Bundle;

public interface AppBrowser {
    void destroy();

    void launchUrl(Uri uri);

    void launchUrl(Uri uri, Bundle httpHeaders);
}
