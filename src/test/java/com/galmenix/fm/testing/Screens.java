package com.galmenix.fm.testing;

import static com.galmenix.fm.dataMng.FavoriteApi.textPart;
import static com.galmenix.fm.testing.PlaybackTestHelper.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.fm.R;
import com.galmenix.fm.dataMng.DataLoader;
import com.galmenix.fm.model.UserModel;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import unnamed.PreferenceHelper;

/**
 * Moves through the app's screens as a user does; signs a new account in on the API server stand-in.
 */
public final class Screens {

    private Screens() {
    }

    /** Taps a drawer item of the multi-radio main screen. */
    public static void drawer(Activity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** A text of the drawer header. */
    public static String header(Activity main, int id) {
        return ((TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id)).getText().toString();
    }

    /** Taps the main screen's tab with this title. */
    public static void tab(Activity main, int titleRes) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (main.getString(titleRes).contentEquals(tabs.getTabAt(i).getText()))
                tabs.getTabAt(i).select();
        }
        idle(300);
    }

    /** Runs the main looper alongside real time for ms. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** The row at an adapter position of the list a fragment of class cls shows, once laid out. */
    public static View row(Activity main, Class<? extends Fragment> cls, int position) {
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        assertTrue("no row " + position, idleUntil(() -> {
            for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null)
                    holder[0] = ((RecyclerView) f.getView().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position);
            }
            return holder[0] != null;
        }));
        return holder[0].itemView;
    }

    /** The screen that from starts next, set up. */
    public static Activity next(Activity from) {
        Intent[] next = new Intent[1];
        assertTrue("no screen started", idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null));
        return AppLauncher.follow(next[0]).get();
    }

    /** Fills the sign-in screen's fields and taps "sign in". */
    public static void signIn(Activity screen, String email, String password, String name) {
        ((EditText) screen.findViewById(R.id.ed_email)).setText(email);
        ((EditText) screen.findViewById(R.id.ed_password)).setText(password);
        ((EditText) screen.findViewById(R.id.ed_name)).setText(name);
        screen.findViewById(R.id.btn_sign_in).performClick();
    }

    /** A new account named Ann (unique e-mail), stored as the app's login. */
    public static void signIn(Context context) {
        PreferenceHelper.saveLogin(context, DataLoader.createApiService("http://127.0.0.1:8765/").signIn(textPart("xradio-local-key"),
                textPart("u" + System.nanoTime() + "@example.com"), textPart("pw"), textPart(""), textPart("Ann"), textPart("email"))
                .blockingFirst().getItems().get(0));
    }
}
