/*
 * Builds a localized mail subject that carries the user's ID, then passes it with the recipient
 * address to the mail activity.
 */
package games.h365.sdk.mail;

import android.app.Activity;
import android.util.Log;

import games.h365.sdk.activity.MailActivity;

public class MailProvider {

    public void mailToCS(Activity activity, String address, String userId, String language) {

        String subjectDedeUserId = "My DEDE's User ID";
        // language must not be null; a code matching none of these, like en-US itself, keeps the
        // English label.
        if (language.equals("zh-CN")) {
            subjectDedeUserId = "我的DEDE会员ID";
        } else if (language.equals("zh-TW")) {
            subjectDedeUserId = "我的DEDE會員ID";
        } else if (language.equals("en-US")) {
            subjectDedeUserId = "My DEDE's User ID";
        }
        // Example: language "fr-FR" with userId "42" falls through to the English label and gives
        // "My DEDE's User ID : 42".
        String subject = String.format("%s : %s", subjectDedeUserId, userId);

        Log.i("Mail", language);
        // A null or empty userId sends an empty subject instead of the formatted one.
        MailActivity.sendMail(activity, address, userId == null || userId.isEmpty() ? "" : subject);

    }

}
