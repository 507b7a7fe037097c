/*
 * Runs the single-station radio player screen: it binds the player layout, starts or restores
 * playback through the shared PlaybackManager, and keeps the screen in step with the stream
 * service. Playback is driven by string actions passed to sendStreamAction, and the service
 * reports back through broadcasts that PlayerReceiver turns into handleAction or updateCoverArt
 * calls. refreshContent does the setup in a fixed order: it reads the config values first, then
 * attaches the listeners, registers the receiver and finally starts or restores playback. The
 * player style number in uiPlayerType decides the cover shape and whether the cover spins, and
 * fullBgFlag decides whether a blurred copy of the artwork fills the background. The volume seek
 * bar, the hardware volume keys and the music stream volume are kept matched through audioManager.
 */
package com.galmenix.fm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import com.google.ads.consent.ConsentInformation;
import com.google.android.play.core.review.ReviewInfo;
import com.galmenix.fm.dataMng.BillingManager;
import com.galmenix.fm.model.ConfigureModel;
import com.galmenix.fm.model.RadioModel;
import com.galmenix.fm.model.UIConfigModel;
import com.galmenix.fm.modules.settings.AppSettings;
import com.galmenix.fm.ypylibs.imageloader.GlideImageLoader;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;

import unnamed.ConsentManager;
import unnamed.AppConstants;
import jp.wasabeef.glide.transformations.BlurTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import unnamed.MailUtils;
import unnamed.MainBinding;
import unnamed.NetworkUtil;
import unnamed.PlaybackManager;
import unnamed.PlaybackState;
import unnamed.PreferenceHelper;

public class XSingleRadioMainActivity extends XRadioFragmentActivity<MainBinding> implements View.OnClickListener{
    /**
     * Circle-crop transformation used for cover art in the round player styles; created in
     * refreshContent before any artwork is loaded.
     */
    private CircleCrop circleOptions;

    /**
     * Blur transformation applied to the full-screen background copy of the cover art.
     */
    private BlurTransformation backgroundOptions;
    /**
     * 1 when the UI config asks for a full background, 0 otherwise; also read by updateCoverArt to
     * decide whether the blurred background is drawn.
     */
    private int fullBgFlag;

    private AudioManager audioManager;

    private PlayerReceiver playerReceiver;

    /**
     * Running cover rotation, or null when none is running; stopCoverAnimation clears it so a new
     * one never stacks on an old one.
     */
    private RotateAnimation coverAnimation;
    /**
     * Player style number; replaced in refreshContent by the configured value, or 6 when there is
     * no UI config. Styles 2, 3, 5 and 6 show a round cover, and only 3 and 6 rotate it.
     */
    private int uiPlayerType = 4;

    private com.google.android.play.core.review.ReviewManager reviewManager;

    /**
     * Base address passed to RadioModel.getArtWork to build artwork URLs; set from the config
     * model, so it is null until initConfigValues runs.
     */
    public String urlEndPoint;
    public String apiKey;

