/*
 * Looks up localized genre, country and item names in per-language JSON assets, and sorts paged
 * items by name. Each lookup picks a language code, then opens that language's asset, parses it
 * with Gson into maps keyed by section name, and reads one section. Missing sections or keys fall
 * back to the given name or leave items unchanged, and an IOException is printed and swallowed.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galmenix.fm.modules.settings.AppSettings
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Locale

object TranslationLoader {

    /**
     * Returns the name stored under genreId in the "genres" section, or genreDefaultName when the
     * asset, section or id is missing.
     */
    fun getGenreName(ctx: Context, genreId: Int, genreDefaultName: String): String {
        // The language chosen in the settings wins over the system locale
        val lang = if (AppSettings.hasLanguageSetting(ctx)) {
            AppSettings.getLanguageSetting(ctx)
        } else {
            // Index 0 is the system's first-priority locale, so an en-US system reads
            // translator/en.json.
            val systemLang = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0].language
            systemLang.toLowerCase(Locale.getDefault())
        }

        try {
            // use closes the stream even when the block returns early with a match.
            ctx.assets.open("translator/$lang.json").use { stream ->
                val type = object : TypeToken<Map<String, Map<Int, String>>>() {}.type
                // The TypeToken makes Gson parse the JSON object keys as Int, so genreId can be
                // looked up directly.
                val genres = Gson().fromJson<Map<String, Map<Int, String>>>(
                    InputStreamReader(stream, StandardCharsets.UTF_8),
                    type
                )
                val genresLanguageSpecific = genres["genres"]
                val genreName = genresLanguageSpecific?.get(genreId)
                if (genreName != null) {
                    return genreName
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return genreDefaultName
    }

    /**
     * Returns the translated name from the "countries" section, keyed by the untranslated name
     * itself, which is also the fallback.
     */
    fun getCountryName(ctx: Context, countryName: String): String {
        // The language chosen in the settings wins over the system locale
        val lang = if (AppSettings.hasLanguageSetting(ctx)) {
            AppSettings.getLanguageSetting(ctx)
        } else {
            val systemLang = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0].language
            systemLang.toLowerCase(Locale.getDefault())
        }

        try {
            // Countries come from the raw subfolder, a different asset than genres and items use.
            ctx.assets.open("translator/raw/$lang.json").use { stream ->
                val type = object : TypeToken<Map<String, Map<String, String>>>() {}.type
                val countries = Gson().fromJson<Map<String, Map<String, String>>>(
                    InputStreamReader(stream, StandardCharsets.UTF_8),
                    type
                )
                val countriesLanguageSpecific = countries["countries"]
                val translatedName = countriesLanguageSpecific?.get(countryName)
                if (translatedName != null) {
                    return translatedName
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return countryName
    }

    /**
     * Overwrites item.name in place with the entry matched by item.id in the section named
     * jsonTranslateType, and items without an entry keep their name.
     */
    fun <T : Favoritable> translateNames(
        input: PagedResult<T>?,
        ctx: Context,
        jsonTranslateType: String
    ) {
        // The language chosen in the settings wins over the system locale
        val lang = if (AppSettings.hasLanguageSetting(ctx)) {
            AppSettings.getLanguageSetting(ctx)
        } else {
            val systemLang = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0].language
            systemLang.toLowerCase(Locale.getDefault())
        }

        try {
            ctx.assets.open("translator/$lang.json").use { stream ->
                val type = object : TypeToken<Map<String, Map<Long, String>>>() {}.type
                // Keys are parsed as Long so they can be looked up by item.id.
                val translations = Gson().fromJson<Map<String, Map<Long, String>>>(
                    InputStreamReader(stream, StandardCharsets.UTF_8),
                    type
                )
                if(input != null) {
                    for (item in input.items) {
                        // A missing section makes every item skip, so nothing is renamed.
                        val translationsLanguageSpecific = translations[jsonTranslateType] ?: continue
                        val name = translationsLanguageSpecific[item.id] ?: continue
                        item.name = name
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces input.items with a new ArrayList in name order, and a null items list becomes an
     * empty one.
     */
    fun <T : Favoritable> sortByName(input: PagedResult<T>?) {
        if (input == null) return

        // sortedWith is stable, so items with equal names keep their relative order.
        val sorted = input.items?.sortedWith(NameComparator())
        input.items = ArrayList<T>().apply {
            if (sorted != null) addAll(sorted)
        }
    }

    /**
     * Ranks items with a null name before all others through CompareUtils.compareNullable.
     */
    class NameComparator : Comparator<Favoritable> {
        override fun compare(o1: Favoritable, o2: Favoritable): Int {
            return CompareUtils.compareNullable(o1.name, o2.name)
        }

    }
}
