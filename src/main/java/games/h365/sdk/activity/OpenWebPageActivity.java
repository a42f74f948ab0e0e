/*
 * Opens a web page in the in-app browser, optionally sending a serviceToken header, and closes
 * itself when the user comes back. openWebPage passes the URI and token as extras. The first
 * onResume launches the browser and sets intentLaunched, and any later resume finds the flag set
 * and finishes. Unlike the authentication flow, nothing from a returning intent is read.
 */
package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import games.h365.sdk.appbrowser.AppBrowser;
import games.h365.sdk.appbrowser.AppBrowserHelper;

public class OpenWebPageActivity extends Activity {

    public static final String CALLBACK_PATH = "openWebPage";

    private static final String EXTRA_URI = "games.dedegame.sdk.EXTRA_URI";
    private static final String EXTRA_SERVICE_TOKEN = "games.dedegame.sdk.EXTRA_SERVICE_TOKEN";
    private static final String EXTRA_INTENT_LAUNCHED = "games.dedegame.sdk.activity.EXTRA_INTENT_LAUNCHED";

    private static final String TAG = "OpenWebPageActivity";
    private static final String HEADER_KEY_SERVICE_TOKEN = "serviceToken";

    private boolean intentLaunched;
    private AppBrowser appBrowser;


    /**
     * On the first resume with a non-empty URI the browser is launched, and the method returns
     * without finishing so the activity stays under the browser. Every other case finishes at
     * once.
     */
    private void handleResumeIntent(final Intent intent) {

        final Bundle extras = intent.getExtras();

        if (!intentLaunched && extras != null) {
            final Uri uri = extras.getParcelable(EXTRA_URI);
            final String serviceToken = extras.getString(EXTRA_SERVICE_TOKEN);
            if (uri != null && !uri.equals(Uri.EMPTY)) {
                intentLaunched = true;
                // A null or empty token falls back to the plain launch, so no empty header is
                // sent.
                if (serviceToken != null && !serviceToken.isEmpty()) {
                    launch(uri, serviceToken);
                } else {
                    launch(uri);
                }
                return;
            }
        }

        finish();
    }

    private void launch(Uri uri) {
        // 執行外部瀏覽器
        appBrowser = AppBrowserHelper.getAppBrowser(this);
        appBrowser.launchUrl(uri);
    }

    /**
     * The header is passed as a Bundle keyed "serviceToken" to the browser's launchUrl.
     */
    private void launch(Uri uri, String serviceToken) {
        Bundle headers = new Bundle();
        headers.putString(HEADER_KEY_SERVICE_TOKEN, serviceToken);
        appBrowser = AppBrowserHelper.getAppBrowser(this);
        appBrowser.launchUrl(uri, headers);
    }


    /**
     * @description 開啟appBrowser；加入headers
     */
    public static void openWebPage(Context context, Uri uri, String serviceToken) {
        Intent intent = new Intent(context, OpenWebPageActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        // The token may be null, and handleResumeIntent treats null the same as empty.
        intent.putExtra(EXTRA_SERVICE_TOKEN, serviceToken);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is restored after recreation, so a resume with the same intent finishes instead
        // of opening the browser again.
        intentLaunched = savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_INTENT_LAUNCHED, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_INTENT_LAUNCHED, intentLaunched);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The browser is released only when a launch created it.
        if(appBrowser != null) {
            appBrowser.destroy();
            appBrowser = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This lets onResume see the latest intent. intentLaunched is already true by then, so its
        // extras are ignored and the activity finishes.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleResumeIntent(getIntent());
    }


}
