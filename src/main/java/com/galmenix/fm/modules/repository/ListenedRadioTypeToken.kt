package com.galmenix.fm.modules.repository

import com.galmenix.fm.model.ListenedRadio

import unnamed.TypeReference

/**
 * Keeps ArrayList<ListenedRadio> readable at runtime through type, so Gson rebuilds typed
 * elements.
 */
class ListenedRadioTypeToken : TypeReference<ArrayList<ListenedRadio>>()
