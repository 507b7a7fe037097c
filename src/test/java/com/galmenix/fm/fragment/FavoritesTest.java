/*
 * Drives favourites through the launched app: starring top-chart rows, the favourites tab,
 * uploading after sign-in, the account's cloud list, the country filter and drag reordering. The
 * UI updates asynchronously, so each result is read afterwards from both sides: local() reads the
 * FavoritesStore and cloud() reads the account on the server, usually inside idleUntil until the
 * expected state appears. Screens.signIn is called before a launch whenever a test needs an
 * account. tearDown releases the DataManager and PlaybackManager singletons so no cached list or
 * current radio carries over.
 */
package com.galmenix.fm.fragment;

import static com.galmenix.fm.testing.PlaybackTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.fm.R;
import com.galmenix.fm.XRadioSignInActivity;
import com.galmenix.fm.backup.FavoritesStore;
import com.galmenix.fm.dataMng.DataLoader;
import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.dataMng.FavoriteApi;
import com.galmenix.fm.model.RadioModel;
import com.galmenix.fm.testing.AppLauncher;
import com.galmenix.fm.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.PlaybackManager;

/**
 * Favourites from the lists and the favourites tab, local and in the signed-in user's account on the
 * API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DataManager.getInstance(context).release();
        PlaybackManager.getInstance().release();
    }

    /** The account's favourites on the server. */
    private List<String> cloud() {
        List<String> names = new ArrayList<>();
        // Uses the same base URL and key as the data-loader tests, passing 0 for both paging
        // arguments.
        for (RadioModel radio : DataLoader.getCloudFavorites(context, "http://127.0.0.1:8765/", "xradio-local-key", 0, 0).getItems())
            names.add(radio.getName());
        return names;
    }

    /** The stored favourites, "+" marking the uploaded ones. */
    private List<String> local() {
        List<String> names = new ArrayList<>();
        for (RadioModel radio : new FavoritesStore(context).getFavorites())
            names.add(radio.getName() + (radio.isUploaded() ? "+" : ""));
        return names;
    }

    private static String name(View row) {
        // Rows in both the favourites and the cloud-favourite lists show the station name in
        // tv_item_name.
        return ((TextView) row.findViewById(R.id.tv_item_name)).getText().toString();
    }

    /** Taps the star of a top-chart row; waits for count stored favourites. */
    private void star(Activity main, int position, int count) {
        Screens.row(main, FragmentTopChart.class, position).findViewById(R.id.btn_item_favorite).performClick();
        // The star changes the store asynchronously, so the helper waits until the stored count
        // equals count. Passing the expected count also covers un-starring: a second tap on the
        // same row expects one fewer.
        assertTrue(idleUntil(() -> local().size() == count));
    }

    @Test
    public void aSignedInUsersFavouritesReachTheServer() {
        Screens.signIn(context);
        Activity main = AppLauncher.launch().get();
        // While signed in, starring row 0 stores Jazz Cafe already marked as uploaded and adds it
        // to the account.
        star(main, 0, 1);
        String added = context.getString(R.string.info_added_all_fav_successfully);
        assertTrue(idleUntil(() -> added.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(List.of("Jazz Cafe+"), local());
        assertEquals(List.of("Jazz Cafe"), cloud());

        Screens.tab(main, R.string.title_tab_favorite);
        // Position 0 of the favourites list is a header, so the first station is row 1. After the
        // station is removed, the adapter still holds one item, the header.
        View row = Screens.row(main, FragmentFavorite.class, 1);
        RecyclerView list = (RecyclerView) row.getParent();
        assertEquals("Jazz Cafe", name(row));
        // Un-starring from the favourites tab removes the station from both the account and the
        // local store.
        row.findViewById(R.id.btn_item_favorite).performClick();
        assertTrue(idleUntil(() -> cloud().isEmpty()));
        assertEquals(List.of(), local());
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 1)); // the header alone
    }

    @Test
    public void eachFavouriteChangeAsksForABackup() {
        Activity main = AppLauncher.launch().get();
        star(main, 1, 1);
        // Each add or remove triggers one BackupManager data-changed call, so the shadow's count
        // goes to 1 and then to 2.
        assertTrue(idleUntil(() -> shadowOf(new BackupManager(context)).getDataChangedCount() == 1));
        star(main, 1, 0);
        assertTrue(idleUntil(() -> shadowOf(new BackupManager(context)).getDataChangedCount() == 2));
    }

    @Test
    public void aLocalFavouriteIsUploadedAfterSigningIn() {
        Activity main = AppLauncher.launch().get();
        star(main, 0, 1);
        Screens.tab(main, R.string.title_tab_favorite);
        // While signed out, the upload button opens the sign-in activity instead of uploading.
        Screens.row(main, FragmentFavorite.class, 1).findViewById(R.id.btn_item_upload).performClick();
        assertTrue(Screens.next(main) instanceof XRadioSignInActivity);

        Screens.signIn(context);
        // The app is launched again after signing in, so the favourites tab reads the new account
        // state.
        main = AppLauncher.launch().get();
        Screens.tab(main, R.string.title_tab_favorite);
        View upload = Screens.row(main, FragmentFavorite.class, 1).findViewById(R.id.btn_item_upload);
        upload.performClick();
        // The upload button hides once the upload completes; by then the local entry is marked
        // uploaded and the server holds it.
        assertTrue(idleUntil(() -> upload.getVisibility() == View.GONE));
        assertEquals(List.of("Jazz Cafe+"), local());
        assertEquals(List.of("Jazz Cafe"), cloud());
        assertEquals(context.getString(R.string.info_upload_fv_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCloudFavouritesListTheAccountsStationsAndPlayOne() {
        Screens.signIn(context);
        Activity main = AppLauncher.launch().get();
        // Puts station 4 into the account through FavoriteApi before the tab opens, so the cloud
        // list has something to show.
        assertTrue(FavoriteApi.updateFavorite(context, 4, 1).blockingFirst().isSuccess());
        Screens.tab(main, R.string.title_tab_favorite);
        Screens.row(main, FragmentFavorite.class, 0).findViewById(R.id.layout_cloud_fav).performClick();

        View row = Screens.row(main, FragmentCloudFavorite.class, 0);
        assertEquals("Paris Classique", name(row));
        // Opening the cloud list also writes its stations into the local store, which is why Paris
        // Classique appears in local() without ever being starred.
        assertEquals(List.of("Paris Classique"), local());
        row.performClick();
        assertEquals("Paris Classique", PlaybackManager.getInstance().getCurrentRadio().getName());
        // Tapping a cloud row makes it PlaybackManager's current radio and starts the playback
        // service with the package-prefixed ACTION_PLAY action.
        assertEquals(context.getPackageName() + ".action.ACTION_PLAY", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    private static void touch(View list, int action, View row, float y) {
        // Sends a single-pointer event at the row's horizontal centre and height y, with down time
        // 0, then idles briefly so the list handles each event before the next one arrives.
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, row.getLeft() + row.getWidth() / 2f, y, 0));
        Screens.idle(20);
    }

    @Test
    public void theFavouritesTabFiltersByCountryAndKeepsADraggedOrder() {
        Activity main = AppLauncher.launch().get();
        // Stars the first three top-chart rows, so the expected stored count rises 1, 2, 3.
        for (int i = 0; i < 3; i++)
            star(main, i, i + 1);
        Screens.tab(main, R.string.title_tab_favorite);
        Menu menu = ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu();
        RecyclerView list = (RecyclerView) Screens.row(main, FragmentFavorite.class, 1).getParent();

        // Country menu items have ids of 101 plus the country id, so 104 toggles country 3. The
        // store then keeps 3 as a switched-off country, and the list shrinks to the header plus
        // Rock Highway.
        menu.performIdentifierAction(101 + 3, 0); // France off
        assertEquals(Set.of(3), new FavoritesStore(context).getSortCountryIds());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Rock Highway", name(Screens.row(main, FragmentFavorite.class, 1)));
        // countries_all empties the switched-off set, which brings back the header and all three
        // stations.
        menu.performIdentifierAction(R.id.countries_all, 0);
        assertEquals(Set.of(), new FavoritesStore(context).getSortCountryIds());
        assertEquals(4, list.getAdapter().getItemCount());

        // long press on the first station, then drag it down past the second
        View first = Screens.row(main, FragmentFavorite.class, 1);
        // The drag ends 1.2 row heights below the first row's centre, which is past the centre of
        // the second row.
        float y = first.getTop() + first.getHeight() / 2f, end = y + first.getHeight() * 1.2f;
        touch(list, MotionEvent.ACTION_DOWN, first, y);
        // The pointer stays down without moving long enough for a long press, which starts the
        // drag. Moves then follow in steps of 10 pixels.
        Screens.idle(700);
        for (float at = y + 10; at < end; at += 10)
            touch(list, MotionEvent.ACTION_MOVE, first, at);
        touch(list, MotionEvent.ACTION_UP, first, end);
        // The dragged order is saved to the store: Jazz Cafe, the first row, ends up behind Rock
        // Highway.
        assertTrue(idleUntil(() -> local().get(0).equals("Rock Highway")));
        assertEquals(List.of("Rock Highway", "Jazz Cafe", "Paris Classique"), local());
    }
}
