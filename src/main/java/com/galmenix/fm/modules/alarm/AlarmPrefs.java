/*
 * Keeps the alarm's radios as one JSON array under a single key in a private preferences file.
 * saveRadio reads the list, appends and writes the whole array back. hasRadio reports a non-empty
 * list, and clear erases the file.
 */
package com.galmenix.fm.modules.alarm;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.galmenix.fm.model.RadioModel;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public class AlarmPrefs {
    SharedPreferences prefs;
    Gson gson = new Gson();

    public AlarmPrefs(@NonNull Context context) {
        prefs = context.getSharedPreferences("prefs_alarms", Context.MODE_PRIVATE);
    }

    private String loadRadioJson() {
        // Falls back to an empty string when the key is absent; getRadios checks contains first.
        return prefs.getString("pid_alarm_radio", "");
    }

    public void clear() {
        // Clears every key in the file, not only the radio key; apply writes to disk
        // asynchronously.
        prefs.edit().clear().apply();
    }

    public ArrayList<RadioModel> getRadios() {
        // Gson parses the stored JSON array into a list of RadioModel through the TypeToken.
        return prefs.contains("pid_alarm_radio") ? gson.fromJson(loadRadioJson(), new TypeToken<ArrayList<RadioModel>>() {}.getType()) : new ArrayList<>();
    }

    public boolean hasRadio() {
        return !getRadios().isEmpty();
    }

    public void saveRadio(RadioModel radioModel) {
        // Appends rather than replaces; entries accumulate until clear empties the file.
        var data = getRadios();
        data.add(radioModel);
        prefs.edit().putString("pid_alarm_radio", gson.toJson(data)).apply();
    }

}
