/*
 * Opens the settings activity from the drawer of a MultiScreen fixture and clicks its link
 * preferences, reading the intents they start. It also sets list preferences and then builds a
 * fresh screen to check that they apply on the next start. The screen field is replaced mid-test,
 * so tearDown closes whichever screen is current.
 */
package com.galmenix.fm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.fm.fragment.FragmentDetailList;
import com.galmenix.fm.testing.MultiScreen;
import com.galmenix.fm.testing.Screens;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen from the drawer, its links, and the settings taking effect.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Not final because a test replaces it with a new screen after changing settings.
     */
    private MultiScreen screen = new MultiScreen();
    /**
     * Set by openSettings; click reads started intents from it, so openSettings must run first.
     */
    private Activity settings;

    @After
    public void tearDown() {
        screen.close();
    }

    private PreferenceFragmentCompat openSettings() {
        Screens.drawer(screen.activity, R.id.action_settings);
        settings = Screens.next(screen.activity);
        // The preference fragment sits in the R.id.settings container of the settings activity.
        return (PreferenceFragmentCompat) ((SettingsActivity) settings).getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private Intent click(PreferenceFragmentCompat fragment, String key) {
        fragment.findPreference(key).performClick();
        // getNextStartedActivity returns the pending intent and removes it, so each click reads
        // only its own.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void eachLinkReachesItsTarget() {
        PreferenceFragmentCompat fragment = openSettings();
        assertEquals(settings.getString(R.string.settings_title), ((SettingsActivity) settings).getSupportActionBar().getTitle());
        assertEquals("https://station.example/", click(fragment, "action_website").getStringExtra("KEY_SHOW_URL"));
        assertEquals("https://station.example/privacy_policy.html", click(fragment, "action_privacy_policy").getStringExtra("KEY_SHOW_URL"));
        Intent terms = click(fragment, "action_term_of_use");
        assertEquals(XRadioShowUrlActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://station.example/term_of_use.html", terms.getStringExtra("KEY_SHOW_URL"));
        // The contact link starts a chooser that wraps the mail intent in EXTRA_INTENT.
        Intent mail = click(fragment, "action_contact_us").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"info@station.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("market://details?id=com.galmenix.fm", click(fragment, "action_google_play").getDataString());
    }

    @Test
    public void theChosenHomeTabLayoutAndBlurTakeEffect() {
        PreferenceFragmentCompat fragment = openSettings();
        ((ListPreference) fragment.findPreference("panel_main")).setValue("genre");
        View root = settings.getWindow().getDecorView();
        // Both the restart snack bar text and its action must be on screen after the home tab
        // changes.
        MultiScreen.text(root, settings.getString(R.string.settings_snack_bar_restart));
        MultiScreen.text(root, settings.getString(R.string.settings_restart_action));
        ((ListPreference) fragment.findPreference("panel_main_genres")).setValue("2");
        ((ListPreference) fragment.findPreference("panel_radio_type")).setValue("1");
        fragment.findPreference("blur_background").performClick();

        // the app started again
        screen.close();
        // A new fixture starts the app again, reading the settings saved above.
        screen = new MultiScreen();
        TabLayout tabs = screen.view(R.id.tab_layout);
        // Genre 2 makes Jazz the first tab.
        assertEquals("Jazz", tabs.getTabAt(0).getText().toString());
        // After the blur_background click the overlay is GONE.
        assertEquals(View.GONE, screen.view(R.id.background_overlay).getVisibility());
        View station = Screens.row(screen.activity, FragmentDetailList.class, 0);
        assertEquals("Jazz Cafe", ((TextView) station.findViewById(R.id.tv_item_name)).getText().toString());
        // a grid with the large divider
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) station.getParent()).getLayoutManager()).getSpanCount());
    }
}
