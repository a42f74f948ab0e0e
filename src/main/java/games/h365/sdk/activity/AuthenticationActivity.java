/*
 * Opens an authorization URI in the in-app browser and passes the returning intent to
 * AuthProvider. authenticate starts the activity with the URI as an extra, and the first onResume
 * launches the browser and sets intentLaunched. A later intent arrives through onNewIntent when
 * DeepLinkActivity routes an "auth" link here. The next onResume then delivers that intent and
 * finishes the activity. The flag is kept across recreation in the saved instance state.
 */
package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import games.h365.sdk.appbrowser.AppBrowser;
import games.h365.sdk.appbrowser.AppBrowserHelper;
import games.h365.sdk.auth.AuthProvider;

public class AuthenticationActivity extends Activity {

    public static final String CALLBACK_PATH = "auth";

    private static final String EXTRA_AUTHORIZE_URI = "games.dedegame.sdk.activity.EXTRA_AUTHORIZE_URI";
    private static final String EXTRA_INTENT_LAUNCHED = "games.dedegame.sdk.activity.EXTRA_INTENT_LAUNCHED";

    private static final String TAG = "AuthenticationActivity";

    private boolean intentLaunched;
    private AppBrowser appBrowser;

    public static void authenticate(Context context, Uri uri) {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.putExtra(EXTRA_AUTHORIZE_URI, uri);
        // CLEAR_TOP brings an existing instance to the front and drops the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void deliverAuthentication(Intent intent) {
        AuthProvider.deliverAuthentication(intent);
    }

    /**
     * This runs on every resume. On the first resume with a non-empty URI it launches the browser
     * and returns, so the activity stays open. Any later resume delivers the current intent and
     * finishes, including a return without a redirect, where the original intent is delivered. A
     * missing or empty URI before launch finishes without delivering anything.
     */
    private void handleResumeIntent(final Intent intent) {
        final Bundle extras = intent.getExtras();

        if (!intentLaunched && extras != null) {
            final Uri uri = extras.getParcelable(EXTRA_AUTHORIZE_URI);
            if (uri != null && !uri.equals(Uri.EMPTY)) {
                intentLaunched = true;
                launchAuthentication(uri);
                return;
            }
        }

        if (intentLaunched) {
            deliverAuthentication(intent);
        }


        finish();
    }

    private void launchAuthentication(Uri uri) {

        // 執行外部瀏覽器
        appBrowser = AppBrowserHelper.getAppBrowser(this);
        appBrowser.launchUrl(uri);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            intentLaunched = savedInstanceState.getBoolean(EXTRA_INTENT_LAUNCHED, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_INTENT_LAUNCHED, intentLaunched);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A browser exists only if a launch happened, hence the null check.
        if(appBrowser != null) {
            appBrowser.destroy();
            appBrowser = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads getIntent(), so without this call the original authorize intent would be
        // delivered instead of the callback link.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleResumeIntent(getIntent());
    }



}
