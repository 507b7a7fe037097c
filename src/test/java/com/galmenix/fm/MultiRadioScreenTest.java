/*
 * Opens the multi-radio main screen through AppLauncher, or from the splash activity, and checks
 * what a user meets there. That covers the toolbar title, the tab labels and rows, search and
 * genre lists opened over the tabs, the drawer, the home tab setting, and playback stopping when
 * the app is left. The activity controller and the ServiceRunner are created per test and torn
 * down together in tearDown. tearDown also clears the default shared preferences and releases the
 * DataManager and PlaybackManager singletons, so settings and singleton state from one test do not
 * reach the next. Waits that need the main looper to run go through idleUntil.
 */
package com.galmenix.fm;

import static com.galmenix.fm.testing.PlaybackTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.fragment.FragmentDetailList;
import com.galmenix.fm.fragment.FragmentGenre;
import com.galmenix.fm.fragment.FragmentNew;
import com.galmenix.fm.fragment.FragmentTheme;
import com.galmenix.fm.fragment.FragmentTopChart;
import com.galmenix.fm.testing.AppLauncher;
import com.galmenix.fm.testing.Screens;
import com.galmenix.fm.testing.ServiceRunner;
import com.galmenix.fm.testing.ShadowRealtimeAudioTrack;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PlaybackManager;
import unnamed.PreferenceHelper;

