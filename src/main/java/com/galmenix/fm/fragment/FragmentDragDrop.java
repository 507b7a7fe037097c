/*
 * Drives the expanded player screen. It shows the current station, its now-playing text and
 * artwork, the buffering and play state, elapsed time, volume and favorite status. It turns button
 * taps and drag-area gestures into calls on the main activity. setUpUI must run first, since it
 * stores the activity, reads the player style and wires every listener; most public update methods
 * return early while activity is still null. Station and playback data are read from the
 * PlaybackManager singleton on each call rather than kept here. The player style, the spin
 * animation and the recording flag are the state that methods share.
 */
package com.galmenix.fm.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.snackbar.Snackbar;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.galmenix.fm.R;
import com.galmenix.fm.XMultiRadioMainActivity;
import com.galmenix.fm.model.RadioModel;
import com.galmenix.fm.model.UIConfigModel;
import com.galmenix.fm.modules.alarm.AlarmDialogFragment;
import com.galmenix.fm.modules.settings.AppSettings;
import com.galmenix.fm.ypylibs.fragment.YPYFragment;
import com.galmenix.fm.ypylibs.imageloader.GlideImageLoader;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.Calendar;
import java.util.Objects;

import jp.wasabeef.glide.transformations.BlurTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import unnamed.Favoritable;
import unnamed.FragmentDragDropBinding;
import unnamed.NetworkUtil;
import unnamed.PlaybackManager;
import unnamed.PlaybackState;
import unnamed.PlayerFragmentCallback;
import unnamed.PlayerTouchListener;
import unnamed.PreferenceHelper;
import unnamed.TranslationLoader;

public class FragmentDragDrop extends YPYFragment<FragmentDragDropBinding> implements PlayerFragmentCallback, android.view.View.OnClickListener
{
    /**
     * Set in setUpUI and null until then. The public update methods treat null as a sign that the
     * screen is not ready yet.
     */
    private XMultiRadioMainActivity activity;

    //audio
    private AudioManager audioManager;
    /**
     * Only one spin exists at a time: startSpinning cancels any earlier one first, and
     * stopSpinning sets this back to null.
     */
    private RotateAnimation spinAnimation;

    /**
     * Player layout style from the UI config, or 4 when there is none. Styles 2, 3, 5 and 6 get
     * circular artwork, and of those only 3 and 6 also spin while playing.
     */
    private int uiPlayerStyle = 4;

