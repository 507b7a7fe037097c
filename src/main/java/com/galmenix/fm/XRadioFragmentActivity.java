/*
 * Base activity for the radio screens. It inflates a subclass-supplied view binding and loads the
 * remote configuration once, on a worker thread when it is missing. It then builds views,
 * fragments, header and ads, and ties a Google Cast manager into pause, resume, destroy and key
 * handling. It also holds helpers the screens share: RxJava request wrappers that show a loading
 * indicator and map PagedResult error codes to toasts or sign-out, favorite toggling that keeps
 * the server, the DataManager list of type 5, the backup store and the list fragments in step, and
 * Cast queueing whose media info is built on the executor and queued back on the UI thread.
 * Subclasses must keep the call order in onCreate: binding, data manager, layout, restored state,
 * then initData.
 */
package com.galmenix.fm;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brisania.equalizer.DialogEqualizerFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.galmenix.fm.backup.PrefsBackupAgent;
import com.galmenix.fm.dataMng.FavoriteApi;
import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.dataMng.MembershipManager;
import com.galmenix.fm.fragment.FragmentAddForm;
import com.galmenix.fm.fragment.FragmentHistory;
import com.galmenix.fm.fragment.XRadioListFragment;
import com.galmenix.fm.model.RadioModel;
import com.galmenix.fm.modules.record.RecordExporter;
import com.galmenix.fm.stream.service.YPYStreamService;
import com.galmenix.fm.ypylibs.activity.YPYFragmentActivity;
import com.galmenix.fm.ypylibs.googlecast.CastManager;
import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;

import androidx.viewbinding.ViewBinding;
import unnamed.AdManager;
import unnamed.AdmobAd;
import unnamed.AdProvider;
import unnamed.CastQueue;
import unnamed.ThemeColors;
import unnamed.ErrorCallback;
import unnamed.FacebookAd;
import unnamed.DebugLog;
import unnamed.NetworkUtil;
import unnamed.PagedResult;
import unnamed.PlaybackManager;
import unnamed.PlayerFragmentCallback;
import unnamed.PreferenceHelper;
import unnamed.QueueUtil;
import unnamed.ResultObserver;
import unnamed.ShareUtil;
import unnamed.StorageUtil;
import unnamed.SuccessCallback;
import unnamed.ThreadPools;

/**
 * T is the generated binding whose root becomes the content view. Subclasses supply it through
 * createBinding and fill it in setupViews.
 */
abstract public class XRadioFragmentActivity<T extends ViewBinding> extends YPYFragmentActivity implements PlayerFragmentCallback {
    public static final String TAG = XRadioFragmentActivity.class.getSimpleName();

    /**
     * Shared instance taken from the application context in onCreate and released in
     * onDestroyData. Every config check in initData and createAdProvider depends on it being set
     * first.
     */
    @SuppressLint("StaticFieldLeak")
    public DataManager dataManager;
    /**
     * The Bundle given to onCreate, null on a fresh launch.
     */
    public Bundle savedState;
    /**
     * Set in onPause and cleared in the next onResume, so onResumeAfterPause fires once per
     * pause/resume pair and never on the first resume after creation.
     */
    public boolean wasPaused;
    /**
     * Assigned as the last step of onCreate, so it is still null while setUpLayout, restoreState
     * and initData run.
     */
    public com.galmenix.fm.backup.FavoritesStore backupHelper;

    protected T binding;
    /**
     * Created by showSaveRecordDialog when forceSave is false. The dialog buttons and onDestroy
     * later set whether it is kept.
     */
    private RecordExporter recordSession;
    /**
     * Static, so it holds the equalizer from the latest showEqualizer call across every instance
     * of every subclass.
     */
    private static Equalizer equalizer;
    /**
     * Stays null until a subclass calls initCast. Every lifecycle hook below checks it before use.
     */
    public CastManager castManager;

    /**
     * Runs the base cleanup first, then releases the data manager and the ad singleton.
     */
    @Override
    public void onDestroyData() {
        super.onDestroyData();
        dataManager.release();
        AdManager.getInstance().onDestroy();
    }

