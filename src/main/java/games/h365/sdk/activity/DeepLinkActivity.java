/*
 * Receives callback deep links and forwards each one to the activity named by the link's last path
 * segment. It then finishes itself in every case.
 */
package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 處理中繼Deep Link
 *
 */

public class DeepLinkActivity extends Activity {

    private static String TAG = "DeepLinkActivity";

    /**
     * The segment is matched against the CALLBACK_PATH constants; for example a link ending in
     * "/payment" gives PaymentActivity. An unknown segment returns null, so nothing is started.
     * The caller filters out null first, because a switch on a null string throws.
     */
    private Intent createIntentByLastPath(final String lastPath) {

        Intent nextIntent = null;

        switch (lastPath) {
            case AuthenticationActivity.CALLBACK_PATH:
                nextIntent = new Intent(this, AuthenticationActivity.class);
                break;
            case PaymentActivity.CALLBACK_PATH:
                nextIntent = new Intent(this, PaymentActivity.class);
                break;
            case OpenWebPageActivity.CALLBACK_PATH:
                nextIntent = new Intent(this, OpenWebPageActivity.class);
                break;

        }
        return nextIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri uri = intent.getData();

        if (uri != null) {
            String lastPath = uri.getLastPathSegment();
            Intent nextIntent = null;
            if (lastPath != null && ! lastPath.isEmpty()) {
                nextIntent = createIntentByLastPath(lastPath);
            }

            if (nextIntent != null) {
                // These flags reuse a running target instance, which then gets the link through
                // onNewIntent with its intentLaunched state intact.
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The full URI is passed on as data so the target can read it.
                nextIntent.setData(uri);
                startActivity(nextIntent);
            }
        }
        finish();
    }




}
