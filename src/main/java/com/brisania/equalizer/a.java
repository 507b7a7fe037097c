package com.brisania.equalizer;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;

/**
 * Holds the audio effects the equalizer dialog made, so that the equalizer service keeps them
 * (and releases them) while the dialog comes and goes.
 */
public class a {
    private static Equalizer equalizer;
    private static BassBoost bassBoost;
    private static PresetReverb presetReverb;

    public static BassBoost a() {
        return bassBoost;
    }

    public static Equalizer b() {
        return equalizer;
    }

    public static PresetReverb c() {
        return presetReverb;
    }

    public static void d(BassBoost effect) {
        bassBoost = effect;
    }

    public static void e(Equalizer effect) {
        equalizer = effect;
    }

    public static void f(PresetReverb effect) {
        presetReverb = effect;
    }
}