    /**
     * Does nothing when no spin is running or the binding is gone. Otherwise it removes the
     * animation from the artwork view and cancels it.
     */
    private void stopSpinning()
    {
        try
        {
            if (viewBinding == null)
                return;

            if (spinAnimation != null)
            {
                viewBinding.imgArtwork.clearAnimation();
                spinAnimation.cancel();
                spinAnimation = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Used when there is no artwork URL. It puts back the placeholder that matches the style's
     * shape and hides the blurred background and its overlay.
     */
    private void resetArtwork()
    {
        if (uiPlayerStyle == 2 || uiPlayerStyle == 3 || uiPlayerStyle == 5 || uiPlayerStyle == 6)
        {
            viewBinding.imgArtwork.setImageResource(R.drawable.ic_big_circle_img_default);
        }
        else
        {
            viewBinding.imgArtwork.setImageResource(R.drawable.ic_big_rect_img_default);
        }
        viewBinding.imgBackground.setImageResource(R.drawable.background_transparent);
        viewBinding.backgroundOverlay.setVisibility(View.GONE);
    }


    /**
     * Every button routes to onClick, which tells them apart by view id.
     */
    private void bindClickListeners()
    {
        viewBinding.btnClose.setOnClickListener(this);
        viewBinding.btnAlarm.setOnClickListener(this);
        viewBinding.btnSleep.setOnClickListener(this);
        viewBinding.fbPlay.setOnClickListener(this);
        viewBinding.btnEqualizer.setOnClickListener(this);
        viewBinding.btnRecord.setOnClickListener(this);
        viewBinding.btnNext.setOnClickListener(this);
        viewBinding.btnPrev.setOnClickListener(this);
        viewBinding.btnFacebook.setOnClickListener(this);
        viewBinding.btnInstagram.setOnClickListener(this);
        viewBinding.btnWebsite.setOnClickListener(this);
        viewBinding.btnTwitter.setOnClickListener(this);
        viewBinding.btnShare.setOnClickListener(this);
    }

    /**
     * Both transforms are created once in setUpUI and reused for each image load in loadArtwork.
     */
    private BlurTransformation blurTransform;
    private CircleCrop circleTransform;

    /**
     * Only styles 3 and 6 spin; for any other style this does nothing.
     */
    private void startSpinning()
    {
        try
        {
            if (uiPlayerStyle == 3 || uiPlayerStyle == 6)
            {
                if (viewBinding.imgArtwork != null)
                {
                    // Cancels any earlier spin so that two animations never stack on the artwork.
                    stopSpinning();

                    // 2160 degrees is six turns. Over the 180000 ms set below, that is one full
                    // turn every 30 seconds, pivoting on the view's center.
                    spinAnimation = new RotateAnimation(0, 2160, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                    {
                        // Set on the first frame, so that later frames keep the start time fixed.
                        private boolean started = false;

                        // Start counting from the first drawn frame.
                        @Override
                        public boolean getTransformation(long currentTime, Transformation outTransformation)
                        {
                            if (!started)
                            {
                                started = true;
                                setStartTime(currentTime);
                            }
                            return super.getTransformation(currentTime, outTransformation);
                        }
                    };
                    spinAnimation.setDuration(180000);
                    // 1000 repeats of three minutes each keep the spin going for a very long time;
                    // stopSpinning is what ends it.
                    spinAnimation.setRepeatCount(1000);
                    viewBinding.imgArtwork.startAnimation(spinAnimation);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A plain dialog whose single button only closes it.
     */
    private void showInfoDialog(String infoTitle, String infoMessage, View view)
    {
        new androidx.appcompat.app.AlertDialog.Builder(getContext())
                .setTitle(infoTitle)
                .setMessage(infoMessage)
                .setPositiveButton(R.string.title_yes, (arg0, arg1) -> {
                })
                .show();
    }

    /**
     * For right-to-left layouts, swaps the next and previous icons and mirrors the volume bar and
     * its two end icons. Clicks are still matched by view id, so btnNext keeps sending the next
     * action.
     */
    private void flipControls()
    {
        try
        {
            viewBinding.btnNext.setImageResource(R.drawable.ic_skip_previous_white_36dp);
            viewBinding.btnPrev.setImageResource(R.drawable.ic_skip_next_white_36dp);
            viewBinding.seekBarVolume.setScaleX(-1);
            viewBinding.imgVolumeStart.setScaleX(-1);
            viewBinding.imgVolumeEnd.setScaleX(-1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the transport controls in place of the buffering text.
     */
    public void showControls()
    {
        if (activity == null)
            return;

        viewBinding.layoutControls.setVisibility(View.VISIBLE);
        viewBinding.tvBuffering.setVisibility(View.INVISIBLE);
    }

    private boolean recording = false;

    /**
     * Hides the controls in both cases. With true, it hides the buffering text, shows the loading
     * indicator and stops the equalizer bars; with false, it shows the buffering text and hides
     * the indicator. The parameter shadows the recording field, which this method leaves
     * unchanged.
     */
    public void setRecording(boolean recording)
    {
        try
        {
            if (activity == null)
                return;

            viewBinding.layoutControls.setVisibility(View.INVISIBLE);
            viewBinding.tvBuffering.setVisibility(recording ? View.INVISIBLE : View.VISIBLE);
            if (recording)
            {
                viewBinding.loadingIndicator.setVisibility(View.VISIBLE);
                viewBinding.loadingIndicator.show();
                if (viewBinding.equalizerView.isAnimating())
                    viewBinding.equalizerView.stopBars();
            }
            else
            {
                // Hides the indicator only while it is visible, so repeated false calls change
                // nothing.
                if (viewBinding.loadingIndicator.getVisibility() == View.VISIBLE)
                {
                    viewBinding.loadingIndicator.hide();
                    viewBinding.loadingIndicator.setVisibility(View.INVISIBLE);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stops the spin and the equalizer bars and releases the equalizer before the base class tears
     * the view down.
     */
    @Override
    public void onDestroyView()
    {
        stopSpinning();
        if (viewBinding.equalizerView != null)
        {
            viewBinding.equalizerView.stopBars();
            viewBinding.equalizerView.release();
        }
        super.onDestroyView();
    }

    /**
     * Hands the layout's media route button to the activity to set up; activity must already be
     * set.
     */
    public void attachCastButton()
    {
        try
        {
            if (viewBinding == null)
                return;
            if (viewBinding.mediaRouteButton != null)
                activity.setUpMediaRouteButton(viewBinding.mediaRouteButton);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty URL falls back to resetArtwork. The rounded setting takes priority over the
     * style: it always uses 50-pixel corners and the rectangular placeholder. Otherwise styles 2,
     * 3, 5 and 6 crop to a circle, and the rest show the image uncropped.
     */
    public void loadArtwork(String arturl)
    {
        if (viewBinding == null)
            return;

        if (viewBinding.imgArtwork == null)
            return;

        if (!TextUtils.isEmpty(arturl))
        {
            if (AppSettings.INSTANCE.isRoundedEnabled(activity))
            {
                GlideImageLoader.displayImage(activity, viewBinding.imgArtwork, arturl, new RoundedCorners(50), R.drawable.ic_big_rect_img_default);
            }
            else
            {
                if (uiPlayerStyle == 2 || uiPlayerStyle == 3 || uiPlayerStyle == 5 || uiPlayerStyle == 6)
                {
                    GlideImageLoader.displayImage(activity, viewBinding.imgArtwork, arturl, circleTransform, R.drawable.ic_big_circle_img_default);
                }
                else
                {
                    GlideImageLoader.displayImage(activity, viewBinding.imgArtwork, arturl, R.drawable.ic_big_rect_img_default);
                }
            }

            // With blur on, the same image, blurred, fills the background behind a visible
            // overlay. With blur off, only the background view is hidden; setUpUI has already
            // hidden the overlay in that case.
            if (AppSettings.INSTANCE.isBlurEnabled(activity))
            {
                viewBinding.backgroundOverlay.setVisibility(View.VISIBLE);
                viewBinding.imgBackground.setVisibility(View.VISIBLE);
                GlideImageLoader.displayImage(activity, viewBinding.imgBackground, arturl, blurTransform, R.drawable.background_transparent);
            }
            else
                viewBinding.imgBackground.setVisibility(View.GONE);
        }
        else
            resetArtwork();
    }

    /**
     * showExtra also refreshes the social-link rows and the favorite button; setUpUI passes true.
     */
    public void bindStationInfo(boolean showExtra)
    {
        try
        {
            if (activity == null)
                return;

            RadioModel radioModel = PlaybackManager.getInstance().getCurrentRadio();
            if (radioModel != null)
            {
                String stationName = radioModel.getName();
                viewBinding.tvStationName.setText(stationName);
                String countryName = radioModel.getCountry().getName();
                // A null country name throws here, as does a null country. The catch below then
                // skips every later field, so the now-playing text and the info click handler keep
                // their old values.
                Objects.requireNonNull(countryName);
                viewBinding.tvCountry.setText(TranslationLoader.INSTANCE.getCountryName(getContext(), countryName));

                PlaybackState.PlaybackInfo info = PlaybackManager.getInstance().getPlaybackInfo();
                // The title falls back to the station name, and the subtitle to the station tags,
                // when playback info is missing or that field is empty.
                String infoTitle = !(info == null || TextUtils.isEmpty(info.title)) ? info.title : radioModel.getName();

                String infoMsg = !(info == null || TextUtils.isEmpty(info.artist)) ? info.artist : radioModel.getTags();
                // The info dialog prefers the tags whenever playback info exists and tags are set.
                // Example: artist "Band" and tags "jazz" give the subtitle "Band" but the dialog
                // text "jazz"; with no info, both show the tags.
                String dialogMsg = info != null && !TextUtils.isEmpty(radioModel.getTags()) ? radioModel.getTags() : infoMsg;

                viewBinding.tvMetaTitle.setText(infoTitle);
                viewBinding.tvMetaSubtitle.setText(infoMsg);
                viewBinding.layoutInfo.setOnClickListener(v -> showInfoDialog(infoTitle, dialogMsg, v));

                // Each link row shows only when its URL is non-empty. onClick checks the URL again
                // before opening it.
                if (showExtra)
                {
                    String url = radioModel.getUrlFacebook();
                    viewBinding.layoutFacebook.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);

                    url = radioModel.getUrlTwitter();
                    viewBinding.layoutTwitter.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);

                    url = radioModel.getUrlWebsite();
                    viewBinding.layoutWebsite.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);

                    url = radioModel.getUrlInstagram();
                    viewBinding.layoutInstagram.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);

                    viewBinding.btnFavorite.setLiked(radioModel.isFavorite());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the same station name and country as bindStationInfo, with an "ended" title. The
     * subtitle checks the network at this moment to tell an ended stream from a lost connection.
     */
    public void showEndedState()
    {
        try
        {
            if (activity == null)
                return;

            RadioModel radioModel = PlaybackManager.getInstance().getCurrentRadio();
            if (radioModel != null)
            {
                String stationName = radioModel.getName();
                viewBinding.tvStationName.setText(stationName);
                String countryName = radioModel.getCountry().getName();
                Objects.requireNonNull(countryName);
                viewBinding.tvCountry.setText(TranslationLoader.INSTANCE.getCountryName(getContext(), countryName));

                viewBinding.tvMetaTitle.setText(R.string.info_radio_ended_title);
                viewBinding.tvMetaSubtitle.setText(NetworkUtil.isOnline(activity) ? R.string.info_radio_ended_sub :
                        R.string.info_connection_lost);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the controls for the buffering text and stops the spin and equalizer. A positive
     * percentage fills format_buffering with a trailing percent sign, so 45 becomes "45%" in the
     * message; 0 or less keeps the previous text.
     */
    public void showBuffering(long percentage)
    {
        try
        {
            if (activity == null)
                return;

            viewBinding.tvBuffering.setVisibility(View.VISIBLE);
            viewBinding.layoutControls.setVisibility(View.INVISIBLE);

            stopSpinning();

            if (percentage > 0)
            {
                String message = activity.getString(R.string.format_buffering);
                message = String.format(message, percentage + "%");
                viewBinding.tvBuffering.setText(message);
            }

            if (viewBinding.equalizerView.isAnimating())
                viewBinding.equalizerView.stopBars();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Zero or less hides the duration and resets its text to 00:00. activity is not checked here,
     * so a call before setUpUI ends in the catch.
     */
    public void updateElapsedTime(long elapsed)
    {
        try
        {
            viewBinding.tvDuration.setVisibility(elapsed > 0 ? View.VISIBLE : View.INVISIBLE);
            viewBinding.tvDuration.setText(elapsed > 0 ? activity.formatDuration(elapsed) : "00:00");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Always shows the controls first, so this also ends a buffering or preparing display. Playing
     * starts the equalizer bars and the spin; paused stops both.
     */
    public void updatePlayState(boolean isPlaying)
    {
        if (activity == null)
            return;

        showControls();
        viewBinding.fbPlay.setImageResource(isPlaying ? R.drawable.ic_pause_white_36dp :
                R.drawable.ic_play_arrow_white_36dp);
        if (isPlaying)
        {
            viewBinding.equalizerView.animateBars();
            startSpinning();
        }
        else
        {
            viewBinding.equalizerView.stopBars();
            stopSpinning();
        }
    }

    /**
     * The sheet was expanded: the volume may have changed meanwhile.
     */
    public void onExpanded()
    {
        syncVolumeBar();
    }

    /**
     * Gives the expanded player the theme's gradient, as the small player bar has.
     */
    public void updateTheme()
    {
        // The background is only replaced when at least one stored color is nonzero.
        XMultiRadioMainActivity main = (XMultiRadioMainActivity) getActivity();
        int colorStart = main.getColorFromString(PreferenceHelper.getStartColor(main));
        int colorEnd = main.getColorFromString(PreferenceHelper.getEndColor(main));
        if (viewBinding != null && (colorStart != 0 || colorEnd != 0))
            viewBinding.getRoot().setBackground(main.createGradientDrawable(colorStart, 0, colorEnd));
    }

    /**
     * Copies the system music-stream volume into the seek bar. The max is set before the progress
     * so the value falls within the new range. The seek bar listener does not write this back,
     * because the change does not come from a user touch.
     */
    public void syncVolumeBar()
    {
        try
        {
            AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (am != null)
            {
                int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                viewBinding.seekBarVolume.setMax(maxVol);
                viewBinding.seekBarVolume.setProgress(vol);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Wires the whole screen, and the order matters. activity is stored first because every later
     * step uses it. uiPlayerStyle is read before updatePlayState and loadArtwork, so the spin and
     * the artwork shape follow the configured style.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setUpUI()
    {
        activity = (XMultiRadioMainActivity) getActivity();
        viewBinding.fbPlay.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        viewBinding.fbPlay.setRippleColor(activity.getResources().getColor(R.color.ripple_button_color));
        viewBinding.fbPlay.setSize(0);
        blurTransform = new BlurTransformation();
        // Hides the overlay up front when blur is off, since loadArtwork only ever makes it
        // visible.
        if (!AppSettings.INSTANCE.isBlurEnabled(activity))
            viewBinding.backgroundOverlay.setVisibility(View.GONE);
        circleTransform = new CircleCrop();

        viewBinding.equalizerView.setAnimationDuration(2000);
        viewBinding.equalizerView.stopBars();
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        viewBinding.seekBarVolume.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int progress, float progressFloat, boolean fromUserTouch)
            {
                // Only user drags change the system volume; progress set from code in
                // syncVolumeBar, increaseVolume and decreaseVolume is not written back. Flags of 0
                // change the volume without showing the system volume panel.
                if (fromUserTouch)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar, int progress)
            {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar)
            {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int progress, String progressString, boolean fromUserTouch)
            {
            }
        });
        attachCastButton();
        syncVolumeBar();
        bindStationInfo(true);

        viewBinding.btnFavorite.setOnLikeListener(new com.like.OnLikeListener()
        {
            @Override
            public void liked(LikeButton likeButton)
            {
                // The current station may be null here; it is passed on together with the new
                // liked state.
                RadioModel radioModel = PlaybackManager.getInstance().getCurrentRadio();
                activity.toggleFavorite(radioModel, 5, true);
            }

            @Override
            public void unLiked(LikeButton likeButton)
            {
                RadioModel radioModel = PlaybackManager.getInstance().getCurrentRadio();
                activity.toggleFavorite(radioModel, 5, false);
            }
        });
        UIConfigModel uiConfigModel = activity.dataManager.getUiConfig();
        // Read before updatePlayState and loadArtwork below, which choose the spin and the artwork
        // shape from it.
        uiPlayerStyle = uiConfigModel != null ? uiConfigModel.getUiPlayer() : 4;

        bindClickListeners();

        if (NetworkUtil.isRtl())
            flipControls();

        // While the player is still preparing, only the loading indicator is shown. Otherwise the
        // controls, play state and artwork are restored from the current playback info.
        if (PlaybackManager.getInstance().isPreparing())
            setRecording(true);
        else
        {
            showControls();
            updatePlayState(PlaybackManager.getInstance().isPlaying());
            PlaybackState.PlaybackInfo info = PlaybackManager.getInstance().getPlaybackInfo();
            loadArtwork(info != null ? info.imageUrl : null);
        }
        viewBinding.chronometerRecord.setFormat(getResources().getString(R.string.recording_to));

        // Gestures on the drag area collapse the sheet, step to the next or previous station, or
        // open a ListenedDialogFragment.
        viewBinding.layoutDragArea.setOnTouchListener(new PlayerTouchListener(activity)
        {
            @Override
            public void onCollapse()
            {
                activity.collapsePlayerSheet();
            }

            @Override
            public void onNext()
            {
                // Blocked only when the activity has flagged a lost connection and the device is
                // still offline. Otherwise the action is sent even while the flag is set.
                if (activity.isConnectionLost && !NetworkUtil.isOnline(activity))
                    activity.showToast(R.string.info_connect_to_play);
                else activity.sendStreamAction(".action.ACTION_NEXT");
            }

            @Override
            public void onPrevious()
            {
                if (activity.isConnectionLost && !NetworkUtil.isOnline(activity))
                    activity.showToast(R.string.info_connect_to_play);
                else activity.sendStreamAction(".action.ACTION_PREVIOUS");
            }

            @Override
            public void onShowListened()
            {
                ListenedDialogFragment dialog = new ListenedDialogFragment();
                dialog.show(FragmentDragDrop.this.getParentFragmentManager(), "ListenedBottomSheetDialog");
            }
        });
    }

    /**
     * radioModel may be null. The record and link buttons check for it before use.
     */
    @Override
    public void onClick(View view)
    {
        RadioModel radioModel = PlaybackManager.getInstance().getCurrentRadio();
        String stationName = radioModel == null ? null : radioModel.getName();
        int menuId = view.getId();
        if (menuId == R.id.btn_close)
            activity.collapsePlayerSheet();
        else if (menuId == R.id.btn_equalizer)
            activity.showEqualizer();
        else if (menuId == R.id.btn_alarm)
            AlarmDialogFragment.newInstance().show(getFragmentManager(), "alarm");
        else if (menuId == R.id.btn_sleep)
            activity.showSleepTimer();
        else if (menuId == R.id.btn_record && radioModel != null)
        {
            // Reached only with a non-null station, because of the radioModel check in the
            // condition above.
            String url = radioModel.getLinkToPlay(activity);
            // HLS playlist URLs ending in m3u8 are refused with a snackbar, and the method returns
            // before the recording flag is toggled.
            if (url.endsWith("m3u8"))
            {
                Snackbar.make(viewBinding.getRoot(), R.string.msg_record_imposible, Snackbar.LENGTH_LONG)
                        .setAction(R.string.title_yes, v -> {
                        })
                        .setTextColor(getResources().getColor(R.color.gnt_red))
                        .show();
                return;
            }
            Calendar c = Calendar.getInstance();
            int hours = c.get(Calendar.HOUR_OF_DAY);
            int minutes = c.get(Calendar.MINUTE);
            int year = c.get(Calendar.YEAR);
            int day = c.get(Calendar.DATE);
            // Lowercases the station name, replaces whitespace with underscores, then appends the
            // hour, minute, day of month and year without padding. For example, "Jazz FM" at 9:05
            // on the 7th gives "jazz_fm+9-5_7_", then the year and ".mp3".
            String fileName = radioModel.getName().toLowerCase().replaceAll("\\s", "_").concat("+" + hours + "-" + minutes + "_" + day + "_" + year + ".mp3");
            // true means this button started a recording. That tap passes true to the save dialog,
            // resets the tint to white and stops the chronometer; the other branch restarts the
            // chronometer from now and shows it.
            if (recording)
            {
                activity.showSaveRecordDialog(url, fileName, true);
                viewBinding.btnRecord.setColorFilter(getContext().getResources().getColor(R.color.white));
                viewBinding.chronometerRecord.setVisibility(View.INVISIBLE);
                viewBinding.chronometerRecord.stop();
            }
            else
            {
                activity.showSaveRecordDialog(url, fileName, false);
                viewBinding.btnRecord.setColorFilter(getContext().getResources().getColor(R.color.color_none));
                viewBinding.chronometerRecord.setBase(SystemClock.elapsedRealtime());
                viewBinding.chronometerRecord.setVisibility(View.VISIBLE);
                viewBinding.chronometerRecord.start();
            }
            // Flipped after either branch, so the next tap takes the other branch.
            recording = !recording;
        }
        else if (menuId == R.id.btn_next)
        {
            if (activity.isConnectionLost && !NetworkUtil.isOnline(activity))
                activity.showToast(R.string.info_connect_to_play);
            else activity.sendStreamAction(".action.ACTION_NEXT");
        }
        else if (menuId == R.id.btn_prev)
        {
            if (activity.isConnectionLost && !NetworkUtil.isOnline(activity))
                activity.showToast(R.string.info_connect_to_play);
            else activity.sendStreamAction(".action.ACTION_PREVIOUS");
        }
        else if (menuId == R.id.fb_play)
        {
            // Play/pause uses the same connection check and sends a single toggle action, whatever
            // the current state.
            if (activity.isConnectionLost && !NetworkUtil.isOnline(activity))
                activity.showToast(R.string.info_connect_to_play);
            else activity.sendStreamAction(".action.ACTION_TOGGLE_PLAYBACK");
        }
        else if (menuId == R.id.btn_facebook)
        {
            // Each link button opens its URL, titled with the station name, only when both the
            // station and that URL exist.
            String url = radioModel == null ? null : radioModel.getUrlFacebook();
            if (!TextUtils.isEmpty(url))
                activity.openShowUrl(stationName, url);
        }
        else if (menuId == R.id.btn_instagram)
        {
            String url = radioModel == null ? null : radioModel.getUrlInstagram();
            if (!TextUtils.isEmpty(url))
                activity.openShowUrl(stationName, url);
        }
        else if (menuId == R.id.btn_twitter)
        {
            String url = radioModel == null ? null : radioModel.getUrlTwitter();
            if (!TextUtils.isEmpty(url))
                activity.openShowUrl(stationName, url);
        }
        else if (menuId == R.id.btn_website)
        {
            String url = radioModel == null ? null : radioModel.getUrlWebsite();
            if (!TextUtils.isEmpty(url))
                activity.openShowUrl(stationName, url);
        }
        else if (menuId == R.id.btn_share)
            activity.shareModel(radioModel);
    }

    /**
     * Lowers the music-stream volume by one step, never below 0, and moves the seek bar to match.
     */
    public void decreaseVolume()
    {
        try
        {
            int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (--vol < 0)
                vol = 0;

            viewBinding.seekBarVolume.setProgress(vol);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected FragmentDragDropBinding createBinding(LayoutInflater inflater, ViewGroup container)
    {
        return FragmentDragDropBinding.inflate(inflater, container, false);
    }

    /**
     * Raises the volume by one step, capped at the stream maximum. With a max of 15, volume 5
     * becomes 6, while 14 and 15 both become 15. maxVol ends up holding the chosen volume.
     */
    public void increaseVolume()
    {
        try
        {
            int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (++vol < maxVol)
                maxVol = vol;
            viewBinding.seekBarVolume.setProgress(maxVol);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Applies a favorite change only when modelId matches the station now playing. It updates both
     * the model's flag and the like button.
     */
    public void updateFavoriteState(long modelId, boolean isFavorite)
    {
        try
        {
            if (activity == null)
                return;
            Favoritable currentModel = PlaybackManager.getInstance().getCurrentRadio();

            if (currentModel == null || currentModel.getId() != modelId)
                return;

            currentModel.setFavorite(isFavorite);

            viewBinding.btnFavorite.setLiked(isFavorite);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
