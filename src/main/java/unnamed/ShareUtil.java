/*
 * Starts other apps for sharing and for links. shareText wraps an ACTION_SEND plain-text intent in
 * a chooser titled with the share menu label. openUrl builds an ACTION_VIEW intent for the parsed
 * address. Both go through start.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galmenix.fm.R;

/**
 * Hands text and links to other apps.
 */
public class ShareUtil {

    /**
     * Offers the text to the apps that take plain text (the system chooser).
     */
    public static void shareText(Context context, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        start(context, Intent.createChooser(share, context.getString(R.string.title_menu_share)));
    }

    /**
     * Opens the address in a browser (or the app that handles it).
     */
    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Starts the intent; nothing happens when no app takes it.
     */
    static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws. An Activity keeps the new screen in its own
        // task.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
