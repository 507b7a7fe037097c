package com.galmenix.fm.online;

import static com.galmenix.fm.testing.Screens.home;
import static com.galmenix.fm.testing.Screens.names;
import static com.galmenix.fm.testing.Screens.row;
import static com.galmenix.fm.testing.Screens.tab;
import static com.galmenix.fm.testing.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.galmenix.fm.R;
import com.galmenix.fm.XMultiRadioMainActivity;
import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.fragment.FragmentCountry;
import com.galmenix.fm.fragment.FragmentDetailList;
import com.galmenix.fm.testing.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * J27, J31 with an online config.json: the countries tab and a country's radios come from the API
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiRadioOnlineTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        DataManager.getInstance(context).release();
    }

    @Test
    public void aCountryOfTheCountriesTabListsItsRadios() {
        controller = AppLauncher.launch();
        XMultiRadioMainActivity a = (XMultiRadioMainActivity) controller.get();
        tab(a, R.string.title_tab_countries);
        assertEquals(Arrays.asList("France", "Japan", "United States"), names(a, FragmentCountry.class, 3));
        row(a, FragmentCountry.class, 1).performClick();
        assertEquals("Japan", title(a));
        assertEquals(Arrays.asList("Tokyo Pop Wave", "Shibuya Rock FM"), names(a, FragmentDetailList.class, 2));
        a.onBackPressed();
        assertTrue(home(a));
    }
}
