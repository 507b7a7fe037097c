package com.galmenix.fm.testing;

import com.galmenix.fm.model.RadioModel;
import com.google.gson.Gson;

/**
 * Builds radios as the app reads them from JSON.
 */
public final class Radios {

    public static RadioModel radio(long id, String name) {
        return new Gson().fromJson("{\"id\":" + id + ",\"name\":\"" + name + "\"}", RadioModel.class);
    }
}
