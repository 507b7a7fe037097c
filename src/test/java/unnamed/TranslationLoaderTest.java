/*
 * Checks that TranslationLoader gives genre and country names in the language stored under the
 * preference key "language". It checks both single lookups and the rewriting, in place, of the
 * names in a loaded genre list. It also checks that a name with no translation, or a language with
 * none, comes back unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.galmenix.fm.model.GenreModel;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TranslationLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void setLanguage(String lang) {
        // commit writes synchronously, so the loader sees the new language on the very next call.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("language", lang).commit();
    }

    @Test
    public void namesAreTranslatedForTheChosenLanguage() {
        setLanguage("de");
        PagedResult<GenreModel> genres = com.galmenix.fm.dataMng.DataLoader.loadAsset(context, "genres.json",
                new TypeToken<PagedResult<GenreModel>>() {}.getType());
        TranslationLoader.INSTANCE.translateNames(genres, context, "genres");

        assertEquals("Klassik", TranslationLoader.INSTANCE.getGenreName(context, 3, "Classical"));
        assertEquals("Frankreich", TranslationLoader.INSTANCE.getCountryName(context, "France"));
        // The list item itself was renamed by translateNames, not just looked up.
        assertEquals("Klassik", genres.getItems().get(2).getName());
    }

    @Test
    public void theGivenNameStaysWithoutATranslation() {
        // A language code with no translations falls back to the name passed in.
        setLanguage("xx");
        assertEquals("Classical", TranslationLoader.INSTANCE.getGenreName(context, 3, "Classical"));

        setLanguage("de");
        // A known language with no entry for this country also returns the name passed in.
        assertEquals("Atlantis", TranslationLoader.INSTANCE.getCountryName(context, "Atlantis"));
    }
}
