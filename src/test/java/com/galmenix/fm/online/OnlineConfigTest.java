/*
 * Loads the online configuration through the DataManager singleton twice. The first load, with a
 * network, must give the theme id, a theme category taken from the server and a last-update time
 * stored in preferences. The second load happens after the preferences are wiped, the singleton is
 * released and the network is cut. It must still give the same theme, while recording no update
 * time. tearDown releases the singleton, so later tests load their own config.
 */
package com.galmenix.fm.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galmenix.fm.dataMng.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PreferenceHelper;

/**
 * With an online config.json (src/test/modes/online): the theme comes from the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DataManager.getInstance(context).release();
    }

    @Test
    public void theThemeComesFromTheServerAndItsCacheWhenOffline() {
        DataManager dataManager = DataManager.getInstance(context);
        dataManager.loadConfig(context);

        assertTrue(dataManager.getConfigModel().isOnlineApp());
        assertEquals(1, PreferenceHelper.getThemeId(context));
        // the server has three themes, the bundled file two
        assertEquals(3, dataManager.getCategory(4).size());
        assertTrue(PreferenceHelper.getLastUpdate(context) > 0);

        // The preferences file is wiped, so whatever is read next was written by the offline load
        // alone.
        context.getSharedPreferences("xradio_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        // Released, so the following getInstance call starts the loading again instead of reusing
        // the first result.
        dataManager.release();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        DataManager.getInstance(context).loadConfig(context);

        assertEquals(1, PreferenceHelper.getThemeId(context));
        // An update time of 0 shows that the offline load never reached the server, so the theme
        // above came from elsewhere.
        assertEquals(0, PreferenceHelper.getLastUpdate(context));
    }
}
