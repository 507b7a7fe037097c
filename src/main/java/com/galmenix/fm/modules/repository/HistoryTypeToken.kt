/*
 * Captures the generic list type so Gson can rebuild RadioModel elements.
 */
package com.galmenix.fm.modules.repository

import com.galmenix.fm.model.RadioModel

import com.google.gson.reflect.TypeToken

class HistoryTypeToken : TypeToken<ArrayList<RadioModel>>()
