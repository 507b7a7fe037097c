/*
 * Builds an equalizer dialog whose effects outlive the dialog itself. onAttach reads the Builder
 * arguments and loads the saved EqualizerModel. It then takes the Equalizer, BassBoost and
 * PresetReverb from EqualizerEffects, or creates them there, and applies the model to them.
 * onViewCreated builds band seek bars, preset chips, a bass bar and reverb chips from what the
 * effects report. Every user change is written both to the effect and to the shared model, and
 * save() persists the model, with seek bars saving only when released. Each effect call is wrapped
 * in a try, so a missing or failing effect leaves the rest of the dialog working.
 */
package com.brisania.equalizer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galmenix.fm.R;

import java.util.Locale;

/**
 * The equalizer dialog: the bands and presets of an Equalizer, a bass boost and a reverb preset on
 * one audio session. The settings are saved through EqualizerStorage and put back the next time
 * the effects are made.
 */
public class DialogEqualizerFragment extends DialogFragment {
    /**
     * The fragment tag.
     */
    public static final String TAG = "DialogEqualizerFragment";

    private static final String ARG_SESSION = "audio_session";
    private static final String ARG_TRACK_COLOR = "track_color";
    private static final String ARG_SELECTED_COLOR = "selected_color";
    private static final String ARG_BG_COLOR = "bg_color";
    private static final String ARG_ACCENT_COLOR = "accent_color";
    private static final String ARG_TEXT_COLOR = "text_color";
    /**
     * The position of each name is passed straight to PresetReverb.setPreset, so the order must
     * match the platform's preset numbers, starting with 0 for none.
     */
    private static final String[] REVERB_NAMES = {"None", "Small room", "Medium room", "Large room", "Medium hall", "Large hall", "Plate"};

    /**
     * Defaults to 0 when the Builder did not set a session.
     */
    private int audioSessionId;
    private int trackColor;
    private int selectedColor;
    private int bgColor;
    private int accentColor;
    private int textColor;
    private EqualizerStorage storage;
    /**
     * Shared by every listener. It is replaced by readModel() in onViewCreated when nothing was
     * loaded.
     */
    private EqualizerModel model;

    /**
     * Taken from EqualizerEffects when it already exists there, so a reopened dialog reuses the
     * same effect instances.
     */
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private PresetReverb presetReverb;

