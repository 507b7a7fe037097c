/*
 * Drives the app's UI from tests the way a user would: it taps the drawer, tabs and sign-in
 * button, and reads titles, header texts and list rows. It can also register an account directly
 * through the API client. Every wait goes through PlaybackTestHelper.idleUntil, so each read polls
 * while the main looper and real time advance, and a wait that never succeeds fails its assertion
 * after 60 s. list is the base that row and names look up again on each poll.
 */
package com.galmenix.fm.testing;

import static com.galmenix.fm.dataMng.FavoriteApi.textPart;
import static com.galmenix.fm.testing.PlaybackTestHelper.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.fm.R;
import com.galmenix.fm.dataMng.DataLoader;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.PreferenceHelper;

/**
 * Moves through the app's screens as a user does; signs a new account in on the API server stand-in.
 */
public final class Screens {

    private Screens() {
    }

    /** The drawer's menu of the multi-radio main screen. */
    public static Menu drawer(Activity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /** Taps a drawer item of the multi-radio main screen. */
    public static void drawer(Activity main, int itemId) {
        // performIdentifierAction only dispatches the tap; idling the main looper then runs
        // whatever the tap posted, so the screen has changed by the time this returns.
        drawer(main).performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A text of the drawer header. */
    public static String header(Activity main, int id) {
        return ((TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id)).getText().toString();
    }

    /** The main screen's toolbar title. */
    public static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    /** Whether the main screen shows its tabs, no list over them. */
    public static boolean home(Activity main) {
        return main.findViewById(R.id.view_pager).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.layout_container).getVisibility() == View.GONE;
    }

    /** Taps the main screen's tab with this title. */
    public static void tab(Activity main, int titleRes) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // contentEquals compares the resource string with the tab's CharSequence text; a title
            // that no tab has selects nothing, and the 300 ms idle still runs.
            if (main.getString(titleRes).contentEquals(tabs.getTabAt(i).getText()))
                tabs.getTabAt(i).select();
        }
        idle(300);
    }

    /** Runs the main looper alongside real time for ms. */
    public static void idle(long ms) {
        // Polls until the wall clock passes end, so the looper moves on in 20 ms steps; idle(300)
        // takes about 15 of them.
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The list a fragment of class cls shows (the last such fragment with a view), once there is one. */
    public static RecyclerView list(Activity main, Class<? extends Fragment> cls) {
        // A one-slot array lets the lambda hand out what it found.
        RecyclerView[] list = new RecyclerView[1];
        assertTrue("no list in " + cls.getSimpleName(), idleUntil(() -> {
            // All fragments are scanned on each poll and the last matching one with a view wins;
            // if its view has no R.id.recycler_view, the slot is null and the wait runs until it
            // fails.
            for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null)
                    list[0] = f.getView().findViewById(R.id.recycler_view);
            }
            return list[0] != null;
        }));
        return list[0];
    }

    /** The row at an adapter position of the list a fragment of class cls shows, once laid out. */
    public static View row(Activity main, Class<? extends Fragment> cls, int position) {
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        // list is called again on every poll, nesting its own wait, so a fragment that rebuilt its
        // view is picked up; the holder exists only once that row has been laid out.
        assertTrue("no row " + position, idleUntil(() -> (holder[0] = list(main, cls).findViewHolderForAdapterPosition(position)) != null));
        return holder[0].itemView;
    }

    /** The names the list a fragment of class cls shows, once it shows count of them. */
    public static List<String> names(Activity main, Class<? extends Fragment> cls, int count) {
        List<String> names = new ArrayList<>();
        assertTrue(idleUntil(() -> {
            RecyclerView list = list(main, cls);
            // Clearing on each poll makes the result a single pass's read, not an accumulation.
            names.clear();
            // Only child views that are laid out are read, not the adapter's items, so count
            // cannot exceed the rows that fit on screen.
            for (int i = 0; i < list.getChildCount(); i++)
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString());
            return names.size() == count;
        }));
        return names;
    }

    /** The screen that from starts next, set up. */
    public static Activity next(Activity from) {
        return AppLauncher.follow(AppLauncher.started(from)).get();
    }

    /** Fills the sign-in screen's fields and taps "sign in". */
    public static void signIn(Activity screen, String email, String password, String name) {
        ((EditText) screen.findViewById(R.id.ed_email)).setText(email);
        ((EditText) screen.findViewById(R.id.ed_password)).setText(password);
        ((EditText) screen.findViewById(R.id.ed_name)).setText(name);
        // The click runs its listener at once, but nothing posted is idled here; callers wait for
        // the outcome themselves.
        screen.findViewById(R.id.btn_sign_in).performClick();
    }

    /** A new account named Ann (unique e-mail), stored as the app's login. */
    public static void signIn(Context context) {
        // Calls sign-in on the local server directly, blocks this thread until the first response,
        // and saves that response's first item as the login. System.nanoTime makes the address
        // differ on every call, so each call registers a new account.
        PreferenceHelper.saveLogin(context, DataLoader.createApiService("http://127.0.0.1:8765/").signIn(textPart("xradio-local-key"),
                textPart("u" + System.nanoTime() + "@example.com"), textPart("pw"), textPart(""), textPart("Ann"), textPart("email"))
                .blockingFirst().getItems().get(0));
    }
}
