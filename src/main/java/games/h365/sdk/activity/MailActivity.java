/*
 * sendMail starts this activity with the address and subject as extras. onCreate builds a mailto
 * ACTION_SENDTO intent from them and starts it, so only mail apps can answer. The activity has no
 * layout and finishes at once, whether or not a mail app was found.
 */
package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Hands a mail to customer service over to the user's mail app, then finishes.
 */
public class MailActivity extends Activity {

    private static final String TAG = "MailActivity";
    private static final String EXTRA_ADDRESS = "games.dedegame.sdk.EXTRA_ADDRESS";
    private static final String EXTRA_SUBJECT = "games.dedegame.sdk.EXTRA_SUBJECT";

    public static void sendMail(Context context, String address, String subject) {
        Intent intent = new Intent(context, MailActivity.class);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_SUBJECT, subject);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getIntent().getStringExtra(EXTRA_ADDRESS)));
        mail.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra(EXTRA_SUBJECT));
        // Without a mail app, startActivity throws ActivityNotFoundException; it is caught here so
        // the activity still reaches finish.
        try {
            startActivity(mail);
        } catch (Exception e) {
            Log.e(TAG, "No mail app: " + e.getMessage());
        }
        finish();
    }
}