    /**
     * Listens for the player broadcast, whose action is the package name followed by
     * ".action.ACTION_BROADCAST_PLAYER". The KEY_ACTION extra names the event. The cover-art event
     * carries a string "value", and every other event carries a long "value" that is -1 when
     * missing.
     */
    private class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                final String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                // Registration filters on this action already, but the action is checked again so
                // that any other intent reaching this receiver is ignored.
                if (action.equals(getPackageName() + ".action.ACTION_BROADCAST_PLAYER")) {
                    final String key = intent.getStringExtra("KEY_ACTION");
                    if (!TextUtils.isEmpty(key)) {
                        if (key.equalsIgnoreCase(".action.ACTION_UPDATE_COVER_ART")) {
                            final String value = intent.getStringExtra("value");
                            updateCoverArt(value);
                        } else {
                            final long value = intent.getLongExtra("value", -1);
                            handleAction(key, value);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while handling one broadcast is only logged, so the receiver keeps
                // handling later broadcasts.
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the service's toggle once a stream is prepared; before that there is nothing to toggle,
     * so a full start is made through startPlayback.
     */
    private void togglePlayback() {
        if (PlaybackManager.getInstance().isPrepared()) {
            sendStreamAction(".action.ACTION_TOGGLE_PLAYBACK");
        } else {
            startPlayback();
        }
    }

    private void stopCoverAnimation() {
        if (coverAnimation != null) {
            // The view's animation is cleared before cancelling so the cover stops drawing the
            // rotation at once.
            binding.content.coverImage.clearAnimation();
            coverAnimation.cancel();
            coverAnimation = null;
        }
    }

    /**
     * Resets the cover to the placeholder that matches the player style, and hides the blurred
     * background because there is no artwork to blur.
     */
    private void showDefaultCover() {
        if (uiPlayerType == 2 ||
                uiPlayerType == 3 ||
                uiPlayerType == 5 ||
                uiPlayerType == 6) {
            binding.content.coverImage.setImageResource(R.drawable.ic_big_circle_img_default);
        } else {
            binding.content.coverImage.setImageResource(R.drawable.ic_big_rect_img_default);
        }
        binding.backgroundImage.setImageResource(R.drawable.background_transparent);
        binding.backgroundContainer.setVisibility(View.GONE);
    }

    /**
     * Resets the toolbar for the home screen and caches the endpoint and key from the config
     * model; both stay null when there is no config.
     */
    private void initConfigValues() {
        ConfigureModel configureModel = dataManager.getConfigModel();

        // init action bar
        resetActionBar();

        setNavigationMode(0);
        setTitleResource(R.string.title_home_screen);

        urlEndPoint = configureModel != null ? configureModel.getUrlEndPoint() : null;
        apiKey = configureModel != null ? configureModel.getApiKey() : null;
    }

    /**
     * Reads the full-background flag from the UI config, defaulting to 0. When it is 1, the
     * content layer and root layout become transparent so the background image beneath can show
     * through.
     */
    private void applyFullBgSetting() {
        try {
            UIConfigModel configModel = dataManager.getUiConfig();
            fullBgFlag = configModel != null ? configModel.getIsFullBg() : 0;
            if (fullBgFlag == 1) {
                binding.content.backgroundLayer.setBackgroundColor(Color.TRANSPARENT);
                if (rootLayout != null) {
                    rootLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the play button and the social and share buttons to onClick, which dispatches on the
     * view id.
     */
    private void bindClickListeners() {
        binding.content.btnPlay.setOnClickListener(this);

        binding.content.btnFacebook.setOnClickListener(this);
        binding.content.btnInstagram.setOnClickListener(this);
        binding.content.btnTwitter.setOnClickListener(this);
        binding.content.btnWebsite.setOnClickListener(this);
        binding.content.btnShare.setOnClickListener(this);
    }

    /**
     * Spins the cover only for styles 3 and 6. Any old rotation is stopped first so a second call
     * restarts instead of adding a second animation.
     */
    private void startCoverAnimation() {
        try {
            if (uiPlayerType == 3 ||
                uiPlayerType == 6) {
               stopCoverAnimation();
                // 2160 degrees is six full turns about the view centre. Over the 180000 ms
                // duration set below, that is one turn every 30 seconds, repeated up to 1000
                // times.
                coverAnimation = new RotateAnimation(0.0f, 2160.0f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {
                    private boolean started;
                    @Override
                    public boolean getTransformation(long currentTime, Transformation outTransformation) {
                        // Pins the start time to the first frame in which the animation is drawn,
                        // so the rotation starts from 0 degrees at that frame.
                        if (!started) {
                            started = true;
                            setStartTime(currentTime);
                        }
                        return super.getTransformation(currentTime, outTransformation);
                    }
                };
                coverAnimation.setDuration(180000L);
                coverAnimation.setRepeatCount(1000);
                binding.content.coverImage.startAnimation(coverAnimation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the title and cover from the stored radio, then shows each social link only when the
     * radio has a non-empty URL for it. Nothing changes when there is no radio.
     */
    private void updateSocialLinks() {
        try {
            RadioModel radioModel = dataManager.getRadio();
            if (radioModel != null) {
                updateTitleInfo();
                updateCoverArt(radioModel.getArtWork(urlEndPoint));
                String urlWebsite = radioModel.getUrlFacebook();
                binding.content.facebookLink.setVisibility(TextUtils.isEmpty(urlWebsite) ? View.GONE : View.VISIBLE);
                urlWebsite = radioModel.getUrlTwitter();
                binding.content.twitterLink.setVisibility(TextUtils.isEmpty(urlWebsite) ? View.GONE : View.VISIBLE);
                urlWebsite = radioModel.getUrlWebsite();
                binding.content.websiteLink.setVisibility(TextUtils.isEmpty(urlWebsite) ? View.GONE : View.VISIBLE);
                urlWebsite = radioModel.getUrlInstagram();
                binding.content.instagramLink.setVisibility(TextUtils.isEmpty(urlWebsite) ? View.GONE : View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive value shows the formatted remaining time. Zero or the -1 default hides the text
     * and resets it to "00:00".
     */
    private void updateSleepTimer(long value) {
        binding.content.elapsedText.setVisibility(value > 0 ? View.VISIBLE : View.INVISIBLE);
        binding.content.elapsedText.setText(value > 0 ? formatDuration(value) : "00:00");
    }

    /**
     * Asks Play for a review token asynchronously; onReviewInfoReady launches the flow only if the
     * request succeeded. reviewManager is created at the end of refreshContent, so this relies on
     * that having run.
     */
    private void requestReview() {
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> onReviewInfoReady(task));
    }

    private void onReviewInfoReady(com.google.android.play.core.tasks.Task request) {
        try {
            if (request.isSuccessful()) {
                ReviewInfo reviewInfo = (ReviewInfo) request.getResult();
                reviewManager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(result -> {
                    // review flow finished, nothing else to do
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps one broadcast key to UI changes, comparing keys without regard to case. The checks are
     * separate if-chains, but a key matches only one action name, so at most one branch does
     * anything. For example, ".action.ACTION_BUFFERING" with value 45 clears the loading spinner
     * and then shows 45% buffering.
     */
    public void handleAction(String key, long value) {
        if (key.equalsIgnoreCase(".action.ACTION_LOADING")) {
            setLoading(true);
        }

        if (key.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
            setLoading(false);
        }

        if (key.equalsIgnoreCase(".action.ACTION_RESET_INFO")) {
            updateTitleInfo();
            updateCoverArt(null);
        } else if (key.equalsIgnoreCase(".action.ACTION_BUFFERING")) {
            setLoading(false);
            showBuffering(value);
        }

        // Playback that ends shows the ended title, sends a stop, and then falls back to the
        // current radio's artwork or the default cover.
        if (key.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
            onPlaybackEnded();
            updateCoverArt(null);
        } else if (key.equalsIgnoreCase(".action.ACTION_PAUSE")) {
            setPlayingState(false);
        } else if (key.equalsIgnoreCase(".action.ACTION_PLAY")) {
            setPlayingState(true);
        } else if (key.equalsIgnoreCase(".action.ACTION_STOP") ||
                   key.equalsIgnoreCase(".action.ACTION_ERROR")) {
            setPlayingState(false);
            binding.content.elapsedText.setVisibility(View.INVISIBLE);
            if (key.equalsIgnoreCase(".action.ACTION_ERROR")) {
                showMessage(NetworkUtil.isOnline(this) ? R.string.info_play_error :
                        R.string.info_connect_to_play);
            }
        } else if (key.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
            updateTitleInfo();
        } else if (key.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
            updateSleepTimer(value);
        }
    }

    /**
     * An empty URL falls back to the current radio's artwork. If that is also empty, the default
     * cover is shown. Round styles load through the circle crop with the round placeholder, and
     * the others load with the square placeholder.
     */
    public void updateCoverArt(String url) {
        if (TextUtils.isEmpty(url)) {
            RadioModel radioModel = PlaybackManager.getInstance().getCurrentRadio();
            url = radioModel != null ? radioModel.getArtWork(urlEndPoint) : null;
        }
        if (!TextUtils.isEmpty(url)) {
            final int defaultDrawableId = R.drawable.ic_big_rect_img_default;
            if (uiPlayerType == 2 ||
                    uiPlayerType == 3 ||
                    uiPlayerType == 5 ||
                    uiPlayerType == 6) {
                GlideImageLoader.displayImage(this, binding.content.coverImage, url,
                        circleOptions, R.drawable.ic_big_circle_img_default);
            } else {
                GlideImageLoader.displayImage(this, binding.content.coverImage, url, defaultDrawableId);
            }
            // The blurred background is drawn only when the user setting allows it and the config
            // asks for a full background; both must hold.
            if (AppSettings.SettingsInitializer.isBackgroundImageEnabled(this) && fullBgFlag == 1) {
                binding.backgroundContainer.setVisibility(View.VISIBLE);
                GlideImageLoader.displayImage(this, binding.backgroundImage, url, backgroundOptions,
                        R.drawable.background_transparent);
            }
        } else {
            showDefaultCover();
        }
    }

    /**
     * Registration happens only once because of the null guard. onDestroy unregisters the receiver
     * and sets the field back to null, so the pair stays balanced.
     */
    public void registerPlayerReceiver() {
        if (playerReceiver != null) {
            return;
        }
        playerReceiver = new PlayerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        registerReceiver(playerReceiver, filter);
    }

    /**
     * The status icon is hidden in both cases. The buffering text is hidden while loading and
     * shown again once loading ends.
     */
    public void setLoading(boolean flag) {
        binding.content.statusIcon.setVisibility(View.INVISIBLE);
        binding.content.bufferingText.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
        if (flag) {
            binding.content.loadingIndicator.setVisibility(View.VISIBLE);
            binding.content.loadingIndicator.show();
            // Stops the bars animation while loading so it does not run alongside the spinner.
            if (binding.content.progressRing.isAnimating()) {
                binding.content.progressRing.stopBars();
            }
        } else {
            // The spinner is hidden only if it is visible, so repeated "diminish" events do
            // nothing more.
            if (binding.content.loadingIndicator.getVisibility() == View.VISIBLE) {
                binding.content.loadingIndicator.hide();
                binding.content.loadingIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void playModel(RadioModel m) {
        try {
            // If selectRadio returns false, nothing is sent. If it throws, a STOP is sent so the
            // service doesn't stay half started.
            boolean flag = PlaybackManager.getInstance().selectRadio(m);
            if (flag) {
                sendStreamAction(".action.ACTION_PLAY");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendStreamAction(".action.ACTION_STOP");
        }
    }

    /**
     * Offline: any prepared stream is stopped and the user is asked to connect. Online with a
     * prepared stream: nothing happens. Otherwise the radios of category 9 become the playlist and
     * the first one is played.
     */
    public void startPlayback() {
        if (!NetworkUtil.isOnline(this)) {
            if (PlaybackManager.getInstance().isPrepared()) {
                sendStreamAction(".action.ACTION_STOP");
            }
            showMessage(R.string.info_connect_to_play);
            return;
        }
        if (PlaybackManager.getInstance().isPrepared()) {
            return;
        }
        ArrayList<RadioModel> models = (ArrayList<RadioModel>) dataManager.getCategory(9);
        if (models != null && models.size() > 0) {
            // The playlist receives a shallow copy, so later changes to the data manager's list do
            // not reach the queue. For three radios, the queue holds the same three and index 0
            // starts.
            ArrayList<RadioModel> queue = (ArrayList<RadioModel>) models.clone();
            PlaybackManager.getInstance().setPlaylist(queue);
            playModel(models.get(0));
            updateTitleInfo();
        }
    }

    /**
     * Prefers the stream's live title and artist from PlaybackManager, and falls back to the
     * radio's name and tags when those are null or empty. With no radio, both fields show the
     * unknown title.
     */
    public void updateTitleInfo() {
        try {
            RadioModel radioModel = dataManager.getRadio();
            // The title view is marked as selected every time, before its text is set.
            binding.content.titleText.setSelected(true);
            if (radioModel != null) {
                PlaybackState.PlaybackInfo info = PlaybackManager.getInstance().getPlaybackInfo();
                String title = info != null && !TextUtils.isEmpty(info.title) ? info.title :
                        radioModel.getName();
                String tags = info != null && !TextUtils.isEmpty(info.artist) ? info.artist :
                        radioModel.getTags();
                binding.content.titleText.setText(title);
                binding.content.tagsText.setText(tags);
            } else {
                binding.content.titleText.setText(R.string.title_unknown);
                binding.content.tagsText.setText(R.string.title_unknown);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the ended message with empty tags and asks the service to stop.
     */
    public void onPlaybackEnded() {
        binding.content.titleText.setText(R.string.info_radio_ended_title);
        binding.content.tagsText.setText("");
        sendStreamAction(".action.ACTION_STOP");
    }

    /**
     * Replaces the status icon with the buffering text and halts the cover spin and the bars while
     * data loads.
     */
    public void showBuffering(long value) {
        binding.content.bufferingText.setVisibility(View.VISIBLE);
        binding.content.statusIcon.setVisibility(View.INVISIBLE);
        stopCoverAnimation();
        // The value is a percentage; 45 becomes "45%" inside the buffering format string. Zero or
        // -1 leaves the previous text in place.
        if (value > 0) {
            String message = String.format(getString(R.string.format_buffering), value + "%");
            binding.content.bufferingText.setText(message);
        }
        if (binding.content.progressRing.isAnimating()) {
            binding.content.progressRing.stopBars();
        }
    }

    /**
     * Playing shows the pause icon and animates the bars, and paused shows the play icon and stops
     * them. The cover spin follows the same state, but only for the rotating styles 3 and 6.
     */
    public void setPlayingState(boolean state) {
        binding.content.statusIcon.setVisibility(View.VISIBLE);
        binding.content.bufferingText.setVisibility(View.INVISIBLE);
        int resId = state ? R.drawable.ic_pause_white_36dp :
                R.drawable.ic_play_arrow_white_36dp;
        binding.content.btnPlay.setImageResource(resId);
        if (state) {
            binding.content.progressRing.animateBars();
        } else {
            binding.content.progressRing.stopBars();
        }

        if (uiPlayerType == 3 ||
                uiPlayerType == 6) {
            if (state) {
                startCoverAnimation();
            } else {
                stopCoverAnimation();
            }
        }
    }

    /**
     * Matches the seek bar to the music stream, setting the maximum before the progress so the
     * progress is read against the stream's range. Called on setup and on each resume, because the
     * volume may change while the screen is away.
     */
    public void syncVolumeSeekBar() {
        try {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            binding.content.volumeSeekBar.setMax(max);
            binding.content.volumeSeekBar.setProgress(volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the screen; the order of the steps matters. fullBgFlag must be read before the
     * background check below, audioManager must exist before syncing the seek bar, and
     * uiPlayerType must be set before updateSocialLinks loads the cover in the right shape.
     */
    @Override
    public void refreshContent() {
        super.refreshContent();

        PreferenceHelper.setAppRunning(this, true);
        setBackEnabled(true);
        // Any sleep timer left from before is turned off before the screen starts.
        setSleepTimerOff();

        initConfigValues();

        showRateDialog();

        applyFullBgSetting();
        circleOptions = new CircleCrop();
        backgroundOptions = new BlurTransformation();

        // The background container is hidden only when both the user setting and the
        // full-background flag are off.
        if (!AppSettings.SettingsInitializer.isBackgroundImageEnabled(this) && fullBgFlag == 0) {
            binding.backgroundContainer.setVisibility(View.GONE);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        syncVolumeSeekBar();

        bindClickListeners();

        UIConfigModel uiConfigModel = dataManager.getUiConfig();
        uiPlayerType = uiConfigModel != null ? uiConfigModel.getUiPlayer() :
                6;

        updateSocialLinks();

        binding.content.progressRing.setAnimationDuration(2000);
        binding.content.progressRing.stopBars();

        binding.content.volumeSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int progress) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // Only user drags change the system volume. Progress set from code, as in
                // syncVolumeSeekBar or the key handlers, does not write back. Flag 0 means the
                // system volume panel is not shown.
                if (fromUserTouch) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int progress, String progressString, boolean fromUserTouch) {

            }
        });

        // The receiver is registered before playback starts so the first loading and play
        // broadcasts are caught.
        registerPlayerReceiver();
        // On a restore, the play state and cover are rebuilt from PlaybackManager without touching
        // the stream. A fresh start begins playback through togglePlayback.
        if (savedState != null) {
            if (hasQueue()) {
                boolean flag = PlaybackManager.getInstance().isPlaying();
                setPlayingState(flag);
                PlaybackState.PlaybackInfo info = PlaybackManager.getInstance().getPlaybackInfo();
                String url = info != null ? info.imageUrl : null;
                updateCoverArt(url);
            }
        } else {
            togglePlayback();
        }
        reviewManager = com.google.android.play.core.review.ReviewManagerFactory.create(this);
    }

    @Override
    public void onResumeAfterPause() {
        super.onResumeAfterPause();
        syncVolumeSeekBar();
    }

    /**
     * The radio is taken from PlaybackManager first, then from the stored radio. Each social
     * button opens its URL only when one is set, and share passes the radio even when it is null.
     */
    @Override
    public void onClick(View v) {
        RadioModel radioModel = PlaybackManager.getInstance().getCurrentRadio();
        radioModel = radioModel != null ? radioModel : dataManager.getRadio();
        String showName = radioModel != null ? radioModel.getName() : null;
        int viewId = v.getId();
        if (viewId == R.id.fb_play) {
            togglePlayback();
        } else if (viewId == R.id.btn_facebook) {
            String url = radioModel != null ? radioModel.getUrlFacebook() : null;
            if (!TextUtils.isEmpty(url)) {
                openShowUrl(showName, url);
            }
        } else if (viewId == R.id.btn_instagram) {
            String url = radioModel != null ? radioModel.getUrlInstagram() : null;
            if (!TextUtils.isEmpty(url)) {
                openShowUrl(showName, url);
            }
        } else if (viewId == R.id.btn_twitter) {
            String url = radioModel != null ? radioModel.getUrlTwitter() : null;
            if (!TextUtils.isEmpty(url)) {
                openShowUrl(showName, url);
            }
        } else if (viewId == R.id.btn_website) {
            String url = radioModel != null ? radioModel.getUrlWebsite() : null;
            if (!TextUtils.isEmpty(url)) {
                openShowUrl(showName, url);
            }
        } else if (viewId == R.id.btn_share) {
            shareModel(radioModel);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_main_single, menu);
            // hide search
            menu.findItem(R.id.action_search).setVisible(false);
            // hide / show social links
            menu.findItem(R.id.action_facebook).setVisible(!TextUtils.isEmpty(""));
            menu.findItem(R.id.action_insta).setVisible(!TextUtils.isEmpty(""));
            menu.findItem(R.id.action_website).setVisible(!TextUtils.isEmpty("https://station.example/"));
            menu.findItem(R.id.action_twitter).setVisible(!TextUtils.isEmpty(""));
            // premium settings
            if (isPremium()) {
                int memIndex = BillingManager.findMemberLevelIndex(this);
                menu.findItem(R.id.action_upgrade_premium).setIcon(AppConstants.MEMBER_LEVEL_ICONS[memIndex]);
                menu.findItem(R.id.action_setting_ads).setVisible(false);
            } else {
                menu.findItem(R.id.action_upgrade_premium).setIcon(R.drawable.ic_remove_ads_24dp);
                ConsentInformation consentInformation = ConsentInformation.getInstance(this);
                // For other users, the ad-consent item is shown only when the consent SDK reports
                // the user as in the EEA or of unknown location.
                menu.findItem(R.id.action_setting_ads).setVisible(consentInformation.isRequestLocationInEeaOrUnknown());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Returning false after an inflate or lookup failure means the menu is not displayed.
            return false;
        }
    }

    /**
     * Stops an active queue, any cover rotation and the receiver before the activity is torn down,
     * so the receiver is not leaked.
     */
    @Override
    protected void onDestroy() {
        if (hasQueue()) {
            sendStreamAction(".action.ACTION_STOP");
        }
        stopCoverAnimation();
        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Volume keys are always consumed and move the stream one step while updating the seek bar.
     * The media keys are consumed only when online with a queue and the state fits: pause only
     * while playing, play only when prepared and not playing, and play/pause in either case.
     * Anything else goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // increase volume
            increaseVolume();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // decrease volume
            decreaseVolume();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (NetworkUtil.isOnline(this) && hasQueue() &&
                    PlaybackManager.getInstance().isPlaying()) {
                 sendStreamAction(".action.ACTION_TOGGLE_PLAYBACK");
                 return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (NetworkUtil.isOnline(this) && hasQueue() &&
                    PlaybackManager.getInstance().isPrepared() &&
                    !PlaybackManager.getInstance().isPlaying()) {
                sendStreamAction(".action.ACTION_TOGGLE_PLAYBACK");
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if (NetworkUtil.isOnline(this) && hasQueue()) {
                sendStreamAction(".action.ACTION_TOGGLE_PLAYBACK");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_sleep_mode) {
            showSleepTimer();
        } else if (itemId == R.id.action_upgrade_premium) {
            onUpgradeClick();
        } else if (itemId == R.id.action_rate_me) {
            // start rating
            requestReview();
            // The app is marked as rated as soon as the review request is sent, whether or not a
            // review flow opens.
            PreferenceHelper.setRated(this, true);
        } else if (itemId == R.id.action_share) {
            // Builds the store listing link from the package name and places it, with the app
            // name, into the share text.
            String email = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            String message = String.format(getString(R.string.info_share_app), getString(R.string.app_name), email);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/*");
            share.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(share, getString(R.string.title_menu_share)));
        } else if (itemId == R.id.action_contact_us) {
            MailUtils.sendEmail(this, "support@station.example", "", "");
        } else if (itemId == R.id.action_facebook) {
            openShowUrl(getString(R.string.title_facebook), "");
        } else if (itemId == R.id.action_twitter) {
            openShowUrl(getString(R.string.title_twitter), "");
        } else if (itemId == R.id.action_website) {
            openShowUrl(getString(R.string.title_website), "https://station.example/");
        } else if (itemId == R.id.action_insta) {
            openShowUrl(getString(R.string.title_instagram), "");
        } else if (itemId == R.id.action_term_of_use) {
            openShowUrl(getString(R.string.title_term_of_use), "https://station.example/term_of_use.html");
        } else if (itemId == R.id.action_privacy_policy) {
            openShowUrl(getString(R.string.title_privacy_policy), "https://station.example/privacy_policy.html");
        } else if (itemId == R.id.action_setting_ads) {
            // Opens the ad consent form again so the user can change an earlier choice.
            ConsentManager.getInstance().showConsentForm(this, null);
        }
        // The superclass still sees every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupViews() {
        setUpToolbar(binding.toolbar);
    }

    /**
     * Leaving the screen turns off the sleep timer and marks the app as not running. It then stops
     * the stream if there is a queue, or else releases the player outright.
     */
    @Override
    public void onPauseScreen() {
        PreferenceHelper.setAppRunning(this, false);
        // stop clock
        setSleepTimerOff();
        // stop
        if (hasQueue()) {
            sendStreamAction(".action.ACTION_STOP");
        } else {
            PlaybackManager.getInstance().release();
        }
        super.onPauseScreen();
    }

    @Override
    public void setUpRtlLayout() {
        // Mirrors the volume bar and its icons horizontally so the bar fills from the right in
        // right-to-left layouts.
        super.setUpRtlLayout();
        binding.content.volumeSeekBar.setScaleX(-1f);
        binding.content.volumeUpIcon.setScaleX(-1f);
        binding.content.volumeDownIcon.setScaleX(-1f);
    }

    @Override
    protected MainBinding createBinding() {
        return MainBinding.inflate(getLayoutInflater());
    }

    /**
     * Lowers the volume by one step, never below 0, and updates the seek bar to match. At 0 it
     * stays at 0.
     */
    public void decreaseVolume() {
        try {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volume = volume - 1;
            if (volume < 0) {
                volume = 0;
            }
            binding.content.volumeSeekBar.setProgress(volume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises the volume by one step, capped at the stream maximum. With a maximum of 15, a volume
     * of 14 becomes 15, and 15 stays 15.
     */
    public void increaseVolume() {
        try {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = volume + 1;
            if (volume >= max) {
                volume = max;
            }
            binding.content.volumeSeekBar.setProgress(volume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
