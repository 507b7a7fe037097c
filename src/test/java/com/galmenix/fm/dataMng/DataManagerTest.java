package com.galmenix.fm.dataMng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galmenix.fm.backup.FavoritesStore;
import com.galmenix.fm.model.RadioModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import unnamed.PagedResult;
import unnamed.PreferenceHelper;
import unnamed.TypeReference;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private Context context;
    private DataManager dataManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dataManager = DataManager.getInstance(context);
    }

    @After
    public void tearDown() {
        dataManager.release();
    }

    @Test
    public void loadConfigReadsTheBundledConfigurationUiAndFirstTheme() {
        dataManager.loadConfig(context);

        assertFalse(dataManager.getConfigModel().isOnlineApp());
        assertEquals("http://127.0.0.1:8765/", dataManager.getUrlEndPoint());
        assertFalse(dataManager.isSingleAppMode());
        assertEquals(1, dataManager.getUiConfig().getUiPlayer());
        assertEquals(1, PreferenceHelper.getThemeId(context));
        assertEquals("#1565C0", PreferenceHelper.getStartColor(context));
        // A multi-radio app picks no single radio
        assertNull(dataManager.getRadio());
    }

    @Test
    public void aMissingAssetGivesNull() {
        PagedResult<RadioModel> result = DataLoader.loadAsset(context, "missing.json",
                new TypeReference<PagedResult<RadioModel>>() {}.getType());
        assertNull(result);
    }
}