    private LinearLayout presetRow;
    private LinearLayout reverbRow;
    private SeekBar[] bandBars;
    /**
     * Indexed by band number. Both arrays stay null when the equalizer is missing or band setup
     * fails, which is why usePreset checks bandBars.
     */
    private TextView[] bandValues;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Arguments must be read before setUpEqualizer, which needs the session id.
        readArguments();
        storage = new EqualizerStorage(context);
        // When this is null the effects keep their current settings, and onViewCreated later
        // derives a model from them.
        model = storage.loadEqualizer();
        setUpEqualizer();
    }

    private void readArguments() {
        // A fragment made without the Builder gets an empty bundle, so every field falls back to
        // its default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        audioSessionId = args.getInt(ARG_SESSION);
        trackColor = args.getInt(ARG_TRACK_COLOR, Color.GRAY);
        selectedColor = args.getInt(ARG_SELECTED_COLOR, Color.DKGRAY);
        bgColor = args.getInt(ARG_BG_COLOR, Color.BLACK);
        accentColor = args.getInt(ARG_ACCENT_COLOR, Color.WHITE);
        textColor = args.getInt(ARG_TEXT_COLOR, Color.WHITE);
    }

    /**
     * The Equalizer on the dialog's audio session, made with the bass boost and the reverb on
     * first use (null where the device has no such effect). The saved settings are applied once
     * the dialog is attached.
     */
    public Equalizer setUpEqualizer() {
        // Covers a call made before onAttach, when the fields have not yet been read.
        if (getArguments() != null && audioSessionId == 0)
            readArguments();
        equalizer = EqualizerEffects.getEqualizer();
        bassBoost = EqualizerEffects.getBassBoost();
        presetReverb = EqualizerEffects.getPresetReverb();
        if (equalizer == null) {
            try {
                // Priority 0. Any failure, including missing native support, leaves the field
                // null, and the dialog then shows no bands or presets.
                equalizer = new Equalizer(0, audioSessionId);
                EqualizerEffects.setEqualizer(equalizer);
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
        if (bassBoost == null) {
            try {
                bassBoost = new BassBoost(0, audioSessionId);
                EqualizerEffects.setBassBoost(bassBoost);
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
        if (presetReverb == null) {
            try {
                presetReverb = new PresetReverb(0, audioSessionId);
                EqualizerEffects.setPresetReverb(presetReverb);
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
        // The saved settings are pushed onto the effects on every setup, including when the
        // effects already existed.
        if (model != null)
            applyModel();
        return equalizer;
    }

    /**
     * Puts the saved settings on the effects.
     */
    private void applyModel() {
        try {
            if (equalizer != null) {
                equalizer.setEnabled(model.isEnabled());
                int[] levels = model.getBandLevels();
                // A saved preset wins over saved band levels. Position -1 (custom), or a position
                // beyond this device's preset count, falls through to the band levels.
                if (model.getPresetPos() >= 0 && model.getPresetPos() < equalizer.getNumberOfPresets()) {
                    equalizer.usePreset((short) model.getPresetPos());
                } else if (levels != null) {
                    // Only bands present both in the saved array and on the device are set; for
                    // example, 10 saved levels on a 5-band equalizer set bands 0 to 4.
                    for (short band = 0; band < Math.min(levels.length, equalizer.getNumberOfBands()); band++)
                        equalizer.setBandLevel(band, (short) levels[band]);
                }
            }
            if (bassBoost != null) {
                bassBoost.setEnabled(model.isEnabled());
                // The strength is skipped on devices that do not report adjustable strength, but
                // the enabled flag is still applied.
                if (bassBoost.getStrengthSupported())
                    bassBoost.setStrength(model.getBassStrength());
            }
            if (presetReverb != null) {
                presetReverb.setEnabled(model.isEnabled());
                presetReverb.setPreset(model.getReverbPreset());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A model of the effects as they are now, for a first save.
     */
    private EqualizerModel readModel() {
        // The new model keeps presetPos -1 (custom), because the effect's current preset is not
        // read.
        EqualizerModel m = new EqualizerModel();
        try {
            if (equalizer != null) {
                m.setEnabled(equalizer.getEnabled());
                int[] levels = new int[equalizer.getNumberOfBands()];
                for (short band = 0; band < levels.length; band++)
                    levels[band] = bandLevel(band);
                m.setBandLevels(levels);
            }
            if (bassBoost != null)
                m.setBassStrength(bassBoost.getRoundedStrength());
            if (presetReverb != null)
                m.setReverbPreset(presetReverb.getPreset());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * The band's level; 0 (flat) where the effect cannot tell one it was never given.
     */
    private short bandLevel(short band) {
        try {
            return equalizer.getBandLevel(band);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void save() {
        // Nothing is saved before onAttach has created the storage.
        if (storage != null)
            storage.saveEqualizer(model);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_equalizer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a first open with nothing saved, the model mirrors the effects so the controls start
        // at their real values; it is stored only after a user change.
        if (model == null)
            model = readModel();
        view.setBackgroundColor(bgColor);
        for (int id : new int[]{R.id.eq_title, R.id.eq_bass_title, R.id.eq_reverb_title})
            ((TextView) view.findViewById(id)).setTextColor(textColor);

        CompoundButton enabled = view.findViewById(R.id.eq_switch);
        enabled.setChecked(model.isEnabled());
        // The listener is set after setChecked, so restoring the saved state does not write it
        // back and save again.
        enabled.setOnCheckedChangeListener((button, checked) -> setEffectsEnabled(checked));

        presetRow = view.findViewById(R.id.eq_presets);
        reverbRow = view.findViewById(R.id.eq_reverbs);
        setUpBands(view.findViewById(R.id.eq_bands));
        setUpPresets();
        setUpBassBoost(view.findViewById(R.id.eq_bass));
        setUpReverbs();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(bgColor));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void setEffectsEnabled(boolean on) {
        model.setEnabled(on);
        try {
            if (equalizer != null)
                equalizer.setEnabled(on);
            if (bassBoost != null)
                bassBoost.setEnabled(on);
            if (presetReverb != null)
                presetReverb.setEnabled(on);
        } catch (Exception e) {
            e.printStackTrace();
        }
        save();
    }

    /**
     * One row per band: its centre frequency, a seek bar over the level range and the level in dB.
     */
    private void setUpBands(LinearLayout bands) {
        if (equalizer == null)
            return;
        try {
            short count = equalizer.getNumberOfBands();
            // range holds the minimum and maximum level in millibels. The bar runs from 0 to max
            // minus min, and its progress is offset by min.
            short[] range = equalizer.getBandLevelRange();
            bandBars = new SeekBar[count];
            bandValues = new TextView[count];
            for (short band = 0; band < count; band++) {
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.addView(label(formatFrequency(equalizer.getCenterFreq(band)), 64));
                SeekBar bar = new SeekBar(getContext());
                tint(bar);
                // For a range of -1500 to 1500 the bar max is 3000, and a band at 300 mB sits at
                // progress 1800.
                bar.setMax(range[1] - range[0]);
                bar.setProgress(bandLevel(band) - range[0]);
                row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                TextView value = label(formatLevel(bandLevel(band)), 56);
                row.addView(value);
                // The loop variable keeps changing, so the listener captures this final copy.
                final short b = band;
                bar.setOnSeekBarChangeListener(new BarListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags are applied here. Progress set from code, as in
                        // usePreset, is ignored, so it does not turn the setting into a custom
                        // one.
                        if (fromUser)
                            setBandLevel(b, (short) (progress + range[0]));
                    }
                });
                bandBars[band] = bar;
                bandValues[band] = value;
                bands.addView(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBandLevel(short band, short level) {
        try {
            equalizer.setBandLevel(band, level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bandValues[band].setText(formatLevel(level));
        // Any manual band change makes the setting custom and highlights chip 0. The stored levels
        // are read back from the effect, not taken from the bar. Saving waits until BarListener
        // sees the drag end.
        model.setPresetPos(-1);
        model.setBandLevels(readModel().getBandLevels());
        selectChip(presetRow, 0);
    }

    /**
     * "Custom" and the equalizer's own presets; a preset sets every band.
     */
    private void setUpPresets() {
        if (equalizer == null)
            return;
        try {
            // Chip 0 is Custom, so the chip for equalizer preset i sits at position i + 1.
            presetRow.addView(chip("Custom", v -> {
                // Choosing Custom only changes the choice; the band levels stay as they are.
                model.setPresetPos(-1);
                selectChip(presetRow, 0);
                save();
            }));
            for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                final short preset = i;
                presetRow.addView(chip(equalizer.getPresetName(i), v -> usePreset(preset)));
            }
            // presetPos -1 maps to chip 0; a saved preset 2, for example, highlights chip 3.
            selectChip(presetRow, model.getPresetPos() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void usePreset(short preset) {
        try {
            equalizer.usePreset(preset);
            // The bars and labels are refreshed from the levels the preset set, using the same min
            // offset as setUpBands.
            short min = equalizer.getBandLevelRange()[0];
            // bandBars is null when band setup did not run or failed.
            for (short band = 0; bandBars != null && band < bandBars.length; band++) {
                short level = bandLevel(band);
                bandBars[band].setProgress(level - min);
                bandValues[band].setText(formatLevel(level));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        model.setPresetPos(preset);
        // The preset's band levels are stored as well, so applyModel can fall back to them if the
        // preset position is invalid on a later device.
        model.setBandLevels(readModel().getBandLevels());
        selectChip(presetRow, preset + 1);
        save();
    }

    private void setUpBassBoost(SeekBar bar) {
        tint(bar);
        // The model strength is used directly as progress; the bar's maximum comes from the
        // layout.
        bar.setProgress(model.getBassStrength());
        bar.setOnSeekBarChangeListener(new BarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                // The model is updated even where strength is unsupported, so the value is kept.
                // Saving waits for the bar to be released.
                model.setBassStrength((short) progress);
                try {
                    if (bassBoost != null && bassBoost.getStrengthSupported())
                        bassBoost.setStrength((short) progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setUpReverbs() {
        for (short i = 0; i < REVERB_NAMES.length; i++) {
            final short preset = i;
            reverbRow.addView(chip(REVERB_NAMES[i], v -> {
                // A chip's position equals its reverb preset number, so unlike the equalizer
                // presets there is no offset.
                model.setReverbPreset(preset);
                try {
                    if (presetReverb != null)
                        presetReverb.setPreset(preset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                selectChip(reverbRow, preset);
                save();
            }));
        }
        selectChip(reverbRow, model.getReverbPreset());
    }

    private TextView label(String text, int widthDp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(textColor);
        // Converts the width from dp to pixels; for example, 64 dp at density 2.0 is 128 px.
        view.setWidth((int) (widthDp * getResources().getDisplayMetrics().density));
        return view;
    }

    private TextView chip(String text, View.OnClickListener onClick) {
        // 8 dp in pixels, used as the vertical padding and doubled for the horizontal padding.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(textColor);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        view.setOnClickListener(onClick);
        return view;
    }

    /**
     * Marks the chip at the position as chosen (selected colour), the others plain.
     */
    private void selectChip(LinearLayout row, int position) {
        // A position out of range, such as a saved reverb preset above 6, leaves every chip plain.
        for (int i = 0; i < row.getChildCount(); i++)
            row.getChildAt(i).setBackgroundColor(i == position ? selectedColor : Color.TRANSPARENT);
    }

    private void tint(SeekBar bar) {
        bar.setProgressTintList(ColorStateList.valueOf(accentColor));
        bar.setThumbTintList(ColorStateList.valueOf(accentColor));
        bar.setProgressBackgroundTintList(ColorStateList.valueOf(trackColor));
    }

    private static String formatFrequency(int milliHertz) {
        // The input is in millihertz. For example, 3600000 gives 3600 Hz, shown as 3.6 kHz, while
        // 230000 shows as 230 Hz. Integer division drops fractions of a hertz.
        int hz = milliHertz / 1000;
        return hz >= 1000 ? String.format(Locale.US, "%.1f kHz", hz / 1000f) : hz + " Hz";
    }

    private static String formatLevel(int milliBel) {
        // Converts millibels to signed decibels: 300 gives +3.0 dB and -1500 gives -15.0 dB.
        // Locale.US keeps the decimal point a dot.
        return String.format(Locale.US, "%+.1f dB", milliBel / 100f);
    }

    /**
     * Saves the settings when the user lets go of a seek bar.
     */
    private abstract class BarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Saving on release avoids writing to storage for every progress step of a drag.
            save();
        }
    }

    /**
     * Builds the dialog: the audio session and its colours.
     */
    public static class Builder {
        /**
         * Collects the settings as fragment arguments; readArguments reads them back and uses
         * defaults for any key that was not set.
         */
        private final Bundle args = new Bundle();

        /**
         * The audio session the effects work on.
         */
        public Builder setAudioSessionId(int audioSessionId) {
            args.putInt(ARG_SESSION, audioSessionId);
            return this;
        }

        /**
         * Colour of the seek bars' tracks.
         */
        public Builder setTrackColor(int color) {
            args.putInt(ARG_TRACK_COLOR, color);
            return this;
        }

        /**
         * Colour behind the chosen preset.
         */
        public Builder setSelectedColor(int color) {
            args.putInt(ARG_SELECTED_COLOR, color);
            return this;
        }

        /**
         * Background colour.
         */
        public Builder setBackgroundColor(int color) {
            args.putInt(ARG_BG_COLOR, color);
            return this;
        }

        /**
         * Colour of the seek bars' progress and thumbs.
         */
        public Builder setAccentColor(int color) {
            args.putInt(ARG_ACCENT_COLOR, color);
            return this;
        }

        /**
         * Text colour.
         */
        public Builder setTextColor(int color) {
            args.putInt(ARG_TEXT_COLOR, color);
            return this;
        }

        public DialogEqualizerFragment build() {
            DialogEqualizerFragment fragment = new DialogEqualizerFragment();
            // Passed as arguments rather than fields, so the values survive the fragment being
            // recreated.
            fragment.setArguments(args);
            return fragment;
        }
    }
}