    /**
     * Called exactly once, in onCreate, before setContentView. The returned binding must not be
     * null because its root is used at once.
     */
    protected abstract T createBinding();
    /**
     * Called from refreshContent, which can run again later, so implementations must tolerate
     * repeated calls on the same binding.
     */
    protected abstract void setupViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so overrides cannot rely on binding, dataManager or anything
        // else assigned later in this method.
        initSettings();
        super.onCreate(savedInstanceState);

        com.galmenix.fm.modules.settings.AppSettings.SettingsInitializer.apply(this);

        // The binding must exist before setUpLayout and before initData, whose refreshContent path
        // calls setupViews.
        binding = createBinding();
        setContentView(binding.getRoot());

        // Must be set before initData, which reads getConfigModel to decide between a synchronous
        // refresh and a background load.
        dataManager = DataManager.getInstance(getApplicationContext());
        savedState = savedInstanceState;
        setUpLayout();
        restoreState(savedInstanceState);
        // When the config is already cached, this refreshes the whole screen before onCreate
        // returns. Otherwise it only starts the load.
        initData();
        backupHelper = new com.galmenix.fm.backup.FavoritesStore(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Torn down and nulled before super.onDestroy, so no later lifecycle hook touches a
        // destroyed manager.
        if (castManager != null) {
            castManager.onDestroy();
            castManager = null;
        }

        super.onDestroy();

        // A recording still pending when the screen dies is marked as not kept.
        if (recordSession != null) {
            recordSession.setKeep(false);
        }
    }

