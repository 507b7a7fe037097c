/*
 * Keeps a list of favorite RadioModel entries as one JSON string under the "favorites" key in a
 * private SharedPreferences file, plus two sets of integer ids for country and genre sorting. Each
 * change to the list reads the whole list through getFavorites, edits it in memory and writes the
 * whole list back with apply(). The stored JSON is therefore the only shared state, and the last
 * write wins. The id sets are saved as string sets and parsed back to Int on each read.
 */
package com.galmenix.fm.backup

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.galmenix.fm.model.RadioModel
import com.google.gson.reflect.TypeToken

class FavoritesStore(private val context: Context) {

    companion object

    private val prefs: SharedPreferences = context.getSharedPreferences(
        "prefs_favorites", Context.MODE_PRIVATE
    )
    private val gson = Gson()

    fun addFavorite(radioModel: RadioModel) {
        insertFavorite(radioModel)
    }

    /**
     * An index of -1 appends; any other index inserts at that position and must lie in 0..size, or
     * ArrayList.add throws. An entry already in the list (by equals) or one whose id is -1 is
     * skipped, and nothing is written.
     */
    fun insertFavorite(radioModel: RadioModel, index: Int = -1) {
        val list = getFavorites()
        if (list.contains(radioModel)) {
            return
        }

        // Models without an id are not stored
        if (radioModel.id == -1L) {
            return
        }

        if (index != -1) {
            list.add(index, radioModel)
        } else {
            list.add(radioModel)
        }
        // Update preferences on "favorites"
        prefs.edit().putString("favorites", gson.toJson(list))
            .apply()
    }

    /**
     * Removes only the first entry equal to the argument, and rewrites the stored JSON even when
     * nothing matched.
     */
    fun removeFavorite(delRadioModel: RadioModel) {
        val list = getFavorites()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val radioModel: RadioModel = iterator.next()
            if (delRadioModel == radioModel) {
                iterator.remove()
                break
            }
        }
        // Update preferences on "favorites"
        prefs.edit().putString("favorites", gson.toJson(list))
            .apply()
    }

    val sortCountryIds: Set<Int>
        get() {
            // Each string was written by setSortCountryIds from an Int, so toInt() parses it back.
            // Any non-numeric entry would throw NumberFormatException.
            val countryIdsStr: Set<String> = prefs.getStringSet("sortCountryIds", mutableSetOf())!!
            // The LinkedHashSet keeps the preference set's iteration order, but the setter builds
            // a HashSet, so that order carries no meaning.
            val countryIds: MutableSet<Int> = LinkedHashSet()
            for (idStr in countryIdsStr) {
                countryIds.add(idStr.toInt())
            }
            return countryIds.toSet()
        }

    val sortGenreIds: Set<Int>
        get() {
            val genreIdsStr: Set<String> = prefs.getStringSet("sortGenreIds", mutableSetOf())!!
            val genreIds: MutableSet<Int> = LinkedHashSet()
            for (idStr in genreIdsStr) {
                genreIds.add(idStr.toInt())
            }
            return genreIds.toSet()
        }

    // return JSON string of favorites
    private fun readFavoritesJson(): String? {
        return prefs.getString("favorites", "")
    }

    fun getFavorites(): ArrayList<RadioModel> {
        // Always read from the current Favorites list
        var favorites: ArrayList<RadioModel> = ArrayList<RadioModel>()
        // When the key has never been written, the fresh empty list is returned and no JSON is
        // parsed.
        if (prefs.contains("favorites")) {
            // Playlist favorite exists
            favorites = gson.fromJson(readFavoritesJson(), FavoritesTypeToken().type)

            // Tag the radio channel as Favorite
            for (r in favorites) {
                // The favorite flag is set on every loaded entry, so it reflects list membership
                // whatever value was serialized.
                r.setIsFav(1)
            }
        }
        return favorites
    }

    fun markUploaded(uploadedFavorite: RadioModel) {
        val favorites: ArrayList<RadioModel> = getFavorites()
        // Only the first equal entry is flagged. The list is written back only when a match was
        // found.
        if (favorites.size > 0) {
            val radioIterator: Iterator<RadioModel> = favorites.iterator()
            var radio: RadioModel
            var mFavoritePlaylistDirty = false
            while (radioIterator.hasNext()) {
                radio = radioIterator.next()
                if (radio == uploadedFavorite) {
                    radio.setUploaded(true)

                    mFavoritePlaylistDirty = true
                    break
                }
            }
            if (mFavoritePlaylistDirty) {
                prefs.edit().putString("favorites", gson.toJson(favorites))
                    .apply()
            }
        }
    }

    fun setSortCountryIds(value: Set<Int>) {
        val countryIdsStr: MutableSet<String> = HashSet()
        for (num in value) {
            countryIdsStr.add(num.toString())
        }
        prefs.edit().putStringSet("sortCountryIds", countryIdsStr.toSet()).apply()
    }

    /**
     * Works on the caller's list, not the stored one. It removes every element equal to the first
     * and puts one copy back at index 0; for example, [A, B, A] becomes [A, B]. That list then
     * replaces the stored favorites. An empty list throws at get(0).
     */
    fun moveToFront(radios: ArrayList<RadioModel>) {
        val first: RadioModel = radios.get(0)

        val iterator: MutableIterator<RadioModel> = radios.iterator()

        while (iterator.hasNext()) {
            val r: RadioModel = iterator.next()
            if (first == r) {
                iterator.remove()
            }
        }
        radios.add(0, first)

        // Update preferences on "favorites"
        prefs.edit().putString("favorites", gson.toJson(radios)).apply()
    }

    fun setSortGenreIds(value: Set<Int>) {
        val genreIdsStr: MutableSet<String> = HashSet()
        for (num in value) {
            genreIdsStr.add(num.toString())
        }
        prefs.edit().putStringSet("sortGenreIds", genreIdsStr.toSet()).apply()
    }


    internal class FavoritesTypeToken : TypeToken<ArrayList<RadioModel?>?>()
}
