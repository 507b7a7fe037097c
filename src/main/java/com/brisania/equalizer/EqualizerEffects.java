/*
 * Keeps one Equalizer, one BassBoost and one PresetReverb in static fields, so the same effect
 * instances outlive any single dialog. DialogEqualizerFragment reads them first and stores here
 * the ones it creates. Each setter simply replaces the held reference.
 */
package com.brisania.equalizer;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;

/**
 * Holds the audio effects the equalizer dialog made, so that the equalizer service keeps them
 * (and releases them) while the dialog comes and goes.
 */
public class EqualizerEffects {
    /**
     * Null until a dialog creates the effect, and still null if creating it failed.
     */
    private static Equalizer equalizer;
    private static BassBoost bassBoost;
    private static PresetReverb presetReverb;

    public static BassBoost getBassBoost() {
        return bassBoost;
    }

    public static Equalizer getEqualizer() {
        return equalizer;
    }

    public static PresetReverb getPresetReverb() {
        return presetReverb;
    }

    public static void setBassBoost(BassBoost effect) {
        bassBoost = effect;
    }

    public static void setEqualizer(Equalizer effect) {
        equalizer = effect;
    }

    public static void setPresetReverb(PresetReverb effect) {
        presetReverb = effect;
    }
}
