package com.galmenix.fm.modules.repository

import com.galmenix.fm.model.RadioModel

import unnamed.TypeReference

/**
 * Keeps ArrayList<RadioModel> readable at runtime through type, so Gson rebuilds typed elements.
 */
class HistoryTypeToken : TypeReference<ArrayList<RadioModel>>()
