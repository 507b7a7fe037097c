/*
 * Drives the multi-radio main screen, launched through AppLauncher, with the online configuration.
 * One test walks from the countries tab into a country's radio list and back to the home screen.
 * The other cuts the network and checks that a refresh does not wipe the top chart and that the
 * New tab shows its empty message. Each test stores its controller in a field so that tearDown can
 * take the activity down and release the DataManager singleton before the next test.
 */
package com.galmenix.fm.online;

import static com.galmenix.fm.testing.Screens.home;
import static com.galmenix.fm.testing.Screens.idle;
import static com.galmenix.fm.testing.Screens.list;
import static com.galmenix.fm.testing.Screens.names;
import static com.galmenix.fm.testing.Screens.row;
import static com.galmenix.fm.testing.Screens.tab;
import static com.galmenix.fm.testing.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmenix.fm.R;
import com.galmenix.fm.XMultiRadioMainActivity;
import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.fragment.FragmentCountry;
import com.galmenix.fm.fragment.FragmentDetailList;
import com.galmenix.fm.fragment.FragmentTopChart;
import com.galmenix.fm.testing.AppLauncher;
import com.galmenix.fm.testing.MultiScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * With an online config.json: the countries tab and a country's radios come from the API
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiRadioOnlineTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by each test, so tearDown can pause, stop and destroy the screen that test launched.
     */
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        // The activity goes through its lifecycle first; the DataManager singleton is released
        // after it, so the next test loads its config afresh.
        controller.pause().stop().destroy();
        DataManager.getInstance(context).release();
    }

    @Test
    public void aCountryOfTheCountriesTabListsItsRadios() {
        controller = AppLauncher.launch();
        XMultiRadioMainActivity a = (XMultiRadioMainActivity) controller.get();
        tab(a, R.string.title_tab_countries);
        // Three countries are expected, in this order, in the countries tab.
        assertEquals(Arrays.asList("France", "Japan", "United States"), names(a, FragmentCountry.class, 3));
        // Row 1 is Japan, the second entry above. Clicking it opens the detail list titled with
        // the country's name.
        row(a, FragmentCountry.class, 1).performClick();
        assertEquals("Japan", title(a));
        assertEquals(Arrays.asList("Tokyo Pop Wave", "Shibuya Rock FM"), names(a, FragmentDetailList.class, 2));
        // Back from the detail list must return to the home screen rather than finish the
        // activity.
        a.onBackPressed();
        assertTrue(home(a));
    }

    /**
     * Offline, a pull on the top chart keeps the list it shows, and the New tab, never loaded,
     * says it has nothing.
     */
    @Test
    public void offlineTheTopChartKeepsItsListAndTheNewTabIsEmpty() throws Exception {
        controller = AppLauncher.launch();
        XMultiRadioMainActivity a = (XMultiRadioMainActivity) controller.get();
        // The chart is captured while online, so it can be compared after the offline refresh.
        List<String> chart = names(a, FragmentTopChart.class, 4);
        // Clearing the active network info makes the app see no connection from here on.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // the end of a pull: the layout calls the listener the list gave it
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is a private field of SwipeRefreshLayout, so reflection reads the listener
        // held by the list's parent. Calling onRefresh stands for the end of the gesture.
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(list(a, FragmentTopChart.class).getParent())).onRefresh();
        // Gives the refresh attempt time to run before the list is read again.
        idle(500);
        assertEquals(chart, names(a, FragmentTopChart.class, 4));
        tab(a, R.string.title_tab_new);
        // Waits until a shown view carries the no-data string, and fails the test if none appears.
        MultiScreen.text(a.getWindow().getDecorView(), a.getString(R.string.title_no_data));
    }
}
