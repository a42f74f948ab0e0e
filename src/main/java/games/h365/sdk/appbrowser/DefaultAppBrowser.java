/*
 * Opens URLs in whatever external app handles ACTION_VIEW, started from the stored Context. Extra
 * headers travel as Browser.EXTRA_HEADERS. The receiving browser decides whether to honour them.
 * The SDK holds nothing to release, so destroy does nothing.
 */
package games.h365.sdk.appbrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;

public class DefaultAppBrowser implements AppBrowser {

  private Context context;

  DefaultAppBrowser(Context context) {

    this.context = context;
  }

  @Override
  public void destroy() {
    // Browser won't be destroy in any case
  }

  @Override
  public void launchUrl(Uri uri) {
    // The Uri is rebuilt from its string form before it goes into the intent.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
    context.startActivity(intent);
  }

  @Override
  public void launchUrl(Uri uri, Bundle httpHeaders) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
    // The headers Bundle is attached as-is, and the receiving browser decides whether to send
    // them.
    intent.putExtra(Browser.EXTRA_HEADERS, httpHeaders);
    context.startActivity(intent);
  }
}