    @Override
    protected void onPause() {
        if (castManager != null) {
            castManager.onPause();
        }

        super.onPause();
        // Set after the base pause so onResume can tell a return from a fresh start.
        wasPaused = true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (castManager != null) {
            // Re-evaluates cast availability each time the menu is prepared, letting subclasses
            // show or hide the cast item through updateCastMenu.
            updateCastMenu(castManager.isCastAvailable());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        if (castManager != null) {
            castManager.onResume();
            updateCastMenu(castManager.isCastAvailable());
        }

        super.onResume();

        // On a fresh launch wasPaused is false and nothing fires. After onPause followed by
        // onResume, the flag is cleared and the hook runs once.
        if (wasPaused) {
            wasPaused = false;
            onResumeAfterPause();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Lets the cast session take volume keys first and falls back to normal dispatch when it
        // does not consume them. Any exception while obtaining the shared cast context also falls
        // back to the default path.
        try {
            // Volume keys go to the cast session first
            CastContext castContext = CastContext.getSharedInstance(this);
            if (castContext != null) {
                return castContext.onDispatchVolumeKeyEventBeforeJellyBean(event) || super.dispatchKeyEvent(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * The default keeps the window out of fullscreen. Subclasses override it, keeping in mind it
     * runs before super.onCreate.
     */
    protected void initSettings() {
        setFullScreen(false);
    }

    /**
     * Only called when activity is resumed after being paused
     */
    public void onResumeAfterPause() {
    }

    /**
     * Rebuilds the screen in a fixed order: views, fragments, header, then ads. Ads are shown at
     * once, hidden again when offline, and finally settled by the asynchronous ad-state check
     * through handleAdState.
     */
    public void refreshContent() {
        setupViews();
        initFragments();
        updateHeader(false);
        showAds();

        if (!NetworkUtil.isOnline(this)) {
            hideAdBanner();
        }

        checkAdsState(this::handleAdState);
    }

    /**
     * Result of checkAdsState. True re-shows the banner. False hides it and notifies the subclass
     * through onAdsDisabled.
     */
    private void handleAdState(boolean enabled) {
        if (enabled) {
            showAds();
        } else {
            hideAdBanner();
            onAdsDisabled();
        }
    }

    /**
     * No-op hook called on resume and when the menu is prepared, with the current cast
     * availability.
     */
    public void updateCastMenu(boolean available) {
    }

    /**
     * adProvider stays null when createAdProvider declined to build one, so hiding is then a
     * no-op.
     */
    public void hideAdBanner() {
        if (adProvider != null) {
            adProvider.hide();
        }
    }

    public void showAds() {
        // The banner is placed in the R.id.layout_ads container, which every subclass layout is
        // expected to contain.
        showAdBanner(R.id.layout_ads, true);
    }

    /**
     * No-op hook called when the ad-state check reports ads disabled.
     */
    public void onAdsDisabled() {
    }

    /**
     * Launches the installed app in a new task. When the package has no launch intent, it opens
     * the package's store details page instead.
     */
    public void openApp(String packageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }

        startActivity(intent);
    }

    /**
     * Tries the store app's market URI first. If no activity can handle it, the web store page for
     * this package is opened instead.
     */
    public void openStorePage() {
        final String appPackageName = getPackageName();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Returns null when the config has not loaded yet, when the user is premium, or when the
     * ad_type string matches neither of the two known values. Only the AdmobAd provider is loaded
     * here. The other provider is returned without a load call.
     */
    @Override
    public AdProvider createAdProvider() {
        String provider;
        AdProvider adProvider;

        if (dataManager.getConfigModel() != null && !isPremium()) {
            String bannerId = getString(R.string.banner_id);
            String interstitialId = getString(R.string.interstitial_id);
            String testAdId = "YOUR_ADMOB_TEST_DEVICE_ID";
            provider = getString(R.string.ad_type);

            if (provider.equalsIgnoreCase("admob")) {
                AdmobAd admobAd = new AdmobAd(this, bannerId, interstitialId, testAdId);
                admobAd.load();
                adProvider = admobAd;
            } else if (provider.equalsIgnoreCase("facebook")) {
                adProvider = new FacebookAd(this, bannerId, interstitialId, "YOUR_FACEBOOK_TEST_DEVICE_ID");
            } else {
                return null;
            }

            return adProvider;
        }

        return null;
    }

    /**
     * Lets every list fragment react to the favorite change first, then the subclass. It is
     * reached from updateFavorite on the executor thread, so these calls run off the UI thread.
     */
    public void notifyFavoriteChanged(long radioId, boolean isFav) {
        if (listFragments != null && listFragments.size() > 0) {
            for (Fragment fragment : listFragments) {
                if (fragment instanceof XRadioListFragment) {
                    ((XRadioListFragment) fragment).scrollToItem(radioId, isFav);
                }
            }
        }
        // then the screen (favourites tab, player heart)
        onFavoriteChanged(radioId, isFav);
    }

    /**
     * Shows the loading indicator and sends each emission through handleResponse, which hides it
     * and checks isSuccess. A server-side failure is shown by handleError with a null callback, so
     * ecb runs only on a transport error from onError.
     */
    public <A> void requestWithCallbacks(io.reactivex.Observable<PagedResult<A>> observable, ErrorCallback ecb, SuccessCallback<A> scb) {
        if (requestManager == null) {
            return;
        }

        showLoading(R.string.info_loading);

        requestManager.subscribe(observable, new ResultObserver<PagedResult<A>>() {
            @Override
            public void onNext(PagedResult<A> pagedResult) {
                handleResponse(pagedResult, ecb, scb);
            }

            @Override
            public void onError(Throwable e) {
                showToast(R.string.info_server_error);
                hideLoading();

                if (ecb != null) {
                    ecb.onFailure();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Unlike requestWithCallbacks, this hides the loading indicator and hands the raw result to
     * scb without checking isSuccess. The caller must inspect the code itself.
     */
    public <A> void requestWithLoading(io.reactivex.Observable<PagedResult<A>> observable, SuccessCallback<A> scb, ErrorCallback ecb) {
        if (requestManager == null) {
            return;
        }

        showLoading(R.string.info_loading);

        requestManager.subscribe(observable, new ResultObserver<PagedResult<A>>() {
            @Override
            public void onNext(PagedResult<A> pagedResult) {
                hideLoading();
                if (scb != null) {
                    scb.onSuccess(pagedResult);
                }
            }

            @Override
            public void onError(Throwable e) {
                showToast(R.string.info_server_error);
                hideLoading();

                if (ecb != null) {
                    ecb.onFailure();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Shows no loading indicator and passes the raw result through unchecked. Callers such as
     * toggleFavorite call showLoading themselves when they want one.
     */
    public <A> void requestWithErrorCallbacks(io.reactivex.Observable<PagedResult<A>> observable, SuccessCallback<A> scb, ErrorCallback ecb) {
        if (requestManager == null) {
            return;
        }

        requestManager.subscribe(observable, new ResultObserver<PagedResult<A>>() {
            @Override
            public void onNext(PagedResult<A> pagedResult) {
                if (scb != null) {
                    scb.onSuccess(pagedResult);
                }
            }

            @Override
            public void onError(Throwable e) {
                showToast(R.string.info_server_error);

                if (ecb != null) {
                    ecb.onFailure();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Same as requestWithCallbacks with no error callback, so transport errors only show a toast.
     */
    public <A> void requestWithCallback(io.reactivex.Observable<PagedResult<A>> observable, SuccessCallback<A> scb) {
        requestWithCallbacks(observable, null, scb);
    }

    /**
     * Hides loading first, so the indicator clears even on a null result. Exceptions thrown inside
     * scb are caught and only printed.
     */
    public <A> void handleResponse(PagedResult<A> result, ErrorCallback ecb, SuccessCallback<A> scb) {
        try {
            hideLoading();

            if (result == null) {
                showToast(R.string.info_server_error);
                return;
            }

            if (result.isSuccess()) {
                if (scb != null) {
                    scb.onSuccess(result);
                }
            } else {
                handleError(result, false, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the response code to a toast: 407 banned, 409 invalid account, 209 wrong user or
     * password, anything else invalid parameter. Login is cleared and the callback called only
     * when isResetError is true and the code is 407 or 409. For example, code 409 with
     * isResetError true shows the invalid-account toast, clears the login and calls back. Code 209
     * only shows a toast.
     */
    public void handleError(PagedResult<?> result, boolean isResetError, ErrorCallback callback) {
        try {
            int errorMsg;
            boolean isCheckReset = false;
            int code = result.getCode();

            if (code == 407) {
                errorMsg = R.string.info_banned_account;
                isCheckReset = true;
            } else if (code == 409) {
                errorMsg = R.string.info_invalid_account;
                isCheckReset = true;
            } else if (code == 209) {
                errorMsg = R.string.info_wrong_user_pass;
            } else {
                errorMsg = R.string.info_invalid_param;
            }

            showToast(errorMsg);
            DebugLog.log("DCM", "====>isNeedReset=" + isResetError + "==>isCheckReset=" + isCheckReset);

            if (isResetError && isCheckReset) {
                PreferenceHelper.clearLogin(this);

                if (callback != null) {
                    callback.onFailure();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits milliseconds into fields, with the hour taken modulo 24. For 3,725,000 ms: second 5,
     * minute 2, hour 1, giving "01:02:05". For 65,000 ms the hour is 0, so the short form "01:05"
     * is used.
     */
    public String formatDuration(long duration) {
        try {
            long second = (duration / 1000) % 60;
            long minute = (duration / (1000 * 60)) % 60;
            long hour = (duration / (1000 * 60 * 60)) % 24;

            return hour > 0 ? String.format("%02d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true only for codes 407 and 409. In those cases it signs out of Google Sign-In,
     * clears the stored login, shows the matching toast and sends the user to sign-in, which
     * finishes this activity. A null result or any other code returns false and leaves the caller
     * to continue.
     */
    public boolean handleAuthError(PagedResult<?> result) {
        if (result != null) {
            try {
                int errorCode = result.getCode();

                if (errorCode == 407 || errorCode == 409) {
                    com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()).signOut();

                    int errorMsg = errorCode == 407 ? R.string.info_banned_account : R.string.info_invalid_account;
                    PreferenceHelper.clearLogin(this);
                    showToast(errorMsg);
                    goToSignIn();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Prepares the cast queue and shows loading on the UI thread. The media info is built on the
     * executor in castModel, which then hands back to castMedia on the UI thread. When offline,
     * only a toast is shown.
     */
    public void startCasting(String url, RadioModel model, int action) {
        try {
            if (NetworkUtil.isOnline(this)) {
                CastQueue.getInstance(this).prepare();
                showLoading();
                ThreadPools.getInstance().getExecutor().execute(() -> castModel(model, url, action));
            } else {
                showToast(R.string.info_connection_lost);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null radios are ignored. Otherwise the radio's own share text is passed to shareText.
     */
    public void shareModel(RadioModel radio) {
        if (radio != null) {
            shareText(radio.getShareStr());
        }
    }

    /**
     * Appends a line built from the info_content_share format with the app name and this package's
     * store URL. An empty or null title shares nothing.
     */
    public void shareText(String title) {
        if (!TextUtils.isEmpty(title)) {
            String url = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            ShareUtil.shareText(this, title + "\n" + String.format(getString(R.string.info_content_share), getString(R.string.app_name), url));
        }
    }

    public void showAddForm() {
        new FragmentAddForm().show(getSupportFragmentManager(), "add_form");
    }

    /**
     * forceSave must not be null, because it is unboxed. When true, a yes/no dialog sets whether
     * the existing recordSession is kept, so a session must already have been created by an
     * earlier call with false. When false, a new session replaces the old one.
     */
    public void showSaveRecordDialog(String recordId, String radioName, Boolean forceSave) {
        if (forceSave) {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            dialogBuilder.setMessage(R.string.dialog_msg_save_record).setTitle(R.string.dialog_title_save_record);
            dialogBuilder.setPositiveButton(R.string.title_yes, this::onSaveRecordConfirmed);
            dialogBuilder.setNegativeButton(R.string.title_no, this::onSaveRecordDeclined);
            androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        } else {
            recordSession = new RecordExporter(this, recordId, radioName);
        }
    }

    /**
     * With no cached config, loading is shown and fetchInitialData runs on the executor before the
     * same refresh happens on the UI thread. With a cached config, the refresh and onContentReady
     * run synchronously.
     */
    public void initData() {
        if (dataManager.getConfigModel() == null) {
            showLoading();
            ThreadPools.getInstance().getExecutor().execute(this::fetchInitialData);
        } else {
            refreshContent();
            onContentReady();
        }
    }

    /**
     * Subclasses must call this for any of the cast lifecycle hooks above to take effect.
     */
    public void initCast() {
        castManager = new CastManager(this, getString(R.string.info_intro_cast), R.color.intro_cast_bg_color);
    }

    /**
     * The arc has 24 steps of 5 minutes each, covering 0 to 120 minutes, and the stored timer
     * value is in minutes. A stored 35 becomes progress 7. Moving to progress 9 stores 45.
     * Progress 0 shows the off label.
     */
    public void showSleepTimer() {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_sleep_time, null);
            TextView tvDetail = (TextView) view.findViewById(R.id.tv_info);

            if (PreferenceHelper.getSleepTimer(this) > 0) {
                tvDetail.setText(String.format(getString(R.string.format_minutes), String.valueOf(PreferenceHelper.getSleepTimer(this))));
            } else {
                tvDetail.setText(R.string.title_off);
            }

            SeekArc seekSleepTimer = (SeekArc) view.findViewById(R.id.seek_sleep);
            seekSleepTimer.setProgressColor(getResources().getColor(R.color.colorAccent));
            seekSleepTimer.setArcColor(ThemeColors.getColor(this, R.attr.dialog_color_secondary_text, Color.BLACK));
            seekSleepTimer.setMax(24);
            seekSleepTimer.setProgressWidth(getResources().getDimensionPixelOffset(R.dimen.tiny_margin));
            // Integer division, so a stored value that is not a multiple of 5 rounds down. For
            // example, 37 becomes progress 7.
            seekSleepTimer.setProgress(PreferenceHelper.getSleepTimer(this) / 5);
            seekSleepTimer.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
                @Override
                public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                    try {
                        // Writes on every change, including ones not made by the user, so the
                        // preference always mirrors the arc.
                        PreferenceHelper.setSleepTimer(XRadioFragmentActivity.this, progress * 5);

                        if (progress == 0) {
                            tvDetail.setText(R.string.title_off);
                        } else {
                            tvDetail.setText(String.format(getString(R.string.format_minutes), String.valueOf(PreferenceHelper.getSleepTimer(XRadioFragmentActivity.this))));
                        }

                        // The stream service is told to pick up the new timer only when the
                        // playback manager says sleep mode needs updating.
                        if (PlaybackManager.getInstance().shouldUpdateSleepMode()) {
                            sendStreamAction(".action.ACTION_UPDATE_SLEEP_MODE");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekArc seekArc) {
                }

                @Override
                public void onStopTrackingTouch(SeekArc seekArc) {
                }
            });

            // Passing 0 as the third argument presumably leaves the dialog without a second
            // button. Done has an empty handler, because each change is already saved in
            // onProgressChanged.
            MaterialDialog.Builder builder = createDialogBuilder(R.string.title_sleep_mode, R.string.title_done, 0);
            builder.customView(view, false);
            builder.onPositive((dialog, which) -> {
            });

            MaterialDialog materialDialog = builder.build();
            materialDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores 0 minutes, which the sleep dialog shows as off.
     */
    public void setSleepTimerOff() {
        try {
            PreferenceHelper.setSleepTimer(this, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped once the user has rated. Otherwise the rating library counts launches and shows its
     * dialog after three launches with no install-day wait, a one-day remind interval, a later
     * button and no never button.
     */
    public void showRateDialog() {
        if (!PreferenceHelper.isRated(this)) {
            hotchemi.android.rate.AppRate.with(this)
                    .setInstallDays(0)
                    .setLaunchTimes(3)
                    .setRemindInterval(1)
                    .setShowLaterButton(true)
                    .setShowNeverButton(false)
                    .setDebug(false)
                    .setOnClickButtonListener(this::onRateDialogAction)
                    .monitor();

            hotchemi.android.rate.AppRate.showRateDialogIfMeetsConditions(this);
        }
    }

    /**
     * The equalizer dialog is bound to the stream service's audio session id, so it only affects
     * that player's output.
     */
    public void showEqualizer() {
        DialogEqualizerFragment fragment = DialogEqualizerFragment.newBuilder()
                .setAudioSessionId(YPYStreamService.AUDIO_SESSION_ID)
                .setTrackColor(ContextCompat.getColor(this, R.color.grey))
                .setSelectedColor(ContextCompat.getColor(this, R.color.bg_buy_end_color))
                .setBackgroundColor(ThemeColors.getColor(this, R.attr.bg_menu_color, Color.BLACK))
                .setAccentColor(ContextCompat.getColor(this, R.color.color_price))
                .setTextColor(ContextCompat.getColor(this, R.color.white))
                .build();

        fragment.show(getSupportFragmentManager(), DialogEqualizerFragment.TAG);
        // The equalizer is taken from the fragment after show is called, then kept in the static
        // field.
        equalizer = fragment.setUpEqualizer();

        Intent serviceIntent = new Intent(this, EqualizerService.class);

        // From Oreo onward the service is started as a foreground service. Older versions use a
        // plain start.
        if (StorageUtil.isOreoOrAbove()) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    /**
     * Finishes this activity, so back navigation does not return here.
     */
    public void goToSignIn() {
        startActivity(new Intent(this, XRadioSignInActivity.class));
        finish();
    }

    /**
     * Signed-out users are sent to sign-in instead. Either way, this activity finishes.
     */
    public void goToProfile() {
        if (!PreferenceHelper.isLoggedIn(this)) {
            goToSignIn();
            return;
        }

        startActivity(new Intent(this, XRadioProfileActivity.class));
        finish();
    }

    /**
     * For premium users, the member type indexes array_members directly, so it must stay within
     * that array's bounds. Otherwise any playing queue is stopped before the upgrade screen opens
     * and this activity finishes.
     */
    public void onUpgradeClick() {
        if (isPremium()) {
            int memberId = MembershipManager.getMemberType(this);
            String[] members = getResources().getStringArray(R.array.array_members);
            String memberName = members[memberId];
            showMessage(String.format(getString(R.string.format_info_member), memberName));
        } else {
            if (hasQueue()) {
                sendStreamAction(".action.ACTION_STOP");
            }

            startActivity(new Intent(this, XRadioUpgradePremiumActivity.class));
            finish();
        }
    }

    public void showHistory() {
        new FragmentHistory().show(getSupportFragmentManager(), "history");
    }

    /**
     * The action is the package name followed by the given suffix. For example,
     * ".action.ACTION_STOP" becomes the package name plus ".action.ACTION_STOP". Failures to start
     * the service are printed and ignored.
     */
    public void sendStreamAction(String actionName) {
        try {
            Intent intent = new Intent(this, YPYStreamService.class);
            intent.setAction(getPackageName() + actionName);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The target screen reads the header and URL from the KEY_HEADER and KEY_SHOW_URL extras.
     */
    public void openShowUrl(String title, String url) {
        Intent intent = new Intent(this, XRadioShowUrlActivity.class);
        intent.putExtra("KEY_HEADER", title);
        intent.putExtra("KEY_SHOW_URL", url);
        startActivity(intent);
    }

    /**
     * Acts on the session created by an earlier showSaveRecordDialog call with forceSave false.
     */
    private void onSaveRecordConfirmed(DialogInterface dialogInterface, int which) {
        recordSession.setKeep(true);
    }

    private void onSaveRecordDeclined(DialogInterface dialogInterface, int which) {
        recordSession.setKeep(false);
    }

    /**
     * An action of -1 matches DialogInterface.BUTTON_POSITIVE. Only then is the app marked rated
     * and its store page opened.
     */
    private void onRateDialogAction(int action) {
        if (action == -1) {
            PreferenceHelper.setRated(this, true);
            String url = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            ShareUtil.openUrl(this, url);
        }
    }

    /**
     * The server outcome decides the uploaded flag. An auth error stops here, because sign-in has
     * already been started. Otherwise the local change always goes ahead, with a toast only when
     * the server reported success.
     */
    private void onFavoriteResult(RadioModel model, boolean shouldAddFav, PagedResult result) {
        hideLoading();

        if (result != null) {
            model.setUploaded(result.isSuccess());

            if (handleAuthError(result)) {
                return;
            }
        }

        updateFavoriteAsync(model, shouldAddFav, result != null && result.isSuccess());
    }

    /**
     * A transport failure still applies the change locally, marked as not uploaded and without a
     * toast.
     */
    private void onFavoriteFailed(RadioModel model, boolean shouldAddFav) {
        hideLoading();
        model.setUploaded(false);
        updateFavoriteAsync(model, shouldAddFav, false);
    }

    /**
     * The success toast is skipped when the result was an auth error, which has already redirected
     * to sign-in.
     */
    private void onRemoveAllFavResult(PagedResult result) {
        if (!handleAuthError(result)) {
            showToast(R.string.info_remove_all_fav_successfully);
        }
    }

    /**
     * Runs updateFavorite on the shared executor, so the database and backup writes stay off the
     * UI thread.
     */
    private void updateFavoriteAsync(RadioModel model, boolean shouldAddFav, boolean showToast) {
        ThreadPools.getInstance().getExecutor().execute(() -> updateFavorite(shouldAddFav, model, showToast));
    }

    /**
     * Removal touches the backup store and listeners only if the DataManager actually removed the
     * model from list type 5. Adding stores a cloned model flagged as favorite and flags the
     * caller's model too. A null clone leaves everything unchanged. The toast is posted back to
     * the UI thread.
     */
    private void updateFavorite(boolean shouldAddFav, RadioModel radio, boolean showToast) {
        if (!shouldAddFav) {
            if (dataManager.removeModel(5, radio)) {
                radio.setFavorite(false);
                backupHelper.removeFavorite(radio);
                PrefsBackupAgent.notifyDataChanged(getApplicationContext());
                notifyFavoriteChanged(radio.getId(), false);
            }
        } else {
            RadioModel newModel = radio.cloneObject();
            if (newModel != null) {
                newModel.setFavorite(true);
                dataManager.addModel(5, newModel);
                radio.setFavorite(true);
                backupHelper.addFavorite(newModel);
                PrefsBackupAgent.notifyDataChanged(getApplicationContext());
                notifyFavoriteChanged(radio.getId(), true);
            }
        }

        if (showToast) {
            runOnUiThread(() -> showFavResultToast(shouldAddFav));
        }
    }

    /**
     * When the cast queue is connected and non-empty, actions 1 and 3 reload the whole queue with
     * the item appended and start at the old size, which is the new item's index. For example, 4
     * items become 5 and playback starts at index 4. Action 2 does nothing in that branch.
     * Otherwise an empty queue loads just this item. A non-empty one inserts and plays for 1, adds
     * after the next item for 2, and appends for 3.
     */
    private void queueCastItem(int action, MediaQueueItem queueItem) {
        try {
            CastQueue queue = CastQueue.getInstance(this);
            RemoteMediaClient remoteMediaClient = castManager.getRemoteMediaClient();

            if (queue.isConnected() && queue.size() > 0) {
                if (action == 1 || action == 3) {
                    MediaQueueItem[] items = QueueUtil.append(queue.getItems(), queueItem);
                    remoteMediaClient.queueLoad(items, queue.size(), 0, null);
                }
            } else {
                MediaQueueItem[] items = new MediaQueueItem[1];
                items[0] = queueItem;

                if (queue.size() == 0) {
                    remoteMediaClient.queueLoad(items, 0, 0, null);
                } else {
                    int currentIndex = queue.getCurrentIndex();

                    if (action == 1) {
                        remoteMediaClient.queueInsertAndPlayItem(queueItem, currentIndex, null);
                    } else if (action == 2) {
                        int nextIndex = queue.getNextIndex(currentIndex);

                        // If the next item is already last, appending places the new one right
                        // after it. Otherwise it is inserted before the item that follows the next
                        // one.
                        if (nextIndex == queue.size() - 1) {
                            remoteMediaClient.queueAppendItem(queueItem, null);
                        } else {
                            MediaQueueItem nextQueueItem = queue.getItemAt(nextIndex + 1);
                            remoteMediaClient.queueInsertItems(items, nextQueueItem.getItemId(), null);
                        }

                        showToast(R.string.info_item_added_to_play_next);
                    } else if (action == 3) {
                        remoteMediaClient.queueAppendItem(queueItem, null);
                        showToast(R.string.info_item_added_to_queue);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the executor. loadConfig is expected to finish before the UI refresh is posted, so
     * refreshContent sees the loaded config.
     */
    private void fetchInitialData() {
        dataManager.loadConfig(this);
        runOnUiThread(this::refreshAfterLoad);
    }

    /**
     * Same sequence initData runs when the config is already cached, plus hiding the indicator
     * shown before the load.
     */
    private void refreshAfterLoad() {
        hideLoading();
        refreshContent();
        onContentReady();
    }

    private void showFavResultToast(boolean shouldAddFav) {
        showToast(shouldAddFav ? R.string.info_added_all_fav_successfully : R.string.info_remove_all_fav_successfully);
    }

    /**
     * Removing a favorite of type 5 that was uploaded, while signed in, applies the removal
     * locally at once and then tells the server, showing no loading indicator. When signed out or
     * offline, the change is local only. In every other case the server is asked first with
     * loading shown, and onFavoriteResult or onFavoriteFailed applies the local change afterwards.
     */
    public void toggleFavorite(RadioModel radio, int type, boolean add) {
        boolean loggedIn = PreferenceHelper.isLoggedIn(this);

        if (type == 5 && !add && radio.isUploaded() && loggedIn) {
            updateFavoriteAsync(radio, false, false);
            io.reactivex.Observable favObservable = FavoriteApi.updateFavorite(this, radio.getId(), 0);
            requestWithErrorCallbacks(favObservable, this::onRemoveAllFavResult, null);
        } else if (!loggedIn || !NetworkUtil.isOnline(this)) {
            updateFavoriteAsync(radio, add, false);
        } else {
            io.reactivex.Observable observable = FavoriteApi.updateFavorite(this, radio.getId(), add ? 1 : 0);
            showLoading();
            requestWithErrorCallbacks(observable,
                    result -> onFavoriteResult(radio, add, result),
                    () -> onFavoriteFailed(radio, add));
        }
    }

    /**
     * Reports whether the playback manager holds a non-empty playlist. Any exception counts as no
     * queue.
     */
    public boolean hasQueue() {
        try {
            ArrayList<RadioModel> queue = PlaybackManager.getInstance().getPlaylist();
            return queue != null && queue.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Premium status is read from MembershipManager each time. Nothing is cached here.
     */
    public boolean isPremium() {
        return MembershipManager.isPremium(this);
    }

    /**
     * Runs on the executor, because building the media info may block. Queueing must then happen
     * on the UI thread.
     */
    private void castModel(RadioModel radioModel, String url, int action) {
        MediaInfo mediaInfo = radioModel.getMediaInfo(this, url);
        runOnUiThread(() -> castMedia(mediaInfo, action));
    }

    /**
     * A null media info ends with an error toast. Otherwise the item autoplays and preloads 20
     * seconds before its turn.
     */
    private void castMedia(MediaInfo mediaInfo, int action) {
        try {
            hideLoading();

            if (mediaInfo == null) {
                showToast(R.string.info_error_queue);
                return;
            }

            MediaQueueItem queueItem = new MediaQueueItem.Builder(mediaInfo)
                    .setAutoplay(true)
                    .setPreloadTime(20.0)
                    .build();
            queueCastItem(action, queueItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
