package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.galmenix.fm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The layouts inflate under the app theme and the hand-written bindings find their views.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    @Test
    public void layoutsInflateAndBind() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(activity);

        RadioListBinding list = RadioListBinding.inflate(inflater, parent, false);
        assertNotNull(list.recyclerView);
        assertEquals(View.GONE, list.layoutFooter.getRoot().getVisibility());
        assertNotNull(RadioListDialogBinding.inflate(inflater, parent, false).layoutLoadMore.getRoot());
        assertNotNull(AddFormBinding.inflate(inflater, parent, false).streamInput);
        assertFalse(AlarmDialogBinding.inflate(inflater, parent, false).setAlarmButton.isEnabled());
        assertNotNull(ListenedDialogBinding.inflate(inflater, parent, false).listView);

        FragmentDragDropBinding player = FragmentDragDropBinding.inflate(inflater, parent, false);
        assertNotNull(player.mediaRouteButton);
        assertNotNull(player.seekBarVolume);
        assertNotNull(player.btnFavorite);
        assertEquals(R.id.fb_play, player.fbPlay.getId());

        View single = inflater.inflate(R.layout.main_single, null, false);
        assertNotNull(single.findViewById(R.id.progress_ring));
        assertNotNull(single.findViewById(R.id.volume_seek_bar));
        for (int layout : new int[]{R.layout.dialog_sleep_time, R.layout.settings_activity, R.layout.item_listened,
                R.layout.item_record, R.layout.item_header_cloud_favorite, R.layout.nav_header})
            assertNotNull(inflater.inflate(layout, parent, false));
    }

    @Test
    public void menusAndSettings() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Menu menu = new PopupMenu(activity, new FrameLayout(activity)).getMenu();
        activity.getMenuInflater().inflate(R.menu.menu_fragment_favorites, menu);
        activity.getMenuInflater().inflate(R.menu.menu_drawer, menu);
        // FragmentFavorite adds the countries only while the submenu holds its "all" item alone
        assertEquals(1, menu.findItem(R.id.submenu_countries).getSubMenu().size());
        assertNotNull(menu.findItem(R.id.action_setting_ads));

        PreferenceScreen screen = new PreferenceManager(activity).inflateFromResource(activity, R.xml.root_preferences, null);
        assertNotNull(screen.findPreference("action_google_play"));
        assertNotNull(screen.findPreference("panel_main_countries"));
        assertEquals(AppConstants.MEMBER_LEVELS.length, activity.getResources().getStringArray(R.array.array_product_ids).length);
    }
}
