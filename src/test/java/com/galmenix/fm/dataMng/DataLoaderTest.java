package com.galmenix.fm.dataMng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.galmenix.fm.model.RadioModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.Favoritable;
import unnamed.PagedResult;

/**
 * The list methods against the API server stand-in (started by .ci/run).
 */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {
    static final String URL = "http://127.0.0.1:8765/";
    static final String KEY = "xradio-local-key";
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<Long> ids(PagedResult<? extends Favoritable> result) {
        List<Long> ids = new ArrayList<>();
        for (Favoritable item : result.getItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void radioListsFollowTheirArgumentsAndPages() {
        assertEquals(List.of(1L, 2L, 4L, 7L), ids(DataLoader.loadTopChartRadios(context, URL, KEY, 0, 10)));
        assertEquals(List.of(8L, 7L, 6L), ids(DataLoader.loadOnline(URL, KEY, 0, 3)));
        assertEquals(List.of(5L, 4L), ids(DataLoader.loadOnline(URL, KEY, 3, 2)));
        assertEquals(List.of(1L), ids(DataLoader.fetchRadios(context, URL, KEY, 0, 1)));
        assertEquals(List.of(1L, 5L, 8L), ids(DataLoader.getRadiosByCategory(context, URL, KEY, 2, 0, 10)));
        assertEquals(List.of(3L, 6L), ids(DataLoader.getRadiosByCountry(context, URL, KEY, 2, 0, 10)));
        assertEquals(List.of(6L), ids(DataLoader.searchRadios(context, URL, KEY, "ROCK", 1, 1)));
    }

    @Test
    public void catalogListsComeWhole() {
        assertEquals(List.of(1L, 2L, 3L, 4L), ids(DataLoader.fetchAll(URL, KEY)));
        assertEquals(List.of(1L, 2L, 3L), ids(DataLoader.getCountries(URL, KEY)));
        assertEquals(List.of(1L, 2L, 3L), ids(DataLoader.fetchThemes(URL, KEY)));
        assertEquals(List.of(2L), ids(DataLoader.fetchThemes(URL, KEY, 1, 1)));
        RadioModel first = DataLoader.fetchRadios(context, URL, KEY, 0, 1).getItems().get(0);
        assertEquals(URL + "uploads/radios/1.png", first.getArtWork(URL));
    }

    @Test
    public void anUnreachableServerGivesNull() {
        assertNull(DataLoader.fetchAll("http://127.0.0.1:9/", KEY));
        assertEquals(401, DataLoader.fetchAll(URL, "wrong-key").getCode());
    }
}
