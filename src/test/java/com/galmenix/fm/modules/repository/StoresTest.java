/*
 * Exercises three persistent stores directly, without any screen: favourites, the play history and
 * the listened log. Each test writes through one instance and then reads back, mostly through a
 * fresh instance, so that only what reached storage is counted. The expected radios are built with
 * an empty name. They match the stored ones only if RadioModel equality does not compare names.
 */
package com.galmenix.fm.modules.repository;

import static com.galmenix.fm.testing.PlaybackTestHelper.radio;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galmenix.fm.backup.FavoritesStore;
import com.galmenix.fm.model.ListenedRadio;
import com.galmenix.fm.model.RadioModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The stores' rules that no screen reaches: favourites refuse a repeat and a radio without an id,
 * the history keeps twenty without immediate repeats, the listened log skips a repeated song.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFavouriteStoredAlreadyOrWithoutAnIdIsNotAdded() {
        FavoritesStore store = new FavoritesStore(context);
        store.addFavorite(radio(1, "One"));
        // A second add with id 1 must be refused, and an id of -1 counts as having no id, so only
        // ids 1 and 2 remain, in the order they were added.
        store.addFavorite(radio(1, "One again"));
        store.addFavorite(radio(-1, "No id"));
        store.addFavorite(radio(2, "Two"));

        // Reading through a new FavoritesStore shows that the adds were persisted, not just held
        // in the first instance's memory.
        assertEquals(Arrays.asList(radio(1, ""), radio(2, "")), new FavoritesStore(context).getFavorites());
    }

    @Test
    public void historyKeepsTheLastTwentyWithoutImmediateRepeats() {
        HistoryStorage history = new HistoryStorage(context);
        // Worked trace: each of radios 1 to 25 is added twice and the second add is dropped,
        // giving 1..25. The cap of twenty leaves 6..25. The final 24 is not an immediate repeat,
        // since 25 is last, so it is appended and 6 drops, leaving 7 first and 24 at index 19.
        for (int i = 1; i <= 25; i++) {
            history.addToHistory(radio(i, "R" + i));
            history.addToHistory(radio(i, "R" + i));
        }
        history.addToHistory(radio(24, "R24"));
        // Written explicitly, so the fresh HistoryStorage below reads what was added.
        history.save();

        ArrayList<RadioModel> saved = new HistoryStorage(context).getHistory();
        assertEquals(20, saved.size());
        assertEquals(radio(7, ""), saved.get(0));
        assertEquals(radio(24, ""), saved.get(19));
    }

    @Test
    public void listenedSongsSkipARepeatOfTheLastSong() {
        ListenedRadioStorage storage = ListenedRadioStorage.from(context);
        // The log outlives a test, so it is emptied first. This relies on clearing the list that
        // getListened returns, because the size is counted on the same store afterwards.
        storage.getListened().clear();
        storage.addListened(new ListenedRadio(null, "Jazz Cafe", "Artist", "Song 1", "10:00"));
        // Same radio, artist and song with only the time changed counts as a repeat of the last
        // song and is skipped. Song 2 differs and is kept as the second entry.
        storage.addListened(new ListenedRadio(null, "Jazz Cafe", "Artist", "Song 1", "10:01"));
        storage.addListened(new ListenedRadio(null, "Jazz Cafe", "Artist", "Song 2", "10:02"));

        assertEquals(2, storage.getListened().size());
        assertEquals("Song 2", storage.getListened().get(1).getName());
    }
}
