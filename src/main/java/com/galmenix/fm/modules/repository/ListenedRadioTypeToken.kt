/*
 * Captures the generic list type so Gson can rebuild ListenedRadio elements.
 */
package com.galmenix.fm.modules.repository

import com.galmenix.fm.model.ListenedRadio

import com.google.gson.reflect.TypeToken

class ListenedRadioTypeToken : TypeToken<ArrayList<ListenedRadio>>()
