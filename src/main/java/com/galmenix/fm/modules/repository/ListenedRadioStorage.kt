/*
 * Singleton that keeps recently listened tracks as one JSON string in the "ListenedRadioPref"
 * preferences. from and obtain return the same instance. The list loads once from preferences, and
 * addListened changes only memory until persist runs through save.
 */
package com.galmenix.fm.modules.repository

import android.content.Context

import com.galmenix.fm.model.ListenedRadio

class ListenedRadioStorage private constructor(context: Context) : SharedPreferencesStorage(context, "ListenedRadioPref") {

    companion object {
        /**
         * Created on the first call and reused afterwards, so the context passed to later calls is
         * ignored.
         */
        private var instance: ListenedRadioStorage? = null
        @JvmStatic
        fun from(context: Context): ListenedRadioStorage = obtain(context)
        fun obtain(ctx: Context): ListenedRadioStorage {
            if(instance != null) return instance!!
            val rs = ListenedRadioStorage(ctx)
            instance = rs
            return instance!!
        }
    }

    private val listened: ArrayList<ListenedRadio> = loadListened()

    private fun readListenedJson(): String = preferences.getString("StringListenedRadio", "") ?: ""

    private fun loadListened(): ArrayList<ListenedRadio> = gson.fromJson<ArrayList<ListenedRadio>>(readListenedJson(), ListenedRadioTypeToken().type) ?: arrayListOf()

    private fun saveListenedJson(json: String) = preferences.edit().putString("StringListenedRadio", json).apply()

    override fun persist() {
        val json = gson.toJson(listened)
        saveListenedJson(json)
    }

    fun addListened(listenedRadio: ListenedRadio) {
        // Appends unless both artistName and name match the newest entry. For example, the same
        // name with a different artist is still added.
        if(listened.lastOrNull()?.artistName != listenedRadio.artistName || listened.lastOrNull()?.name != listenedRadio.name) listened += listenedRadio
        // Caps the list at 20, so a 21st addition removes the oldest entry.
        if(listened.count() > 20) listened.removeFirst()
    }

    /**
     * Returns the live list, so changes made by callers are included in the next persist.
     */
    fun getListened(): ArrayList<ListenedRadio> = listened
}
