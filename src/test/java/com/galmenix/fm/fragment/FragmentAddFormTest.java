/*
 * Opens the add-radio form from the drawer, fills three of its seven fields and submits it. The
 * test then reads the mail intent that is wrapped inside the started activity intent, and checks
 * that the dialog stays open afterwards.
 */
package com.galmenix.fm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.galmenix.fm.R;
import com.galmenix.fm.testing.MultiScreen;
import com.galmenix.fm.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A station suggested through the drawer's add-radio form goes out by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentAddFormTest {
    private final MultiScreen screen = new MultiScreen();

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void theFilledFormIsSentByMailEmptyFieldsBlank() {
        Screens.drawer(screen.activity, R.id.action_add_form);
        // The form is a DialogFragment looked up by its tag, add_form.
        DialogFragment form = (DialogFragment) screen.activity.getSupportFragmentManager().findFragmentByTag("add_form");
        ((EditText) form.requireView().findViewById(R.id.name_input)).setText("Lake FM");
        ((EditText) form.requireView().findViewById(R.id.genre_input)).setText("Folk");
        ((EditText) form.requireView().findViewById(R.id.stream_input)).setText("http://lake.example/live");
        form.requireView().findViewById(R.id.submit_button).performClick();
        // The started intent carries the mail intent as EXTRA_INTENT, the way a chooser does, so
        // the test unwraps it before checking it.
        Intent mail = shadowOf(screen.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("info@station.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("New radio: Lake FM", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body lists every field on its own line in a fixed order: Name, Genre, Description,
        // Logo, Country, Website, Stream. A field left empty keeps its label with nothing after it
        // instead of being dropped. The subject is "New radio: " followed by the entered name.
        assertEquals("Name: Lake FM\nGenre: Folk\nDescription: \nLogo: \nCountry: \nWebsite: \nStream: http://lake.example/live\n",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        // the form stays open
        assertTrue(form.getDialog().isShowing());
    }
}
