package com.galmenix.fm.dataMng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galmenix.fm.model.RadioModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.Favoritable;
import unnamed.PagedResult;

/**
 * The list requests against the API server stand-in (started by .ci/run): one paged, one whole,
 * one to a closed port.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {
    private static final String URL = "http://127.0.0.1:8765/";
    private static final String KEY = "xradio-local-key";

    /**
     * Reduces a page to its item ids in their original order, so a result can be compared with a
     * plain List.of.
     */
    private static List<Long> ids(PagedResult<? extends Favoritable> result) {
        List<Long> ids = new ArrayList<>();
        for (Favoritable item : result.getItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void aPagedListFollowsItsOffsetAndLimit() {
        // Called with 3 and 2, the page holds ids 5 then 4. The first item's artwork is built from
        // the base URL passed to getArtWork plus uploads/radios/<id>.png.
        PagedResult<RadioModel> page = DataLoader.loadOnline(URL, KEY, 3, 2);
        assertEquals(List.of(5L, 4L), ids(page));
        assertEquals(URL + "uploads/radios/5.png", page.getItems().get(0).getArtWork(URL));
    }

    @Test
    public void aCatalogListComesWhole() {
        assertEquals(List.of(1L, 2L, 3L, 4L), ids(DataLoader.fetchAll(URL, KEY)));
    }

    @Test
    public void anUnreachableServerGivesNull() {
        // A failed connection makes fetchAll return null instead of throwing.
        assertNull(DataLoader.fetchAll("http://127.0.0.1:9/", KEY));
    }
}