/**
 * The multi-radio main screen as a user reaches it from the launcher (offline shipped settings;
 * the countries come from the API server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class MultiRadioScreenTest {
    /**
     * The application context; its default preferences and the singletons built from it outlive
     * any activity, hence the cleanup in tearDown.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the activity last launched so tearDown can close it; null when nothing is left to
     * close.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Holds the services started during a test; until waits on them and tearDown destroys them.
     */
    private final ServiceRunner services = new ServiceRunner();

    @After
    public void tearDown() {
        // Takes the activity through pause, stop and destroy in lifecycle order before the
        // services and singletons are released.
        if (controller != null)
            controller.pause().stop().destroy();
        services.destroy();
        // commit writes synchronously, unlike apply, so the next test starts from empty
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        // The singletons live in static state shared across tests, so they are released after the
        // activity that used them is gone.
        DataManager.getInstance(context).release();
        PlaybackManager.getInstance().release();
    }

    private XMultiRadioMainActivity launch() {
        // Stores the controller as it launches, so every screen opened this way is closed in
        // tearDown; the cast fails if the launcher opens another activity.
        return (XMultiRadioMainActivity) (controller = AppLauncher.launch()).get();
    }

    /**
     * Collects the tab labels in display order; a tab with no text becomes "null" through
     * String.valueOf.
     */
    private static List<String> tabs(Activity a) {
        TabLayout tabLayout = a.findViewById(R.id.tab_layout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++)
            labels.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        return labels;
    }

    /**
     * The launcher hands the alarm's flag to the multi-radio screen, which shows its
     * toolbar, the tabs and the featured radios in the first tab.
     */
    @Test
    public void theLauncherOpensTheMainScreenWithItsTabsAndTopChart() {
        // Builds the splash activity with the Radio extra set and takes it through setup, as a
        // launcher start with that flag would.
        Activity splash = Robolectric.buildActivity(XRadioSplashActivity.class, new Intent().putExtra("Radio", true)).setup().get();
        // started returns the intent the splash activity started next, which the checks below
        // read.
        Intent next = AppLauncher.started(splash);
        assertEquals(XMultiRadioMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("Radio", false));
        assertTrue(splash.isFinishing());

        // follow opens the activity that intent names, so the main screen receives the same
        // extras.
        controller = AppLauncher.follow(next);
        XMultiRadioMainActivity a = (XMultiRadioMainActivity) controller.get();
        assertEquals("Radio", Screens.title(a));
        assertEquals(Arrays.asList("Top chart", "New", "Countries", "Genres", "Favorites", "Themes"), tabs(a));
        // The first tab shows its first three rows in this order.
        assertEquals(Arrays.asList("Jazz Cafe", "Rock Highway", "Paris Classique"), Screens.names(a, FragmentTopChart.class, 3));
    }

    /**
     * A tab loads its list when it is picked; a theme picked in the themes tab is
     * stored and shown on the player bar.
     */
    @Test
    public void eachTabListsItsItemsWhenPickedAndAThemeApplies() {
        XMultiRadioMainActivity a = launch();
        RecyclerView newList = Screens.list(a, FragmentNew.class);
        // Before its tab is picked the New list has either no adapter or an empty one, so tabs
        // load their lists lazily.
        assertEquals(0, newList.getAdapter() == null ? 0 : newList.getAdapter().getItemCount());
        Screens.tab(a, R.string.title_tab_new);
        assertEquals(Arrays.asList("Jazz Cafe", "Rock Highway", "Paris Classique"), Screens.names(a, FragmentNew.class, 3));

        Screens.tab(a, R.string.title_tab_themes);
        assertEquals(Arrays.asList("Ocean", "Sunset"), Screens.names(a, FragmentTheme.class, 2));
        Screens.row(a, FragmentTheme.class, 1).performClick();
        // The second theme row stores theme id 2 and its start color in the preferences.
        assertEquals(2, PreferenceHelper.getThemeId(a));
        assertEquals("#E65100", PreferenceHelper.getStartColor(a));
        // Once a theme applies, the small player's background is built as a GradientDrawable.
        assertTrue(a.findViewById(R.id.layout_small_player).getBackground() instanceof GradientDrawable);
    }

    /**
     * Search and a genre's radios open over the tabs; back returns home.
     */
    @Test
    public void searchAndGenreListsOpenInTheContentAreaAndBackReturnsHome() {
        XMultiRadioMainActivity a = launch();
        Menu menu = ((Toolbar) a.findViewById(R.id.my_toolbar)).getMenu();
        // expandActionView returns true when the search item opens its view; the query is then
        // submitted, since the second argument is true.
        assertTrue(menu.findItem(R.id.action_search).expandActionView());
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("rock", true);
        assertEquals("Search", Screens.title(a));
        // home is false while a list is open over the tabs.
        assertFalse(Screens.home(a));
        assertEquals(Arrays.asList("Rock Highway", "Shibuya Rock FM"), Screens.names(a, FragmentDetailList.class, 2));
        // Back from the search list restores the home screen and its title.
        a.onBackPressed();
        assertTrue(Screens.home(a));
        assertEquals("Radio", Screens.title(a));

        Screens.tab(a, R.string.title_tab_genres);
        assertEquals(Arrays.asList("Rock", "Jazz", "Classical", "Pop"), Screens.names(a, FragmentGenre.class, 4));
        // Row 1 of the genres list is Jazz, which then titles the screen.
        Screens.row(a, FragmentGenre.class, 1).performClick();
        assertEquals("Jazz", Screens.title(a));
        // Search is hidden while the genre's list is open and visible again after back.
        assertFalse(menu.findItem(R.id.action_search).isVisible());
        assertEquals(Arrays.asList("Jazz Cafe", "Blue Note Nights"), Screens.names(a, FragmentDetailList.class, 2));
        a.onBackPressed();
        assertTrue(Screens.home(a));
        assertTrue(menu.findItem(R.id.action_search).isVisible());
        // The container empties only after the fragment removal runs on the looper, hence the wait
        // rather than an immediate check.
        assertTrue(idleUntil(() -> ((ViewGroup) a.findViewById(R.id.container)).getChildCount() == 0));
    }

    /**
     * Whether the drawer comes to the state; it slides as frames are drawn, which the host does
     * not do by itself.
     */
    private static boolean slides(DrawerLayout drawer, boolean open) {
        // Each poll calls computeScroll, which advances the drawer's slide by one step, and then
        // checks whether it has reached the wanted state.
        return idleUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    /**
     * The toolbar button opens the drawer, which shows only the items this app has; an item
     * closes it (the items' targets: their jobs' tests).
     */
    @Test
    public void theToolbarButtonOpensTheDrawerAndAnItemClosesIt() {
        XMultiRadioMainActivity a = launch();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        Toolbar toolbar = a.findViewById(R.id.my_toolbar);
        // The navigation button is the toolbar's ImageButton child; clicking every such child
        // opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(slides(drawer, true));

        // These items are in the drawer menu but stay hidden.
        for (int id : new int[]{R.id.action_facebook, R.id.action_twitter, R.id.action_insta, R.id.action_setting_ads})
            assertFalse(Screens.drawer(a).findItem(id).isVisible());
        // Picking the sleep item opens a dialog and closes the drawer.
        Screens.drawer(a, R.id.action_sleep_mode);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(slides(drawer, false));
    }

    /**
     * The tabs follow the home tab setting (the genre home tab too).
     */
    @Test
    public void theHomeTabSettingChoosesTheFirstTab() {
        // Each row holds the panel_main value and then the expected tab labels; the first label is
        // the home tab, so genre 2 shows Jazz, country 2 shows Japan, and fav drops the separate
        // Favorites tab.
        String[][] cases = {
                {"genre", "Jazz", "New", "Countries", "Genres", "Favorites", "Themes"},
                {"country", "Japan", "New", "Countries", "Genres", "Favorites", "Themes"},
                {"fav", "Favorites", "New", "Countries", "Genres", "Themes"},
                {"new", "New", "New", "Countries", "Genres", "Favorites", "Themes"}};
        for (String[] c : cases) {
            // Written before launch because the tabs are built from these settings when the
            // activity starts; value 2 picks the genre or country for the home tab.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("panel_main", c[0])
                    .putString("panel_main_genres", "2").putString("panel_main_countries", "2").commit();
            XMultiRadioMainActivity a = launch();
            assertEquals(Arrays.asList(c).subList(1, c.length), tabs(a));
            // Only the genre case checks rows: the home tab then lists that genre's radios.
            if (c[0].equals("genre"))
                assertEquals(Arrays.asList("Jazz Cafe", "Blue Note Nights"), Screens.names(a, FragmentDetailList.class, 2));
            // Each launch in the loop is closed here, because the next launch overwrites
            // controller.
            controller.pause().stop().destroy();
        }
        // Cleared so tearDown does not try to destroy the last activity a second time.
        controller = null;
    }

    /**
     * Back at home leaves the app and stops the radio playing.
     */
    @Test
    @Config(shadows = ShadowRealtimeAudioTrack.class)
    public void leavingTheAppStopsPlayback() {
        XMultiRadioMainActivity a = launch();
        List<String> actions = new ArrayList<>();
        // Records the KEY_ACTION extra of every player broadcast; registered not exported, so only
        // broadcasts from this app arrive.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                actions.add(i.getStringExtra("KEY_ACTION"));
            }
        }, new IntentFilter(context.getPackageName() + ".action.ACTION_BROADCAST_PLAYER"), Context.RECEIVER_NOT_EXPORTED);
        Screens.row(a, FragmentTopChart.class, 0).performClick();
        // Waits on the running services until the play action has been broadcast.
        services.until(() -> actions.contains(".action.ACTION_PLAY"));

        // Back on the home screen finishes the activity, and the test then expects a stop
        // broadcast and an unprepared player.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        services.until(() -> actions.contains(".action.ACTION_STOP"));
        assertFalse(PlaybackManager.getInstance().isPrepared());
    }
}
