/*
 * A plain settings bean that Gson maps to JSON through the SerializedName keys, so those keys, not
 * the field names, form the stored format. By default the settings are disabled, with no band
 * levels, a custom preset (-1), bass strength 0 and reverb preset 0.
 */
package com.brisania.equalizer;

import com.google.gson.annotations.SerializedName;

/**
 * The saved equalizer settings, stored as JSON by EqualizerStorage.
 */
public class EqualizerModel {

    @SerializedName("enabled")
    private boolean enabled;

    /**
     * One level per band, in millibels.
     */
    @SerializedName("band_levels")
    private int[] bandLevels;

    /**
     * The selected preset's position; -1 for a custom setting.
     */
    @SerializedName("preset_pos")
    private int presetPos = -1;

    /**
     * Bass boost strength, 0-1000.
     */
    @SerializedName("bass_strength")
    private short bassStrength;

    /**
     * One of the PresetReverb presets.
     */
    @SerializedName("reverb_preset")
    private short reverbPreset;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int[] getBandLevels() {
        // Returns the array itself, not a copy, so changing it changes the model.
        return bandLevels;
    }

    public void setBandLevels(int[] bandLevels) {
        this.bandLevels = bandLevels;
    }

    public int getPresetPos() {
        return presetPos;
    }

    public void setPresetPos(int presetPos) {
        this.presetPos = presetPos;
    }

    public short getBassStrength() {
        return bassStrength;
    }

    public void setBassStrength(short bassStrength) {
        this.bassStrength = bassStrength;
    }

    public short getReverbPreset() {
        return reverbPreset;
    }

    public void setReverbPreset(short reverbPreset) {
        this.reverbPreset = reverbPreset;
    }
}
