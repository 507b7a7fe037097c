/*
 * Keeps one EqualizerModel as a JSON string under a single key of a private SharedPreferences
 * file. saveEqualizer serializes it with a lazily created Gson and writes asynchronously with
 * apply. loadEqualizer reads the string back and parses it through a TypeToken of EqualizerModel.
 */
package com.brisania.equalizer

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class EqualizerStorage(ctx: Context) {

    private val preferences: SharedPreferences =
        ctx.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE)
    private val gsonLazy: Gson by lazy { Gson() }

    fun loadEqualizer(): EqualizerModel? {
        return gson.fromJson<EqualizerModel>(
            preferences.getString(
                STRING_EQUALIZER,
                ""
            ), ModelTypeToken().getType()
        )
    }

    protected val gson: Gson
        get() = gsonLazy

    fun saveEqualizer(equalizerModel: EqualizerModel?) {
        // A null model is written as the JSON text null, which loads back as null.
        preferences.edit().putString(STRING_EQUALIZER, gson.toJson(equalizerModel))
            .apply()
    }

    companion object {

        private const val PREF_FILENAME = "EqualizerPref"
        private const val STRING_EQUALIZER = "StringEqualizer"
    }

    private class ModelTypeToken : TypeToken<EqualizerModel>()
}
