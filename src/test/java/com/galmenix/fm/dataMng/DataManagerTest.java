/*
 * Exercises the DataManager singleton: loading the bundled configuration, reading assets, the
 * per-category cache with its favourite flags, and search. setUp takes the shared instance and
 * tearDown releases it after every test. The category test relies on release followed by
 * getInstance to act as an app restart, so the cached list must come back from storage rather than
 * from memory.
 */
package com.galmenix.fm.dataMng;

import static com.galmenix.fm.testing.PlaybackTestHelper.radio;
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
import java.util.Arrays;

import unnamed.PagedResult;
import unnamed.PreferenceHelper;
import com.google.gson.reflect.TypeToken;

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
        // Every test ends with release, so the next getInstance call starts from an instance that
        // has not been touched by an earlier test.
        dataManager.release();
    }

    @Test
    public void loadConfigReadsTheBundledConfigurationUiAndFirstTheme() {
        dataManager.loadConfig(context);

        assertFalse(dataManager.getConfigModel().isOnlineApp());
        assertEquals("http://127.0.0.1:8765/", dataManager.getUrlEndPoint());
        assertFalse(dataManager.isSingleAppMode());
        assertEquals(1, dataManager.getUiConfig().getUiPlayer());
        // Besides the config model, loadConfig writes the first theme's id and start colour into
        // preferences, which is why PreferenceHelper reads them back here.
        assertEquals(1, PreferenceHelper.getThemeId(context));
        assertEquals("#1565C0", PreferenceHelper.getStartColor(context));
        // A multi-radio app picks no single radio
        assertNull(dataManager.getRadio());
    }

    @Test
    public void aMissingAssetGivesNull() {
        // The anonymous TypeToken subclass keeps the generic PagedResult<RadioModel> type
        // available at runtime. An asset that does not exist yields null instead of an exception.
        PagedResult<RadioModel> result = DataLoader.loadAsset(context, "missing.json",
                new TypeToken<PagedResult<RadioModel>>() {}.getType());
        assertNull(result);
    }

    @Test
    public void cachedCategoriesSurviveARestartAndFollowTheFavorites() {
        dataManager.putCategory(2, new ArrayList<>(Arrays.asList(radio(1, "One"), radio(2, "Two"))));
        new FavoritesStore(context).addFavorite(radio(2, "Two"));
        // Both the cached category and favourite 2 are written before release, so everything read
        // below must come through storage.
        dataManager.release();

        dataManager = DataManager.getInstance(context);
        // After invalidateCache for category 2, getCategory returns the two cached radios with
        // flags that match the FavoritesStore: radio 2 is a favourite and radio 1 is not.
        dataManager.invalidateCache(context, 2);
        ArrayList<RadioModel> top = (ArrayList<RadioModel>) dataManager.getCategory(2);

        assertEquals(2, top.size());
        assertFalse(top.get(0).isFavorite());
        assertTrue(top.get(1).isFavorite());
        // setFavoriteById returns the list index of the radio with the given id. Id 1 sits at
        // index 0, while id 9, which is not in the list, gives -1.
        assertEquals(0, dataManager.setFavoriteById(top, 1, true));
        assertTrue(top.get(0).isFavorite());
        assertEquals(-1, dataManager.setFavoriteById(top, 9, true));
    }

    @Test
    public void searchMatchesNameOrTagsInAnyCase() {
        // Matching ignores case. "HIGHWAY" matches the name Rock Highway, and "Opera" matches a
        // tag of Paris Classique, with one result each.
        ArrayList<RadioModel> byName = dataManager.searchRadios(context, "HIGHWAY").getItems();
        ArrayList<RadioModel> byTag = dataManager.searchRadios(context, "Opera").getItems();

        assertEquals(1, byName.size());
        assertEquals("Rock Highway", byName.get(0).getName());
        assertEquals(1, byTag.size());
        assertEquals("Paris Classique", byTag.get(0).getName());
        // An empty query gives a result whose item list is null, not an empty list.
        assertNull(dataManager.searchRadios(context, "").getItems());
        // and no genre finds nothing (a genre's radios: the genres tab)
        assertNull(dataManager.searchByGenre(context, 0).getItems());
    }
}
