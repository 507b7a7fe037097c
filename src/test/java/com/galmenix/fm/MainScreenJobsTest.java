/*
 * Robolectric tests of what the multi-station main screen does when driven as a user would: drawer
 * items, the player's share, website and report buttons, network loss, casting, layout direction
 * and rotation, ads and consent. The helpers read what the screen hands to Android. next pops the
 * next started activity, chosen unwraps a chooser, serviceAction pops the next command sent to the
 * stream service, and broadcast plays the service's status back to the screen. tearDown stops the
 * activity and resets the DataManager, PlaybackManager and consent state, all of which outlive one
 * test.
 */
package com.galmenix.fm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.fragment.FragmentGenre;
import com.galmenix.fm.fragment.FragmentTopChart;
import com.galmenix.fm.testing.AppLauncher;
import com.galmenix.fm.testing.Screens;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AdAction;
import unnamed.AdProvider;
import unnamed.AdmobAd;
import unnamed.AppConstants;
import unnamed.FacebookAd;
import unnamed.PlaybackManager;
import unnamed.PreferenceHelper;

/**
 * The multi screen's jobs, each from where the screen offers it (shipped settings; streams from the
 * API server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.galmenix.fm";
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> controller;
    private XMultiRadioMainActivity main;

    /**
     * Each test calls launch itself, so settings such as the member level can be stored first.
     */
    private void launch() {
        controller = AppLauncher.launch();
        main = (XMultiRadioMainActivity) controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        DataManager.getInstance(context).release();
        PlaybackManager.getInstance().release();
        // The consent status persists in the app, so it is set back to UNKNOWN for the next test.
        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /** The intent a chooser offers. */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Taps the top chart's row. */
    private void pick(int row) {
        Screens.row(main, FragmentTopChart.class, row).performClick();
    }

    /** The stream service's report to the screens. */
    private void broadcast(String action) {
        // Only the broadcast action carries the package prefix; the command goes unprefixed in
        // KEY_ACTION, and idle delivers it.
        main.sendBroadcast(new Intent(main.getPackageName() + ".action.ACTION_BROADCAST_PLAYER").putExtra("KEY_ACTION", action));
        idle();
    }

    /** The next command sent to the stream service. */
    private String serviceAction() {
        // Strips the package prefix, so a play command reads .action.ACTION_PLAY. Each call
        // consumes one queued start, so calls must follow the order of the commands.
        return shadowOf(main).getNextStartedService().getAction().substring(main.getPackageName().length());
    }

    @Test
    public void drawerItemsStartTheirIntents() {
        launch();
        Screens.drawer(main, R.id.action_share);
        Intent send = chosen(next());
        assertEquals("text/*", send.getType());
        assertEquals("Listen to the radio with Galmenix FM: " + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
        Screens.drawer(main, R.id.action_podcasts);
        assertEquals("market://details?id=com.galmenix.cast", next().getDataString());
        // the in-app review flow (the Play Core stand-in shows no prompt), then the store page
        Screens.drawer(main, R.id.action_rate_me);
        assertNull(next());
        Screens.drawer(main, R.id.action_rate_me);
        assertEquals("market://details?id=com.galmenix.fm", next().getDataString());
    }

    /** The update flow's answer is shown (the app-store stand-in starts no flow: its answer is handed in). */
    @Test
    public void theUpdateFlowsAnswerIsShown() {
        launch();
        main.onActivityResult(117, Activity.RESULT_CANCELED, null);
        assertEquals("App download canceled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stationIsSharedShownAndReportedWhenItFails() {
        launch();
        pick(0);
        main.findViewById(R.id.layout_small_player).performClick();
        main.findViewById(R.id.btn_share).performClick();
        // The shared text is the station name and its stream address, then a line with the app's
        // tagline and store page.
        assertEquals("Jazz Cafe http://127.0.0.1:8765/stream/1.wav\nHeard on Galmenix FM: " + STORE, chosen(next()).getStringExtra(Intent.EXTRA_TEXT));
        main.findViewById(R.id.btn_website).performClick();
        // The website button opens an in-app page, titled with the station name, that loads the
        // station's site in a WebView.
        Activity page = Screens.next(main);
        assertEquals("Jazz Cafe", page.getTitle().toString());
        assertEquals("https://example.org", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        broadcast(".action.ACTION_ERROR");
        // An error from the service brings up a snackbar. Its action sends the ReportHelper mail,
        // whose subject is the report button's text, a colon and the station name.
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent mail = chosen(next());
        assertArrayEquals(new String[]{"support@station.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Report: Jazz Cafe", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void networkLossStopsThePlayerAndItsReturnResumes() {
        launch();
        pick(0);
        assertEquals(".action.ACTION_PLAY", serviceAction());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The manager's state is cleared before the callbacks are told, so a read of the active
        // network during onLost agrees with it.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).getNetworkCallbacks().forEach(callback -> callback.onLost(network));
        assertEquals(".action.ACTION_CONNECTION_LOST", serviceAction());
        broadcast(".action.ACTION_CONNECTION_LOST");
        assertEquals(main.getString(R.string.info_connection_lost), ((TextView) main.findViewById(R.id.tv_radio_info)).getText().toString());
        main.findViewById(R.id.btn_small_play).performClick();
        // A play tap while offline is refused with a toast.
        assertEquals(main.getString(R.string.info_connect_to_play), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(cm).getNetworkCallbacks().forEach(callback -> callback.onAvailable(network));
        // Back online, the screen asks the service to resume with a toggle rather than a fresh
        // play.
        assertEquals(".action.ACTION_TOGGLE_PLAYBACK", serviceAction());
    }

    @Test
    public void withoutCastDeviceStationsPlayLocally() {
        launch();
        // Lets start-up work finish before the cast controls are read; with no cast device both
        // stay hidden.
        idle();
        assertFalse(((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.action_route_menu_item).isVisible());
        assertEquals(View.GONE, main.findViewById(R.id.media_route_button).getVisibility());
        pick(1);
        assertEquals(".action.ACTION_PLAY", serviceAction());
        assertEquals("Rock Highway", PlaybackManager.getInstance().getCurrentRadio().getName());
    }

    @Test
    @Config(qualifiers = "ar")
    public void rightToLeftLayoutAndRotation() {
        launch();
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.rootLayout.getLayoutDirection());
        // Masking with END checks that the name is end-aligned, which in right-to-left places it
        // on the left.
        assertEquals(Gravity.END, ((TextView) main.findViewById(R.id.tv_radio_name)).getGravity() & Gravity.END);
        // a rotation is handled in place: the genre grid takes the columns of the wider screen
        assertEquals(3, ((GridLayoutManager) Screens.list(main, FragmentGenre.class).getLayoutManager()).getSpanCount());
        // The + keeps the ar locale and adds a 640dp-wide landscape screen.
        RuntimeEnvironment.setQualifiers("+w640dp-land");
        controller.configurationChange();
        // Same instance: the activity handled the change itself instead of being recreated.
        assertSame(main, controller.get());
        assertEquals(4, ((GridLayoutManager) Screens.list(main, FragmentGenre.class).getLayoutManager()).getSpanCount());
    }

    @Test
    public void bannerAndEverySixthPickGoThroughTheAdProvider() {
        launch();
        assertTrue(main.adProvider instanceof AdmobAd);
        // the AdMob stand-in serves no ad: the slot holds the banner, hidden
        ViewGroup slot = main.findViewById(R.id.layout_ads);
        assertTrue(slot.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.GONE, slot.getVisibility());
        // The real interstitial provider is wrapped, so each show is counted and still passed on,
        // and the pick continues as before.
        AdProvider admob = main.interstitialManager;
        int[] shown = new int[1];
        main.interstitialManager = new AdProvider() {
            public void showBanner(ViewGroup container) { }
            public void hide() { }
            public void show(AdAction action) { shown[0]++; admob.show(action); }
            public void destroy() { }
        };
        for (int i = 1; i <= 6; i++) {
            // Rows alternate 1, 0, 1 and so on. Integer division makes i / 6 zero for picks one to
            // five and one at the sixth, so only the sixth pick calls show, while every pick still
            // plays.
            pick(i % 2);
            assertEquals(i / 6, shown[0]);
            assertEquals(".action.ACTION_PLAY", serviceAction());
        }
    }

    @Test
    public void facebookAdsHideTheEmptyBannerAndNeverHoldUpAPick() {
        launch();
        // the provider ad_type "facebook" chooses (the shipped strings choose admob)
        FacebookAd facebook = new FacebookAd(main, main.getString(R.string.banner_id), main.getString(R.string.interstitial_id), "");
        ViewGroup slot = main.findViewById(R.id.layout_ads);
        // The slot is made visible first so the test can see the provider hide it when the banner
        // stays empty.
        slot.setVisibility(View.VISIBLE);
        facebook.showBanner(slot);
        idle();
        assertTrue(slot.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(View.GONE, slot.getVisibility());
        int[] played = new int[1];
        // show runs the action before returning, so a pick never waits on an ad.
        facebook.show(() -> played[0]++);
        assertEquals(1, played[0]);
    }

    @Test
    public void premiumUserSeesNoAds() {
        // Stored before launch because the ad providers are chosen as the screen starts.
        PreferenceHelper.setMemberLevel(context, AppConstants.MEMBER_LEVELS[0]);
        launch();
        assertNull(main.adProvider);
        assertNull(main.interstitialManager);
        assertFalse(Screens.drawer(main).findItem(R.id.action_remove_ads).isVisible());
    }

    @Test
    public void consentItemOpensTheConsentForm() {
        launch();
        assertFalse(Screens.drawer(main).findItem(R.id.action_setting_ads).isVisible()); // the stand-in: outside the EEA
        Screens.drawer(main, R.id.action_setting_ads);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).getConsentStatus());
    }
}
