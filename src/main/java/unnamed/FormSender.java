/*
 * Turns the add-radio form into one "Field: value" line per field, puts the Name value in the
 * subject and passes both to MailUtils for the mail app.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * Sends a suggested radio station (the add-radio form) to the station team by e-mail.
 */
public class FormSender {
    static final String TO = "info@station.example";

    /**
     * The form's fields, in the order the message lists them.
     */
    static final String[] FIELDS = {"Name", "Genre", "Description", "Logo", "Country", "Website", "Stream"};

    public static void send(Context context, Bundle form) {
        StringBuilder body = new StringBuilder();
        // A field absent from the bundle still gets its line with an empty value, e.g. no Logo
        // gives the line "Logo: ".
        for (String field : FIELDS)
            body.append(field).append(": ").append(form.getString(field, "")).append('\n');
        MailUtils.sendEmail(context, TO, "New radio: " + form.getString("Name", ""), body.toString());
    }
}
