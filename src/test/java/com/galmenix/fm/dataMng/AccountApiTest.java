package com.galmenix.fm.dataMng;

import static com.galmenix.fm.dataMng.FavoriteApi.textPart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galmenix.fm.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PagedResult;
import unnamed.PreferenceHelper;

/**
 * Sign-in, cloud favourites and account deletion against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String email = "user" + System.nanoTime() + "@example.com";
    private RetroRadioApiService api;

    @Before
    public void setUp() {
        DataManager.getInstance(context).loadConfig(context);
        api = DataLoader.createApiService(DataLoaderTest.URL);
    }

    @After
    public void tearDown() {
        DataManager.getInstance(context).release();
    }

    private PagedResult<UserModel> signIn(String password) {
        return api.signIn(textPart(DataLoaderTest.KEY), textPart(email), textPart(password), textPart(""),
                textPart("Ann"), textPart("")).blockingFirst();
    }

    private boolean isCloudFavorite(long radioId) {
        for (com.galmenix.fm.model.RadioModel radio : DataLoader.getCloudFavorites(context, DataLoaderTest.URL,
                DataLoaderTest.KEY, 0, 0).getItems()) {
            if (radio.getId() == radioId) return true;
        }
        return false;
    }

    @Test
    public void signInCreatesTheAccountAndChecksThePassword() {
        PagedResult<UserModel> first = signIn("pw1");
        assertEquals(200, first.getCode());
        assertEquals("Ann", first.getItems().get(0).getName());
        assertEquals(200, signIn("pw1").getCode());
        assertEquals(209, signIn("other").getCode());
    }

    @Test
    public void favoritesReachTheAccountAndComeBackInTheCloudList() {
        PreferenceHelper.saveLogin(context, signIn("pw").getItems().get(0));

        assertTrue(FavoriteApi.updateFavorite(context, 3, 1).blockingFirst().isSuccess());
        assertTrue(isCloudFavorite(3));
        assertTrue(FavoriteApi.updateFavorite(context, 3, 0).blockingFirst().isSuccess());
        assertFalse(isCloudFavorite(3));
    }

    @Test
    public void aDeletedAccountIsRefused() {
        UserModel user = signIn("pw").getItems().get(0);
        PreferenceHelper.saveLogin(context, user);

        assertEquals(200, api.deleteAccount(textPart(DataLoaderTest.KEY), textPart(String.valueOf(user.getId())),
                textPart(user.getToken()), textPart("")).blockingFirst().getCode());
        assertEquals(409, FavoriteApi.updateFavorite(context, 3, 1).blockingFirst().getCode());
    }
}
