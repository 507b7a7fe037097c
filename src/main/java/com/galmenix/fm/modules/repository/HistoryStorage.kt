/*
 * Keeps a list of recently played RadioModel entries as one Gson JSON string in the "HistoryPref"
 * preferences. The list loads once at construction. addToHistory changes only memory, so persist,
 * reached through save, must run to write it back.
 */
package com.galmenix.fm.modules.repository

import android.content.Context

import com.galmenix.fm.model.RadioModel

class HistoryStorage(ctx: Context) : SharedPreferencesStorage(ctx, "HistoryPref") {

    companion object

    @get:JvmName("historyList") private val history: ArrayList<RadioModel> = loadHistory()

    private fun readHistoryJson(): String = preferences.getString("StringHistory", "") ?: ""

    private fun loadHistory(): ArrayList<RadioModel> = gson.fromJson<ArrayList<RadioModel>>(readHistoryJson(), HistoryTypeToken().type) ?: arrayListOf()

    private fun saveHistoryJson(json: String) = preferences.edit().putString("StringHistory", json).apply()

    override fun persist() {
        val json = gson.toJson(history)
        saveHistoryJson(json)
    }

    fun addToHistory(model: RadioModel) {
        // Skips an entry equal to the newest one. Once a 21st entry arrives, the oldest is
        // dropped.
        if(history.lastOrNull() != model) history += model
        if(history.count() > 20) history.removeFirst()
    }

    /**
     * Returns the live list, so changes made by callers are written by the next persist.
     */
    fun getHistory(): ArrayList<RadioModel> = history
}
