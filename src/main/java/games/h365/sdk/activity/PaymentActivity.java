/*
 * Opens a payment page in the in-app browser, sending paymentId and serviceToken as headers, and
 * closes itself when the user returns. openPaymentURL stores the URI, payment ID and token as
 * extras. The first onResume that has a usable URI and payment ID launches the browser and sets
 * intentLaunched. Any later resume finishes the activity, including one triggered by the "payment"
 * callback link.
 */
package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import games.h365.sdk.appbrowser.AppBrowser;
import games.h365.sdk.appbrowser.AppBrowserHelper;

public class PaymentActivity extends Activity {

    public static final String CALLBACK_PATH = "payment";

    private static final String EXTRA_URI = "games.dedegame.sdk.EXTRA_URI";
    private static final String EXTRA_PAYMENT_ID = "games.dedegame.sdk.EXTRA_PAYMENT_ID";
    private static final String EXTRA_SERVICE_TOKEN = "games.dedegame.sdk.EXTRA_SERVICE_TOKEN";
    private static final String EXTRA_INTENT_LAUNCHED = "games.dedegame.sdk.activity.EXTRA_INTENT_LAUNCHED";

    private static final String TAG = "PaymentActivity";
    private static final String HEADER_KEY_PAYMENT_ID = "paymentId";
    private static final String HEADER_KEY_SERVICE_TOKEN = "serviceToken";

    private boolean intentLaunched;
    private AppBrowser appBrowser;


    /**
     * A launch needs both a non-empty URI and a non-empty payment ID; for example, a URI with
     * paymentId "" finishes at once. The token is not checked, so a null token still reaches
     * launch.
     */
    private void handleResumeIntent(final Intent intent) {

        final Bundle extras = intent.getExtras();

        if (!intentLaunched && extras != null) {
            final Uri uri = extras.getParcelable(EXTRA_URI);
            final String paymentId = extras.getString(EXTRA_PAYMENT_ID);
            final String serviceToken = extras.getString(EXTRA_SERVICE_TOKEN);
            if (uri != null && !uri.equals(Uri.EMPTY) && paymentId != null && !paymentId.isEmpty()) {
                intentLaunched = true;
                launch(uri, paymentId, serviceToken);
                return;
            }
        }

        finish();
    }

    private void launch(Uri uri, String paymentId, String serviceToken) {
        Bundle headers = new Bundle();
        headers.putString(HEADER_KEY_PAYMENT_ID, paymentId);
        // Unlike OpenWebPageActivity, the token header is put in the Bundle even when it is null
        // or empty.
        headers.putString(HEADER_KEY_SERVICE_TOKEN, serviceToken);
        appBrowser = AppBrowserHelper.getAppBrowser(this);
        appBrowser.launchUrl(uri, headers);
    }


    /**
     * @description 開啟appBrowser；加入headers
     */
    public static void openPaymentURL(Context context, Uri uri, String paymentId, String serviceToken) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        intent.putExtra(EXTRA_PAYMENT_ID, paymentId);
        intent.putExtra(EXTRA_SERVICE_TOKEN, serviceToken);
        // The extras are read only on the first resume; a later intent's extras are ignored once
        // intentLaunched is true.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the flag after recreation stops the payment page from being opened again for
        // the same intent.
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
        // This replaces the intent so onResume sees the callback link, which then leads to finish
        // because the flag is already set.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // handleResumeIntent either launches the payment page once or finishes the activity.
        handleResumeIntent(getIntent());
    }


}
