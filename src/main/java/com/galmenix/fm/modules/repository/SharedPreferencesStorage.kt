/*
 * Base for stores that open a private SharedPreferences file by name and share one lazily created
 * Gson. save only delegates to each subclass's persist.
 */
package com.galmenix.fm.modules.repository

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

abstract class SharedPreferencesStorage(ctx: Context, prefName: String) {

    protected val preferences: SharedPreferences = ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    protected val gson by lazy { Gson() }

    fun save() { persist() }
    abstract fun persist()
}
