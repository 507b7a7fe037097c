package com.galmenix.fm.modules.repository;

import static com.galmenix.fm.testing.Radios.radio;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brisania.equalizer.EqualizerModel;
import com.brisania.equalizer.EqualizerStorage;
import com.galmenix.fm.backup.FavoritesStore;
import com.galmenix.fm.model.ListenedRadio;
import com.galmenix.fm.model.RadioModel;
import com.galmenix.fm.modules.alarm.AlarmPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The app's persistent stores: favourites, history, listened songs, alarm radios, equalizer.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favoritesAreAddedRemovedMarkedAndReordered() {
        FavoritesStore store = new FavoritesStore(context);
        store.addFavorite(radio(1, "One"));
        store.addFavorite(radio(1, "One again"));
        store.addFavorite(radio(-1, "No id"));
        store.addFavorite(radio(2, "Two"));
        store.markUploaded(radio(2, "Two"));

        ArrayList<RadioModel> saved = new FavoritesStore(context).getFavorites();
        assertEquals(Arrays.asList(radio(1, ""), radio(2, "")), saved);
        assertTrue(saved.get(0).isFavorite());
        assertFalse(saved.get(0).isUploaded());
        assertTrue(saved.get(1).isUploaded());

        saved.add(0, saved.get(1));
        store.moveToFront(saved);
        assertEquals(Arrays.asList(radio(2, ""), radio(1, "")), store.getFavorites());

        store.removeFavorite(radio(2, "Two"));
        assertEquals(Arrays.asList(radio(1, "")), store.getFavorites());

        store.setSortCountryIds(new HashSet<>(Arrays.asList(3, 1)));
        store.setSortGenreIds(new HashSet<>(Arrays.asList(2)));
        assertEquals(new HashSet<>(Arrays.asList(1, 3)), store.getSortCountryIds());
        assertEquals(new HashSet<>(Arrays.asList(2)), store.getSortGenreIds());
    }

    @Test
    public void historyKeepsTheLastTwentyWithoutImmediateRepeats() {
        HistoryStorage history = new HistoryStorage(context);
        for (int i = 1; i <= 25; i++) {
            history.addToHistory(radio(i, "R" + i));
            history.addToHistory(radio(i, "R" + i));
        }
        history.addToHistory(radio(24, "R24"));
        history.save();

        ArrayList<RadioModel> saved = new HistoryStorage(context).getHistory();
        assertEquals(20, saved.size());
        assertEquals(radio(7, ""), saved.get(0));
        assertEquals(radio(24, ""), saved.get(19));
    }

    @Test
    public void listenedSongsSkipARepeatOfTheLastSong() {
        ListenedRadioStorage storage = ListenedRadioStorage.from(context);
        storage.getListened().clear();
        storage.addListened(new ListenedRadio(null, "Jazz Cafe", "Artist", "Song 1", "10:00"));
        storage.addListened(new ListenedRadio(null, "Jazz Cafe", "Artist", "Song 1", "10:01"));
        storage.addListened(new ListenedRadio(null, "Jazz Cafe", "Artist", "Song 2", "10:02"));

        assertEquals(2, storage.getListened().size());
        assertEquals("Song 2", storage.getListened().get(1).getName());
    }

    @Test
    public void alarmRadiosAccumulateUntilCleared() {
        AlarmPrefs prefs = new AlarmPrefs(context);
        assertFalse(prefs.hasRadio());
        prefs.saveRadio(radio(4, "Paris Classique"));

        assertEquals(Arrays.asList(radio(4, "")), new AlarmPrefs(context).getRadios());
        prefs.clear2();
        assertTrue(prefs.getRadios().isEmpty());
    }

    @Test
    public void theEqualizerIsRestoredAsSaved() {
        EqualizerStorage storage = new EqualizerStorage(context);
        assertNull(storage.loadEqualizer());

        EqualizerModel model = new EqualizerModel();
        model.setPresetPos(3);
        storage.saveEqualizer(model);

        assertEquals(3, new EqualizerStorage(context).loadEqualizer().getPresetPos());
    }
}
