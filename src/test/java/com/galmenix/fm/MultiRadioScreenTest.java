package com.galmenix.fm;

import static com.galmenix.fm.testing.PlaybackTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brisania.equalizer.DialogEqualizerFragment;
import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.testing.StreamServiceRunner;
import com.galmenix.fm.testing.AppLauncher;
import com.galmenix.fm.testing.ShadowRealtimeAudioTrack;
import com.google.android.material.navigation.NavigationView;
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
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> controller;
    private final StreamServiceRunner streams = new StreamServiceRunner();

    @After
    public void tearDown() {
        if (controller != null)
            controller.pause().stop().destroy();
        streams.destroy();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        DataManager.getInstance(context).release();
        PlaybackManager.getInstance().release();
    }

    private XMultiRadioMainActivity launch() {
        return (XMultiRadioMainActivity) (controller = AppLauncher.launch()).get();
    }

    public static List<String> tabs(Activity a) {
        TabLayout tabLayout = a.findViewById(R.id.tab_layout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++)
            labels.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        return labels;
    }

    /**
     * Taps the tab; the names its list shows once it shows count of them.
     */
    public static List<String> openTab(Activity a, int index, int count) {
        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(index).select();
        return names(tab(a, index), count);
    }

    public static View tab(Activity a, int index) {
        return ((FragmentStatePagerAdapter) ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter()).getItem(index).getView();
    }

    /**
     * The names the list under root shows, once it shows count of them.
     */
    public static List<String> names(View root, int count) {
        assertTrue(idleUntil(() -> shown(root).size() == count));
        return shown(root);
    }

    private static List<String> shown(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString());
        return names;
    }

    public static void tap(View root, String name) {
        assertTrue(idleUntil(() -> shown(root).contains(name)));
        ((RecyclerView) root.findViewById(R.id.recycler_view)).getChildAt(shown(root).indexOf(name)).performClick();
    }

    public static String title(XMultiRadioMainActivity a) {
        return ((TextView) a.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    public static boolean home(Activity a) {
        return a.findViewById(R.id.view_pager).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.layout_container).getVisibility() == View.GONE;
    }

    /**
     * J2, J7, J25: the launcher hands the alarm's flag to the multi-radio screen, which shows its
     * toolbar, the tabs and the featured radios in the first tab.
     */
    @Test
    public void theLauncherOpensTheMainScreenWithItsTabsAndTopChart() {
        Activity splash = Robolectric.buildActivity(XRadioSplashActivity.class, new Intent().putExtra("Radio", true)).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
        assertEquals(XMultiRadioMainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("Radio", false));
        assertTrue(splash.isFinishing());

        controller = AppLauncher.follow(next[0]);
        XMultiRadioMainActivity a = (XMultiRadioMainActivity) controller.get();
        assertEquals("Radio", title(a));
        assertEquals(Arrays.asList("Top chart", "New", "Countries", "Genres", "Favorites", "Themes"), tabs(a));
        assertEquals(Arrays.asList("Jazz Cafe", "Rock Highway", "Paris Classique"), names(tab(a, 0), 3));
    }

    /**
     * J24, J26, J29: a tab loads its list when it is picked; a theme picked in the themes tab is
     * stored and shown on the player bar.
     */
    @Test
    public void eachTabListsItsItemsWhenPickedAndAThemeApplies() {
        XMultiRadioMainActivity a = launch();
        RecyclerView newList = tab(a, 1).findViewById(R.id.recycler_view);
        assertEquals(0, newList.getAdapter() == null ? 0 : newList.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Jazz Cafe", "Rock Highway", "Paris Classique"), openTab(a, 1, 3));

        assertEquals(Arrays.asList("Ocean", "Sunset"), openTab(a, 5, 2));
        tap(tab(a, 5), "Sunset");
        assertEquals(2, PreferenceHelper.getThemeId(a));
        assertEquals("#E65100", PreferenceHelper.getStartColor(a));
        assertTrue(a.findViewById(R.id.layout_small_player).getBackground() instanceof GradientDrawable);
    }

    /**
     * J10, J11, J28, J30: search and a genre's radios open over the tabs; back returns home.
     */
    @Test
    public void searchAndGenreListsOpenInTheContentAreaAndBackReturnsHome() {
        XMultiRadioMainActivity a = launch();
        Menu menu = ((Toolbar) a.findViewById(R.id.my_toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_search).expandActionView());
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("rock", true);
        assertEquals("Search", title(a));
        assertFalse(home(a));
        assertEquals(Arrays.asList("Rock Highway", "Shibuya Rock FM"), names(a.findViewById(R.id.container), 2));
        a.onBackPressed();
        assertTrue(home(a));
        assertEquals("Radio", title(a));

        assertEquals(Arrays.asList("Rock", "Jazz", "Classical", "Pop"), openTab(a, 3, 4));
        tap(tab(a, 3), "Jazz");
        assertEquals("Jazz", title(a));
        assertFalse(menu.findItem(R.id.action_search).isVisible());
        assertEquals(Arrays.asList("Jazz Cafe", "Blue Note Nights"), names(a.findViewById(R.id.container), 2));
        a.onBackPressed();
        assertTrue(home(a));
        assertTrue(menu.findItem(R.id.action_search).isVisible());
        assertTrue(idleUntil(() -> ((ViewGroup) a.findViewById(R.id.container)).getChildCount() == 0));
    }

    /**
     * Whether the drawer comes to the state; it slides as frames are drawn, which the host does
     * not do by itself.
     */
    private static boolean slides(DrawerLayout drawer, boolean open) {
        return idleUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    /**
     * J9: the toolbar button opens the drawer, and each item shown reaches its screen or dialog.
     */
    @Test
    public void eachDrawerItemReachesItsTarget() {
        XMultiRadioMainActivity a = launch();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        Toolbar toolbar = a.findViewById(R.id.my_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(slides(drawer, true));

        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[]{R.id.action_facebook, R.id.action_twitter, R.id.action_insta, R.id.action_setting_ads})
            assertFalse(menu.findItem(id).isVisible());
        menu.performIdentifierAction(R.id.action_history, 0);
        menu.performIdentifierAction(R.id.action_add_form, 0);
        menu.performIdentifierAction(R.id.action_equalizer, 0);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = a.getSupportFragmentManager();
        assertNotNull(fm.findFragmentByTag("history"));
        assertNotNull(fm.findFragmentByTag("add_form"));
        assertNotNull(fm.findFragmentByTag(DialogEqualizerFragment.B0));
        assertEquals(EqualizerService.class.getName(), shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(slides(drawer, false));

        menu.performIdentifierAction(R.id.action_sleep_mode, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());

        menu.performIdentifierAction(R.id.action_rate_me, 0);
        assertTrue(PreferenceHelper.isReviewed(a));
        menu.performIdentifierAction(R.id.action_podcasts, 0);
        assertEquals("market://details?id=com.galmenix.cast", shadowOf(a).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.action_share, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        // the last three leave the main screen
        int[] items = {R.id.action_settings, R.id.action_profile, R.id.action_remove_ads, R.id.action_records};
        Class<?>[] targets = {SettingsActivity.class, XRadioSignInActivity.class, XRadioUpgradePremiumActivity.class, XRadioRecordsActivity.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertEquals(targets[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(a.isFinishing());
    }

    /**
     * J8 (and J30 through the genre home tab): the tabs follow the home tab setting.
     */
    @Test
    public void theHomeTabSettingChoosesTheFirstTab() {
        String[][] cases = {
                {"genre", "Jazz", "New", "Countries", "Genres", "Favorites", "Themes"},
                {"country", "Japan", "New", "Countries", "Genres", "Favorites", "Themes"},
                {"fav", "Favorites", "New", "Countries", "Genres", "Themes"},
                // the branch that labels the tabs has no "new" case: the New list comes labelled as the top chart
                {"new", "Top chart", "New", "Countries", "Genres", "Favorites", "Themes"}};
        for (String[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("panel_main", c[0])
                    .putString("panel_main_genres", "2").putString("panel_main_countries", "2").commit();
            XMultiRadioMainActivity a = launch();
            assertEquals(Arrays.asList(c).subList(1, c.length), tabs(a));
            if (c[0].equals("genre"))
                assertEquals(Arrays.asList("Jazz Cafe", "Blue Note Nights"), names(tab(a, 0), 2));
            controller.pause().stop().destroy();
        }
        controller = null;
    }

    /**
     * J62: back at home leaves the app and stops the radio playing.
     */
    @Test
    @Config(shadows = ShadowRealtimeAudioTrack.class)
    public void leavingTheAppStopsPlayback() {
        XMultiRadioMainActivity a = launch();
        List<String> actions = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                actions.add(i.getStringExtra("KEY_ACTION"));
            }
        }, new IntentFilter(context.getPackageName() + ".action.ACTION_BROADCAST_PLAYER"), Context.RECEIVER_NOT_EXPORTED);
        tap(tab(a, 0), "Jazz Cafe");
        serve();
        assertTrue(idleUntil(() -> actions.contains(".action.ACTION_PLAY")));

        a.onBackPressed();
        assertTrue(a.isFinishing());
        serve();
        assertTrue(idleUntil(() -> actions.contains(".action.ACTION_STOP")));
        assertFalse(PlaybackManager.getInstance().isPrepared());
    }

    /**
     * Hands the commands the screen sent to the stream service, as the system does.
     */
    private void serve() {
        streams.deliver();
    }
}
