/*
 * Fills a mail intent with recipient, subject and body and starts it through a chooser.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the user's mail app with a message filled in.
 */
public class MailUtils {

    public static void sendEmail(Context context, String to, String subject, String body) {
        // SENDTO on a bare mailto: URI matches only mail apps; EXTRA_EMAIL must hold a String
        // array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        ShareUtil.start(context, Intent.createChooser(intent, null));
    }
}
