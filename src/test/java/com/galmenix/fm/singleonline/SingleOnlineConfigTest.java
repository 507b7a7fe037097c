/*
 * Loads the single-radio online configuration through DataManager while a network is present. It
 * checks single-app mode, the radio's name and a category of one item. It then releases the
 * singleton, cuts the network and loads again, expecting the same radio. With no server to ask,
 * the second load can only find the radio among what the first load left behind.
 */
package com.galmenix.fm.singleonline;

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

/**
 * A single-radio online app (src/test/modes/singleonline): the radio comes from the API server
 * stand-in, and from the cache when the server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleOnlineConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DataManager.getInstance(context).release();
    }

    @Test
    public void theRadioComesFromTheServerAndItsCacheWhenOffline() {
        DataManager dataManager = DataManager.getInstance(context);
        dataManager.loadConfig(context);

        assertTrue(dataManager.isSingleAppMode());
        assertEquals("Jazz Cafe", dataManager.getRadio().getName());
        // the server is asked for one radio, the bundled file holds six
        assertEquals(1, dataManager.getCategory(9).size());

        // Released, so the getInstance call below returns an instance that loads from scratch.
        dataManager.release();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the app see no connection during the second load.
        shadowOf(cm).setActiveNetworkInfo(null);
        dataManager = DataManager.getInstance(context);
        dataManager.loadConfig(context);

        assertEquals("Jazz Cafe", dataManager.getRadio().getName());
    }
}
