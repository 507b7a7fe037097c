/*
 * Runs the app's main screen: a tabbed home built from a ViewPager of list fragments, a container
 * for detail screens pushed over it, a navigation drawer, and a bottom-sheet player that grows
 * from a small bar into the drag-drop player fragment. Playback requests leave as action strings
 * through sendStreamAction. Player status comes back as broadcasts that PlayerActionReceiver
 * passes to onPlayerAction or updateCoverArt, which redraw the bar and the fragment. setupViews
 * must read the config before it builds the tabs, and the bottom sheet is created later, on first
 * window focus. The activity also drives Play in-app updates, the review prompt, a media session
 * for hardware buttons and the listening history.
 */
package com.galmenix.fm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.media.session.MediaButtonReceiver;

import com.behavior.model.FixAppBarLayoutBehavior;
import com.behavior.model.YPYBottomSheetBehavior;
import com.google.ads.consent.ConsentInformation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.galmenix.fm.fragment.FragmentCloudFavorite;
import com.galmenix.fm.fragment.FragmentCountry;
import com.galmenix.fm.fragment.FragmentDetailList;
import com.galmenix.fm.fragment.FragmentDragDrop;
import com.galmenix.fm.fragment.FragmentFavorite;
import com.galmenix.fm.fragment.FragmentGenre;
import com.galmenix.fm.fragment.FragmentNew;
import com.galmenix.fm.fragment.FragmentTheme;
import com.galmenix.fm.fragment.FragmentTopChart;
import com.galmenix.fm.model.ConfigureModel;
import com.galmenix.fm.model.CountryModel;
import com.galmenix.fm.model.GenreModel;
import com.galmenix.fm.model.RadioModel;
import com.galmenix.fm.model.UIConfigModel;
import com.galmenix.fm.modules.alarm.AlarmPrefs;
import com.galmenix.fm.modules.repository.HistoryStorage;
import com.galmenix.fm.modules.settings.AppSettings;
import com.galmenix.fm.ypylibs.fragment.TabFragmentAdapter;
import com.galmenix.fm.ypylibs.fragment.YPYFragment;
import com.galmenix.fm.ypylibs.googlecast.CastManager;
import com.galmenix.fm.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;

import unnamed.AdAction;
import unnamed.ConsentManager;
import unnamed.Favoritable;
import unnamed.DebugLog;
import unnamed.MainBinding;
import unnamed.NetworkUtil;
import unnamed.PlaybackManager;
import unnamed.PlaybackState;
import unnamed.AppConstants;
import unnamed.PreferenceHelper;
import unnamed.ReportHelper;
import unnamed.SearchListener;
import unnamed.ThemeColors;
import unnamed.ViewHelper;

/**
 * Main activity: it implements the click listener for the three small player buttons and the
 * drawer's item listener, and reaches its views through the MainBinding created in createBinding.
 */
public class XMultiRadioMainActivity extends XRadioFragmentActivity<MainBinding> implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned only in setupBottomSheet, which runs on first window focus, so every method that
     * reads it relies on that having happened. The cast type is needed for setAllowDragging.
     */
    private YPYBottomSheetBehavior<RelativeLayout> playerSheetBehavior;
    /**
     * Pages of the home ViewPager in tab order: the fragment at index i belongs to tab i. The tab
     * listener, handleBackInFragments and onConfigurationChanged all depend on that match.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Looked up by id in the inflated layout rather than created here, so it can be null; every
     * use checks it first.
     */
    private FragmentDragDrop dragDropFragment;
    /**
     * Set only when the home tab falls to the default case in setupTabs, so favorite changes
     * scroll the top chart only in that setup.
     */
    private FragmentTopChart topChartFragment;
    /**
     * Holds whichever FragmentFavorite setupTabs created, either as the home tab or as the later
     * Favorites tab; it is notified in onPlaybackUpdate.
     */
    private FragmentFavorite favoriteFragment;
    /**
     * With home tab "new", setupTabs creates two FragmentNew instances, and this field keeps the
     * second one.
     */
    private FragmentNew newFragment;
    /**
     * Menu icon resolved from the theme attribute ic_menu; setDrawerLocked shows it when the
     * drawer is unlocked and shows backDrawable otherwise.
     */
    private Drawable navIconDrawable;
    /**
     * Set only when the network drops while a queue exists, and cleared on restore. It decides
     * whether a restore should resume playback and whether taps and selections are refused.
     */
    public boolean isConnectionLost;
    /**
     * May be null when dataManager has no config; callers then treat the app as not online, so
     * list screens get allow_more and allow_refresh false where those depend on it.
     */
    private ConfigureModel configModel;
    /**
     * Base URL passed to getArtWork when resolving station images and to startCasting; null when
     * there is no config.
     */
    public String urlEndPoint;

    public String apiKey;

    /**
     * Controls the Genres and Themes tabs and the full-background mode. When it is null, setupTabs
     * falls back to 5 and 3, so both tabs are shown.
     */
    private UIConfigModel uiConfigModel;
    /**
     * Counts calls to showAdOrRun for the life of the activity; it is never reset.
     */
    private int adCounter;
    /**
     * Pixel height of the collapsed player bar, also used as bottom padding for the pager and
     * container while the bar is visible.
     */
    private int sheetPeekHeight;
    /**
     * Tab index, restored from saved state and saved again in onSaveInstanceState. It must be
     * below fragments.size(), because setupTabs indexes the list with it.
     */
    private int viewPagerIndex = 0;
    /**
     * Null until onCreateOptionsMenu runs; setSearchItemVisible checks for that.
     */
    private Menu optionsMenu;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Null while no receiver is registered, which lets registerPlayerReceiver skip a second
     * registration and onDestroy skip an unregister.
     */
    private PlayerActionReceiver playerReceiver;
    // Set once the player state has been initialized on the first window focus.
    private boolean hasWindowFocusInitialized;
    /**
     * Created and activated in setupViews and released in onDestroy.
     */
    private MediaSessionCompat mediaSession;
    /**
     * Listening history; onPause calls persist and onDestroy calls save, and playRadio adds each
     * started station.
     */
    public HistoryStorage repository;
    private ReviewManager reviewManager;
    private AppUpdateManager appUpdateManager;
    /**
     * Update type read by both isUpdateTypeAllowed and startUpdateFlowForResult; setupViews
     * assigns it before checkAppUpdate runs.
     */
    private int appUpdateType;
    /**
     * Info request made once in initAppUpdate and consumed by checkAppUpdate; onResume issues
     * fresh requests instead of reusing it.
     */
    private Task<AppUpdateInfo> appUpdateInfoTask;
    /**
     * Request code for the update flow; onActivityResult matches on it to show the result toasts.
     */
    private final int updateRequestCode = 117;
    /**
     * The same reference must be passed to unregisterListener in onDestroy, which is why it is
     * kept in a field.
     */
    private InstallStateUpdatedListener installStateListener;
    /**
     * Captured at the start of each onPlayerAction, so the report snackbar after an error can
     * still name the station that failed.
     */
    private String currentRadioName;


    @Override
    protected MainBinding createBinding() {
        return MainBinding.inflate(getLayoutInflater());
    }

    @Override
    public void setupViews() {
        super.setUpScreen();

        // Marks the app as running; exitApp clears the flag again.
        PreferenceHelper.setAppRunning(this, true);

        // Restores the tab that was shown before recreation; without saved state the first tab
        // (index 0) is used.
        if (savedState != null)
            viewPagerIndex = savedState.getInt("view_pager_index", 0);

        TypedValue typedValue = new TypedValue();

        // Resolves the theme attribute to a resource id first, because the icon differs by theme
        // and getDrawable needs a concrete id.
        this.getTheme().resolveAttribute(R.attr.ic_menu, typedValue, true);
        navIconDrawable = getDrawable(typedValue.resourceId);
        refreshServiceState();
        initConfig();
        setupDrawer();

        // Replaces the app bar's behavior through its CoordinatorLayout params; this must happen
        // after the layout is inflated.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) this.binding.content.appBar.getLayoutParams();
        params.setBehavior(new FixAppBarLayoutBehavior());

        setUpLayout(true);

        this.dragDropFragment = (FragmentDragDrop) getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop);

        // The listener returns true, so img_touch consumes every touch and nothing beneath it
        // receives one.
        findViewById(R.id.img_touch).setOnTouchListener((v, event) -> true);

        this.binding.content.playerBar.btnSmallPrev.setOnClickListener(this);
        this.binding.content.playerBar.btnSmallNext.setOnClickListener(this);
        this.binding.content.playerBar.btnSmallPlay.setOnClickListener(this);

        setupTabs();
        initCast();

        applyFullBackground();
        registerPlayerReceiver();
        startNetworkMonitor();

        // After recreation the fragment stack may still hold detail screens; the container is
        // shown again and the title is taken from the top fragment's screen name when it has one.
        if (this.fragmentStack != null && this.fragmentStack.size() > 0) {
            setMainContentVisible(true);
            YPYFragment f = (YPYFragment) this.fragmentStack.get(this.fragmentStack.size() - 1);
            if (!TextUtils.isEmpty(f.getScreenName()))
                setTitleText(f.getScreenName());
        }

        reviewManager = ReviewManagerFactory.create(this);
        // initAppUpdate must run before checkAppUpdate, because it creates the manager and the
        // info task that checkAppUpdate listens on.
        initAppUpdate();
        appUpdateType = 0;
        checkAppUpdate();

        AppSettings.INSTANCE.applyOnCreate(this);

        // The callback is set before setActive(true), so button events that arrive once the
        // session is active reach mediaSessionCallback.
        mediaSession = new MediaSessionCompat(this, "r3c");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setActive(true);
        // Created last in setupViews; onPause, onDestroy and playRadio use it afterwards.
        repository = new HistoryStorage( getApplicationContext());

    }


    @Override
    protected void onResume() {
        try {
           appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::resumeDownloadedUpdate);
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::showUpdateReadySnackbarIfDownloaded);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // super.onResume runs after the update listeners are attached.
        super.onResume();
    }


    /**
     * Creates the update manager, starts one info request for checkAppUpdate, and registers the
     * install-state listener so download progress reaches onInstallStateChanged while the activity
     * lives.
     */
    public void initAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        installStateListener = state -> onInstallStateChanged(state);
        appUpdateManager.registerListener(installStateListener);
    }

    /**
     * Receives every install-state change; only the status shown below triggers the install
     * snackbar, and all other statuses are ignored.
     */
    private void onInstallStateChanged(InstallState state) {
        // 11: update downloaded
        if (state.installStatus() == 11) {
            showUpdateReadySnackbar();
        }
    }

    /**
     * Adds a listener to the task created in initAppUpdate; any exception, including one from the
     * task not existing yet, is caught and printed.
     */
    private void checkAppUpdate() {
        try {
            this.appUpdateInfoTask.addOnSuccessListener(this::startUpdateFlow);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the update flow only when an update is available and the chosen type is allowed. The
     * result comes back through onActivityResult with updateRequestCode, and if the intent cannot
     * be sent, no flow is shown.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {

        // 2: update available
        if (appUpdateInfo.updateAvailability() == 2
                && appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, appUpdateType,
                        this, updateRequestCode);
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
    }

    /**
     * Called from onResume: relaunches the flow for an update that is already in progress, so the
     * user returns to it after leaving the app. It uses the same request code as startUpdateFlow.
     */
    private void resumeDownloadedUpdate(AppUpdateInfo appUpdateInfo) {
        // 3: update already in progress
        if (appUpdateInfo.updateAvailability() == 3) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, appUpdateType,
                        this, updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the install status on each resume. This covers downloads that finished while
     * onInstallStateChanged could not show the prompt.
     */
    private void showUpdateReadySnackbarIfDownloaded(AppUpdateInfo appUpdateInfo) {
        // 11: update downloaded
        if (appUpdateInfo.installStatus() == 11) {
            showUpdateReadySnackbar();
        }
    }

    /**
     * The snackbar is anchored on the drawer layout and stays until the user acts, because of
     * LENGTH_INDEFINITE. Its INSTALL action calls onInstallUpdateClicked, and a missing color
     * resource is caught so no prompt appears.
     */
    private void showUpdateReadySnackbar() {
        try {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout), "An update has just been downloaded.\nRestart to update", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("INSTALL", v -> onInstallUpdateClicked(v));
            snackbar.setActionTextColor(this.getResources().getColor(R.color.default_blue_light));
            snackbar.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onNetworkLost() {
        super.onNetworkLost();
        if (hasQueue()) {
            isConnectionLost = true;
            sendStreamAction(".action.ACTION_CONNECTION_LOST");
        }
    }

    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();
        if (hasQueue() && isConnectionLost) {
            isConnectionLost = false;
            sendStreamAction(".action.ACTION_TOGGLE_PLAYBACK");
        }
    }

    @Override
    public boolean handleBackInFragments() {
        try {
            if (this.fragments != null && this.fragments.size() > 0) {
                for (Fragment f : this.fragments) {
                    if (f instanceof YPYFragment)
                        if (((YPYFragment) f).handleBackPressed())
                            return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.handleBackInFragments();
    }


    /**
     * true shows the detail container, hides the tabs and pager, locks the drawer behind a back
     * arrow and expands the app bar; false shows the tabs again and resets the title to the home
     * string.
     */
    public void setMainContentVisible(boolean visible) {
        this.binding.content.layoutContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.binding.content.tabLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        this.binding.content.viewPager.setVisibility(visible ? View.GONE : View.VISIBLE);
        setDrawerLocked(visible);
        if (visible) {
            setAppBarExpanded(true);
        } else {
            setTitleResource(R.string.title_home_screen);
        }
    }

    public void setAppBarExpanded(boolean visible) {
        this.binding.content.appBar.setExpanded(visible);
    }

    /**
     * Returns true only when an open drawer was closed, which lets handleBackPress count that as
     * consuming the back press.
     */
    public boolean closeDrawer() {
        try {
            if (this.binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                this.binding.drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Locked closed with the back indicator while a detail screen is shown, and unlocked with the
     * menu icon on the home tabs. Nothing changes when there is no support action bar.
     */
    public void setDrawerLocked(boolean lockEnabled) {
        if (getSupportActionBar() != null) {
            if (lockEnabled) {
                this.binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                getSupportActionBar().setHomeAsUpIndicator(this.backDrawable);
            } else {
                this.binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                getSupportActionBar().setHomeAsUpIndicator(navIconDrawable);
            }
        }
    }

    /**
     * Acts only when the sheet is not already expanded. Dragging is switched off while expanded
     * and is switched on again only when the sheet callback sees STATE_COLLAPSED.
     */
    private void expandPlayerSheet() {
        if (playerSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            playerSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            if (dragDropFragment != null)
                dragDropFragment.onExpanded();
            setSheetDraggable(false);
        }
    }

    /**
     * Returns true when it collapsed an expanded sheet, so handleBackPress can treat that as
     * consuming back; onPlayerAction also calls it on stop and error.
     */
    public boolean collapsePlayerSheet() {
        if (playerSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            playerSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            setSheetDraggable(false);
            return true;
        }

        return false;
    }

    /**
     * Called from initPlayerState on first focus. The peek height comes from the size_img_big
     * dimension, and the cast assumes the player root declares a YPYBottomSheetBehavior in the
     * layout.
     */
    private void setupBottomSheet() {
        // img_fake_touch consumes every touch, so touches never pass through it to the views
        // below.
        findViewById(R.id.img_fake_touch).setOnTouchListener((v, event) -> true);
        sheetPeekHeight = getResources().getDimensionPixelOffset(R.dimen.size_img_big);

        // header of the player
        this.binding.content.playerBar.layoutSmallPlayer.setOnClickListener(v -> onPlayerSheetClick(v));
        playerSheetBehavior = (YPYBottomSheetBehavior<RelativeLayout>) BottomSheetBehavior.from(this.binding.content.playerBar.getRoot());
        playerSheetBehavior.setPeekHeight(sheetPeekHeight);
        playerSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        playerSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            // Set when the app bar has been collapsed during the current drag, so onSlide
            // collapses it only once; onStateChanged clears it on collapse.
            boolean hiddenTopNavigation;
            // Offset from the previous onSlide call, used to detect that the sheet is moving
            // upward.
            float oldSlideOffset;

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                try {
                    if (oldSlideOffset > 0 && slideOffset > oldSlideOffset && !hiddenTopNavigation) {
                        setAppBarExpanded(false);
                        hiddenTopNavigation = true;
                    }
                    oldSlideOffset = slideOffset;
                    binding.content.playerBar.layoutSmallPlayer.setVisibility(View.VISIBLE);
                    binding.content.playerBar.layoutDragDrop.setVisibility(View.VISIBLE);
                    binding.content.playerBar.layoutSmallPlayer.setAlpha(1 - slideOffset);
                    binding.content.playerBar.layoutDragDrop.setAlpha(slideOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                try {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        setAppBarExpanded(false);
                        setPlayerControlsVisible(true);
                        setSheetDraggable(false);
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        hiddenTopNavigation = false;
                        setAppBarExpanded(true);
                        setSheetDraggable(true);
                        setPlayerControlsVisible(false);
                        if (!hasQueue())
                            setPlayerVisible(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The player starts hidden; initPlayerState shows it right after this when a queue exists.
        setPlayerVisible(false);
    }


    /**
     * true shows the drag-drop layout and removes the small bar; false brings the small bar back
     * and makes the drag-drop layout INVISIBLE, which keeps its space in the layout.
     */
    private void setPlayerControlsVisible(boolean visible) {
        this.binding.content.playerBar.layoutSmallPlayer.setVisibility(visible ? View.GONE : View.VISIBLE);
        this.binding.content.playerBar.layoutDragDrop.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSheetDraggable(boolean draggable) {
        playerSheetBehavior.setAllowDragging(draggable);
    }

    /**
     * Hiding is refused while the sheet is expanded, so callers collapse it first; the collapse
     * callback then hides the player if no queue remains. While visible, the pager and container
     * get bottom padding equal to the peek height so the bar does not cover list content.
     */
    private void setPlayerVisible(boolean visible) {
        if (playerSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && !visible)
            return;
        this.binding.content.playerBar.getRoot().setVisibility(visible ? View.VISIBLE : View.GONE);

        this.binding.content.viewPager.setPadding(0, 0, 0, visible ? sheetPeekHeight : 0);
        this.binding.content.layoutContainer.setPadding(0, 0, 0, visible ? sheetPeekHeight : 0);
        if (!visible) {
            playerSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * true means loading: the three buttons become INVISIBLE, so the row keeps its positions, and
     * the progress indicator takes their place; false reverses this.
     */
    public void setPlayerButtonsVisible(boolean fetching) {
        this.binding.content.playerBar.btnSmallPlay.setVisibility(fetching ? View.INVISIBLE : View.VISIBLE);
        this.binding.content.playerBar.btnSmallPrev.setVisibility(fetching ? View.INVISIBLE : View.VISIBLE);
        this.binding.content.playerBar.btnSmallNext.setVisibility(fetching ? View.INVISIBLE : View.VISIBLE);
        this.binding.content.playerBar.progressLoading.setVisibility(fetching ? View.VISIBLE : View.GONE);
    }

    /**
     * The counter is raised before the test, so the interstitial is shown on calls 6, 12, 18 and
     * so on, but only when interstitialManager exists. In that case the action goes to show; on
     * every other call it runs at once, and a null action is skipped.
     */
    public void showAdOrRun(AdAction action) {
        adCounter++;
        if ((interstitialManager != null) && (adCounter % 6 == 0))
            interstitialManager.show(action);
        else {
            if (action != null) action.onAction();
        }
    }

    private void playRadioList(RadioModel radio, ArrayList<RadioModel> radios) {
        playRadio(radio, radios);
    }

    /**
     * With a cast device connected, local playback is stopped if prepared and the station is cast
     * instead; the list is not used on that path. Otherwise the bar and artwork update first, and
     * playback starts only when a non-empty list is given.
     */
    private void playRadio(RadioModel radio, ArrayList<RadioModel> radios) {
        if (castManager != null && castManager.isConnected()) {
            if (PlaybackManager.getInstance().isPrepared())
                sendStreamAction(".action.ACTION_STOP");
            startCasting(urlEndPoint, radio, 1);
        } else {
            updatePlayerInfo(radio, true);
            // get background image
            String artWork = radio != null ? radio.getArtWork(urlEndPoint) : null;
            if (dragDropFragment != null)
                dragDropFragment.loadArtwork(artWork);
            // A null or empty list leaves only the UI updated: no playback starts and nothing is
            // added to history.
            if (radios != null && radios.size() > 0) {
                // re-assign the playlist when it differs from the current one
                ArrayList<RadioModel> currentRadios = PlaybackManager.getInstance().getPlaylist();
                if (currentRadios == null || !dataManager.isSameList(currentRadios, radios)) {
                    // A shallow clone is stored, so later adds or removes on the caller's list do
                    // not change the queue. It is replaced only when dataManager reports that the
                    // lists differ.
                    PlaybackManager.getInstance().setPlaylist((ArrayList<RadioModel>) radios.clone());
                }
                startPlayback(radio);
                repository.addToHistory(radio);
            }
        }
    }


    /**
     * The icon is reset to play before selecting, and ACTION_PLAY is sent only when selectRadio
     * returns true. Any exception resets the icon and sends ACTION_STOP instead.
     */
    public void startPlayback(RadioModel radio) {
        try {
            this.binding.content.playerBar.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            if (PlaybackManager.getInstance().selectRadio(radio))
                sendStreamAction(".action.ACTION_PLAY");
        } catch (Exception e) {
            e.printStackTrace();
            this.binding.content.playerBar.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            sendStreamAction(".action.ACTION_STOP");
        }
    }

    /**
     * Redraws the bar from the playback manager's current station; updatePlayerInfo skips it when
     * that is null.
     */
    private void refreshPlayerInfo(boolean updateNotification) {
        RadioModel model = PlaybackManager.getInstance().getCurrentRadio();
        updatePlayerInfo(model, updateNotification);
    }

    /**
     * A null station changes nothing. Otherwise the player is shown and filled in, and the
     * notification flag is passed to the drag-drop fragment's bindStationInfo.
     */
    private void updatePlayerInfo(RadioModel radio, boolean updateNotification) {
        try {
            if (radio != null) {
                setPlayerVisible(true);
                // The name goes through Html.fromHtml, so entities and markup in station names are
                // rendered rather than shown as raw text.
                this.binding.content.playerBar.tvRadioName.setText(Html.fromHtml(radio.getName()));

                // The subtitle falls back in order: stream metadata, then the station's tags, then
                // the unknown title, used when both are empty.
                String title = radio.getMetaData();
                if (TextUtils.isEmpty(title)) {
                    title = radio.getTags();
                    if (TextUtils.isEmpty(title))
                        title = getString(R.string.title_unknown);
                }
                this.binding.content.playerBar.tvRadioInfo.setText(title);
                // Selecting the TextView lets a marquee-style subtitle scroll.
                this.binding.content.playerBar.tvRadioInfo.setSelected(true);
                // get image
                String artWork = radio.getArtWork(urlEndPoint);
                if (!TextUtils.isEmpty(artWork)) {
                    GlideImageLoader.displayImage(this, this.binding.content.playerBar.imgSmallSong, artWork, R.drawable.ic_rect_img_default);
                } else {
                    this.binding.content.playerBar.imgSmallSong.setImageResource(R.drawable.ic_rect_img_default);
                }
                if (dragDropFragment != null)
                    dragDropFragment.bindStationInfo(updateNotification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        if (this.isConnectionLost && !NetworkUtil.isOnline(this)) {
            showToast(R.string.info_connect_to_play);
            return;
        }
        int vId = v.getId();
        if (vId == R.id.btn_small_next) {
            sendStreamAction(".action.ACTION_NEXT");
        } else if (vId == R.id.btn_small_prev)
            sendStreamAction(".action.ACTION_PREVIOUS");
        else if (vId == R.id.btn_small_play)
            sendStreamAction(".action.ACTION_TOGGLE_PLAYBACK");

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        String title;
        String url;
        closeDrawer();
        int id = item.getItemId();
        if (id == R.id.action_profile) {
            goToProfile();
        } else if (id == R.id.action_history) {
            showHistory();
        } else if (id == R.id.action_remove_ads) {
            onUpgradeClick();

        } else if (id == R.id.action_sleep_mode) {
            showSleepTimer();

        } else if (id == R.id.action_add_form) {
            showAddForm();

        } else if (id == R.id.action_equalizer) {
            showEqualizer();
        } else if (id == R.id.action_records) {
            startActivity(new Intent(this, XRadioRecordsActivity.class));
            finish();
        }
        else if (id == R.id.action_podcasts) {
            openApp("com.galmenix.cast");

        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));

        } else if (id == R.id.action_rate_me) {
            // The in-app review flow is offered until onReviewFlowDone marks the user as reviewed;
            // after that, the item opens the store page.
            if (PreferenceHelper.isReviewed(this)) {
                openStorePage();
            } else {
                requestReview();
            }
        } else if (id == R.id.action_share) {
            // share app using intent
            url = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            // The share text is built by formatting the string resource with the app name and the
            // store link built above.
            String message = String.format(getString(R.string.info_share_app), getString(R.string.app_name), url);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/*");
            share.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(share, getString(R.string.title_menu_share)));
        } else if (id == R.id.action_facebook) {
            url = "";
            title = getString(R.string.title_facebook);
            openShowUrl(title, url);
        } else if (id == R.id.action_twitter) {
            url = "";
            title = getString(R.string.title_twitter);
            openShowUrl(title, url);
        } else if (id == R.id.action_setting_ads) {
            // The consent form is reachable only when setupDrawer made this item visible.
            ConsentManager.getInstance().showConsentForm(this, null);
        }
        return true;
    }

    @Override
    public void exitApp() {
        PreferenceHelper.setAppRunning(this, false);
        refreshServiceState();

        if (hasQueue())
            sendStreamAction(".action.ACTION_STOP");
        else
            PlaybackManager.getInstance().release();

        super.exitApp();
    }

    @Override
    public void onCastCaptured(boolean captured) {
        super.onCastCaptured(captured);
        if (hasQueue() && captured)
            sendStreamAction(".action.ACTION_STOP");
    }

    @Override
    public void setUpRtlLayout() {
        super.setUpRtlLayout();
        try {
            this.binding.content.playerBar.tvRadioName.setGravity(Gravity.END);
            this.binding.content.playerBar.tvRadioInfo.setGravity(Gravity.END);
            this.binding.content.playerBar.btnSmallPrev.setImageResource(R.drawable.ic_skip_previous_white_36dp);
            this.binding.content.playerBar.btnSmallNext.setImageResource(R.drawable.ic_skip_next_white_36dp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFavoriteChanged(long id, boolean state) {
        super.onFavoriteChanged(id, state);
        if (topChartFragment != null)
            topChartFragment.scrollToItem(id, state);

        runOnUiThread(() -> onPlaybackUpdate(id, state));
    }

    /**
     * Reloads the favorites tab and updates the heart in the drag-drop player for the changed
     * station id.
     */
    private void onPlaybackUpdate(long id, boolean state) {
        if (favoriteFragment != null)
            favoriteFragment.notifyDataChanged();

        if (dragDropFragment != null)
            dragDropFragment.updateFavoriteState(id, state);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == updateRequestCode) {
            switch (resultCode) {
                case RESULT_OK: // The update is approved.
                    Toast.makeText(this, "App download starts...", Toast.LENGTH_LONG).show();
                    break;
                case RESULT_CANCELED: // If the update is canceled by the user.
                    Toast.makeText(this, "App download canceled.", Toast.LENGTH_LONG).show();
                    break;
                case 1:  // If the update process failed.
                    Toast.makeText(this, "App download failed.", Toast.LENGTH_LONG).show();
                    break;

            }
        }
    }

    // Request app reviews in Android
    private void requestReview() {
        // The review request is asynchronous; handleReviewTask receives the outcome.
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> handleReviewTask(task));
    }

    /**
     * Launches the review flow only when the request succeeded. A failed request leaves the
     * reviewed flag unset, so the next rate tap tries again.
     */
    private void handleReviewTask(Task<ReviewInfo> request) {
        try {
            if (request.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = request.getResult();
                Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(r -> onReviewFlowDone(r));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the user as reviewed without checking the task result, so every later rate tap opens
     * the store page.
     */
    private void onReviewFlowDone(Task<Void> task) {
        PreferenceHelper.setReviewed(this, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
        for (Fragment f : fragments) {
            if (f instanceof FragmentCountry)
                ((FragmentCountry) f).initAdapter();
            else if (f instanceof FragmentGenre)
                ((FragmentGenre) f).initAdapter();
            else if (f instanceof FragmentFavorite)
                ((FragmentFavorite) f).initAdapter();
            else if (f instanceof FragmentTopChart)
                ((FragmentTopChart) f).initAdapter();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            optionsMenu = menu;

            //  Associate searchable configuration with the SearchView
            setUpSearchView(menu, R.id.action_search, new SearchListener() {
                @Override
                public void onOpen() {

                }

                @Override
                public void onQueryChange(String newText) {

                }

                // Only submit does anything, and empty queries are ignored; open, change and close
                // are left empty.
                @Override
                public void onQuerySubmit(String query) {
                    if (!TextUtils.isEmpty(query)) {
                        // Sets the text back without submitting it again (the false argument), so
                        // the field still shows the query.
                        searchView.setQuery(query, false);
                        performSearch(query);
                    }
                }

                @Override
                public void onClose() {
                }
            });
            if (castManager != null) {
                DebugLog.log("DCM", "=======>setUpMediaRoutMenuItem");
                castManager.setUpMediaRouteMenuItem(optionsMenu, R.id.action_route_menu_item);

            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * An existing search screen is reused by giving it the new query. Otherwise the stack is
     * cleared with backToHome, and a new FragmentDetailList is pushed into the container with the
     * query in its arguments. allow_more is true only for an online config.
     */
    private void performSearch(final String query) {
        if (!TextUtils.isEmpty(query)) {
            // get fragment
            hideSearchView();
            FragmentDetailList currentFragment = (FragmentDetailList) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_SEARCH");
            if (currentFragment != null) {
                currentFragment.applySearch(query);
            } else {
                boolean realTimeData = configModel != null && configModel.isOnlineApp();
                backToHome();
                setTitleResource(R.string.title_search);
                setMainContentVisible(true);
                Bundle args = new Bundle();
                args.putInt("type", 8);
                args.putBoolean("allow_more", realTimeData);
                args.putString("search_data", query);
                args.putBoolean("read_cache", false);
                args.putBoolean("allow_refresh", false);
                args.putString("name_screen", this.getString(R.string.title_search));
                goToFragment("TAG_FRAGMENT_DETAIL_SEARCH", R.id.container, FragmentDetailList.class.getName(), 0, args);
            }
        }
    }

    /**
     * Guarded because the menu may not exist yet, or may lack the search item.
     */
    private void setSearchItemVisible(boolean visible) {
        if (optionsMenu != null && optionsMenu.findItem(R.id.action_search) != null) {
            optionsMenu.findItem(R.id.action_search).setVisible(visible);
        }
    }

    /**
     * Checked in order of precedence: an expanded search view is closed first; on the home tabs,
     * meaning an empty fragment stack, a closed drawer is opened; anything else is treated as
     * back.
     */
    private void onNavigationButtonClick(View v) {
        if ((searchView != null) && !searchView.isIconified()) {
            hideSearchView();
        } else if ((fragmentStack != null) && fragmentStack.size() == 0 && this.binding.drawerLayout != null && !this.binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.binding.drawerLayout.openDrawer(GravityCompat.START);
        } else {
            handleBackPress();
        }
    }

    /**
     * Passes the station name captured at error time to the report helper.
     */
    private void onReportClicked(String radioName, View v) {
        ReportHelper.Companion.reportRadio(this,radioName);
    }

    /**
     * completeUpdate installs the update that has already been downloaded; nothing happens while
     * the manager is null.
     */
    private void onInstallUpdateClicked(View v) {
        if (appUpdateManager != null) {
            appUpdateManager.completeUpdate();
        }
    }

    /**
     * Tapping the small bar expands the full player.
     */
    private void onPlayerSheetClick(View v) {
        expandPlayerSheet();
    }

    @Override
    protected void onDestroy() {
        if (hasQueue())
            sendStreamAction(".action.ACTION_STOP");
        if (playerReceiver != null) {
            this.unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }
        appUpdateManager.unregisterListener(installStateListener);
        mediaSession.release();
        repository.save();
        super.onDestroy();
    }

    public void onRadioSelected(RadioModel radio, ArrayList<RadioModel> radios) {
        // When offline, a prepared player is stopped only if no drop has been recorded yet, and
        // the connect toast is shown either way. Selecting the station that is already current
        // does nothing and does not count toward ads.
        if (!NetworkUtil.isOnline(this)) {
            if (isConnectionLost) {
                showToast(R.string.info_connect_to_play);
            } else {
                if (PlaybackManager.getInstance().isPrepared())
                    sendStreamAction(".action.ACTION_STOP");
                showToast(R.string.info_connect_to_play);
            }
            return;
        }
        Favoritable currentRadio = PlaybackManager.getInstance().getCurrentRadio();
        if (currentRadio != null && currentRadio.equals(radio))
            return;
        // Goes through showAdOrRun, so every sixth call may show an interstitial before playback.
        showAdOrRun(() -> playRadioList(radio, radios));

    }

    /**
     * Pushes a country list into the container. When a fragment is already current, the new one is
     * placed after it through its tag; otherwise it becomes the first entry. A null country does
     * nothing.
     */
    public void openCountry(CountryModel country) {
        if (country != null) {
            boolean realTimeData = this.configModel != null && this.configModel.isOnlineApp();
            setTitleText(country.getName());
            setMainContentVisible(true);
            Bundle args = new Bundle();
            args.putInt("type", 13);
            args.putBoolean("allow_more", true);
            args.putBoolean("read_cache", false);
            args.putBoolean("allow_refresh", realTimeData);
            args.putLong("country_id", country.getId());
            String name = getCurrentFragmentTag();
            if (TextUtils.isEmpty(name))
                goToFragment("TAG_FRAGMENT_DETAIL_COUNTRY", R.id.container, FragmentDetailList.class.getName(), 0, args);
            else
                goToFragmentAfter("TAG_FRAGMENT_DETAIL_COUNTRY", R.id.container, FragmentDetailList.class.getName(), name, args);
        }
    }

    /**
     * Same flow as openCountry, keyed by cat_id, and it also hides the search item. allow_refresh
     * is put twice, and the later put replaces the earlier one, so the online flag decides it.
     */
    public void openGenre(GenreModel genre) {
        if (genre != null) {
            boolean realTimeData = this.configModel != null && this.configModel.isOnlineApp();
            setSearchItemVisible(false);
            setTitleText(genre.getName());
            setMainContentVisible(true);
            Bundle args = new Bundle();
            args.putInt("type", 7);
            args.putBoolean("allow_more", true);
            args.putBoolean("read_cache", false);
            args.putBoolean("allow_refresh", true);
            args.putString("name_screen", genre.getName());
            args.putBoolean("allow_refresh", realTimeData);
            args.putLong("cat_id", genre.getId());
            String name = getCurrentFragmentTag();
            if (TextUtils.isEmpty(name))
                goToFragment("TAG_FRAGMENT_DETAIL_GENRE", R.id.container, FragmentDetailList.class.getName(), 0, args);
            else
                goToFragmentAfter("TAG_FRAGMENT_DETAIL_GENRE", R.id.container, FragmentDetailList.class.getName(), name, args);
        }

    }

    /**
     * Logged-in users get the cloud favorites screen stacked like openCountry; everyone else is
     * sent to sign-in instead.
     */
    public void openCloudFavorites() {
        if (PreferenceHelper.isLoggedIn(this)) {
            setTitleResource(R.string.title_cloud_favorite);
            setMainContentVisible(true);
            setSearchItemVisible(false);
            Bundle args = new Bundle();
            args.putInt("type", 18);
            args.putBoolean("allow_more", true);
            args.putBoolean("read_cache", true);
            args.putBoolean("allow_refresh", true);
            args.putString("name_screen", this.getString(R.string.title_cloud_favorite));
            String name = getCurrentFragmentTag();
            if (TextUtils.isEmpty(name))
                goToFragment("TAG_FRAGMENT_USER_FAV", R.id.container, FragmentCloudFavorite.class.getName(), 0, args);
            else
                goToFragmentAfter("TAG_FRAGMENT_USER_FAV", R.id.container, FragmentCloudFavorite.class.getName(), name, args);
        } else {
            //start dialogue
            goToSignIn();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        repository.persist();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppSettings.INSTANCE.applyOnStart(this);
        // started from an alarm: play the stored radios
        if (getIntent().getBooleanExtra("Radio", false)) {
            AlarmPrefs alarmPrefs = new AlarmPrefs(this);
            ArrayList<RadioModel> radios = alarmPrefs.getRadios();
            if (radios.size() > 0) {
                playRadio(radios.get(0), radios);
                alarmPrefs.clear();
            }
            getIntent().putExtra("Radio", false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (playerSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                if (dragDropFragment != null)
                    dragDropFragment.increaseVolume();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (playerSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                if (dragDropFragment != null)
                    dragDropFragment.decreaseVolume();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            if (NetworkUtil.isOnline(this) && hasQueue()) {
                sendStreamAction(".action.ACTION_NEXT");
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            if (NetworkUtil.isOnline(this) && hasQueue()) {
                sendStreamAction(".action.ACTION_PREVIOUS");
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (NetworkUtil.isOnline(this) && hasQueue() && PlaybackManager.getInstance().isPlaying()) {
                sendStreamAction(".action.ACTION_TOGGLE_PLAYBACK");
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (NetworkUtil.isOnline(this) && hasQueue() && PlaybackManager.getInstance().isPrepared() && !PlaybackManager.getInstance().isPlaying()) {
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
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (drawerToggle != null)
            drawerToggle.syncState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (binding.content.viewPager != null && binding.content.viewPager.getCurrentItem() >= 0)
            outState.putInt("view_pager_index", binding.content.viewPager.getCurrentItem());
    }

    @Override
    public boolean handleBackPress() {
        if (!closeDrawer() && !collapsePlayerSheet()) {
            if (super.handleBackPress())
                return true;
            if (backToHome()) {
                setSearchItemVisible(true);
                setMainContentVisible(false);
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * The drawer indicator is turned off at the end, so toolbar navigation clicks go to
     * onNavigationButtonClick. Remove-ads is hidden for premium users, and ad settings are shown
     * only to non-premium users whom the consent library places in the EEA or in an unknown
     * location.
     */
    private void setupDrawer() {
        // Add a toggle button to launch navigation drawer
        Toolbar toolbar = ((Toolbar) findViewById(R.id.my_toolbar));
        drawerToggle = new ActionBarDrawerToggle(
                this,
                this.binding.drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        this.binding.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        drawerToggle.setToolbarNavigationClickListener(v -> onNavigationButtonClick(v));
        setupNavHeader();
        Menu menu = this.binding.navView.getMenu();
        menu.findItem(R.id.action_remove_ads).setVisible(!isPremium());
        boolean showFacebook = !TextUtils.isEmpty("");
        menu.findItem(R.id.action_facebook).setVisible(showFacebook);
        boolean showInsta = !TextUtils.isEmpty("");
        menu.findItem(R.id.action_insta).setVisible(showInsta);
        boolean showTwitter = !TextUtils.isEmpty("");
        menu.findItem(R.id.action_twitter).setVisible(showTwitter);

        if (!isPremium()) {
            boolean showADSSettings = ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown();
            menu.findItem(R.id.action_setting_ads).setVisible(showADSSettings);

        } else
            menu.findItem(R.id.action_setting_ads).setVisible(false);
        this.binding.navView.setNavigationItemSelectedListener(this);

        drawerToggle.setDrawerIndicatorEnabled(false);
    }

    /**
     * Logged-in users see their name and avatar, and others the app name with the default image.
     * For premium users memberLevel - 1 indexes the icon and title arrays, so level 1 uses index 0
     * and the level must lie between 1 and the array length.
     */
    private void setupNavHeader() {
        AppCompatImageView imageMemberView = (AppCompatImageView) this.binding.navView.getHeaderView(0).findViewById(R.id.img_member);
        TextView tvInfoMember = (TextView) this.binding.navView.getHeaderView(0).findViewById(R.id.tv_info_member);
        TextView tvUserName = (TextView) this.binding.navView.getHeaderView(0).findViewById(R.id.tv_user_name);
        ImageView imageAvatarView = (ImageView) this.binding.navView.getHeaderView(0).findViewById(R.id.img_avatar);
        if (PreferenceHelper.isLoggedIn(this)) {
            tvUserName.setText(PreferenceHelper.getUserName(this, true));
            GlideImageLoader.displayImage(this, imageAvatarView, PreferenceHelper.getAvatarUrl(this), R.drawable.pea);
        } else {

            tvUserName.setText(R.string.app_name);
            imageAvatarView.setImageResource(R.drawable.pea);
        }
        if (!isPremium()) {
            tvInfoMember.setText(R.string.info_copyright);
        } else {
            // set member image
            int memberLevel = PreferenceHelper.getMemberLevel(this);
            imageMemberView.setVisibility(View.VISIBLE);
            imageMemberView.setImageResource(AppConstants.MEMBER_LEVEL_ICONS[memberLevel - 1]);
            String[] members = getResources().getStringArray(R.array.array_members);
            String memberTitle = String.format(this.getString(R.string.format_info_member), members[memberLevel - 1]);
            tvInfoMember.setText(memberTitle);
        }
    }

    /**
     * Tabs and fragments are added in the same order, so that positions line up. The home choice
     * comes first, then New, Countries, Genres when uiGenre > 0, Favorites unless it is already
     * home, and Themes when uiThemes > 0. With home "fav" and no UI config that gives Favorites,
     * New, Countries, Genres and Themes.
     */
    private void setupTabs() {

        String countryId = String.valueOf(AppSettings.INSTANCE.getCountryId(this));
        String genreId = String.valueOf(AppSettings.INSTANCE.getGenreId(this));

        this.binding.content.tabLayout.setTabTextColors(getResources().getColor(R.color.tab_text_normal_color), getResources().getColor(R.color.tab_text_focus_color));
        // This second call replaces the first one's colors; the normal color comes from the theme
        // attribute and falls back to black.
        this.binding.content.tabLayout.setTabTextColors(ThemeColors.getColor(this, R.attr.tab_text_normal_color, Color.BLACK), getResources().getColor(R.color.tab_text_focus_color));
        this.binding.content.tabLayout.setTabRippleColor(null);
        ViewHelper.setElevation(this.binding.content.tabLayout, 0);
        this.binding.content.viewPager.setPagingEnabled(true);

        boolean realTimeData = this.configModel != null && this.configModel.isOnlineApp();

        switch (AppSettings.INSTANCE.getHomeTab(this)) {
            case "country": {
                // Linear search of the values array for the saved id string; the match position
                // picks the label from the parallel names array, and "Custom" is kept when nothing
                // matches.
                String[] values = getResources().getStringArray(R.array.main_items_countries_values);
                String[] names = getResources().getStringArray(R.array.main_items_countries_entries);
                String countryName = "Custom";
                int index = 0;
                for (String value : values) {
                    if (countryId.equals(value)) {
                        countryName = names[index];
                        break;
                    }
                    index++;
                }
                this.binding.content.tabLayout.addTab(this.binding.content.tabLayout.newTab().setText(countryName));

            }
            break;
            case "genre": {
                String[] values = getResources().getStringArray(R.array.main_items_genres_values);
                String[] names = getResources().getStringArray(R.array.main_items_genres_entries);
                String genreName = "Custom";
                int index = 0;
                for (String value : values) {
                    if (genreId.equals(value)) {
                        genreName = names[index];
                        break;
                    }
                    index++;
                }
                this.binding.content.tabLayout.addTab(this.binding.content.tabLayout.newTab().setText(genreName));
            }
            break;
            case "fav":
                this.binding.content.tabLayout.addTab(this.binding.content.tabLayout.newTab().setText(R.string.title_tab_favorite));
                break;
            case "new":
                this.binding.content.tabLayout.addTab(this.binding.content.tabLayout.newTab().setText(R.string.title_tab_new));
                break;

            default:
                this.binding.content.tabLayout.addTab(this.binding.content.tabLayout.newTab().setText(R.string.title_tab_top_chart));
                break;
        }

        this.binding.content.tabLayout.addTab(this.binding.content.tabLayout.newTab().setText(R.string.title_tab_new));
        this.binding.content.tabLayout.addTab(this.binding.content.tabLayout.newTab().setText(R.string.title_tab_countries));
        // Defaults to 5 without UI config, so the Genres tab is present; a configured value of 0
        // or less removes it.
        int uiGenre = this.uiConfigModel != null ? this.uiConfigModel.getUiGenre() : 5;
        if (uiGenre > 0)
            this.binding.content.tabLayout.addTab(this.binding.content.tabLayout.newTab().setText(R.string.title_tab_genres));

        if (!AppSettings.INSTANCE.getHomeTab(this).equals("fav")) {
            this.binding.content.tabLayout.addTab(this.binding.content.tabLayout.newTab().setText(R.string.title_tab_favorite));
        }

        int uiThemes = this.uiConfigModel != null ? this.uiConfigModel.getUiThemes() : 3;
        if (uiThemes > 0)
            this.binding.content.tabLayout.addTab(this.binding.content.tabLayout.newTab().setText(R.string.title_tab_themes));

        // set the initial fragment before creating the Fragment in ViewPager
        switch (AppSettings.INSTANCE.getHomeTab(this)) {
            case "country": {
                Bundle args = new Bundle();
                args.putInt("type", 13);
                args.putBoolean("allow_more", true);
                args.putBoolean("read_cache", false);
                args.putBoolean("allow_refresh", realTimeData);
                args.putLong("country_id", AppSettings.INSTANCE.getCountryId(this));
                // Created through the manager's FragmentFactory, with arguments attached before
                // the adapter adds it.
                FragmentDetailList fragmentDetailList = (FragmentDetailList) getSupportFragmentManager().getFragmentFactory().instantiate(this.getClassLoader(), FragmentDetailList.class.getName());
                fragmentDetailList.setArguments(args);
                fragments.add(fragmentDetailList);

            }
            break;
            case "genre": {
                Bundle args = new Bundle();
                args.putInt("type", 7);
                args.putBoolean("allow_more", true);
                args.putBoolean("read_cache", false);
                args.putBoolean("allow_refresh", true);
                args.putBoolean("allow_refresh", realTimeData);
                args.putLong("cat_id", AppSettings.INSTANCE.getGenreId(this));
                FragmentDetailList fragmentDetailList = (FragmentDetailList) getSupportFragmentManager().getFragmentFactory().instantiate(this.getClassLoader(), FragmentDetailList.class.getName());
                fragmentDetailList.setArguments(args);
                fragments.add(fragmentDetailList);
            }
            break;
            case "fav":
                // Declared in this case without braces, so it is scoped to the whole switch, and
                // the "new" and default cases below assign the same variable.
                Bundle args = new Bundle();
                args.putInt("type", 5);
                args.putBoolean("is_tab", true);
                args.putBoolean("offline_data", true);
                args.putBoolean("allow_refresh", false);
                args.putBoolean("allow_show_no_data", true);
                this.favoriteFragment = (FragmentFavorite) getSupportFragmentManager().getFragmentFactory().instantiate(this.getClassLoader(), FragmentFavorite.class.getName());
                this.favoriteFragment.setArguments(args);
                fragments.add(this.favoriteFragment);

                break;

            case "new":
                // With home "new", this instance and the fixed New page below fill the two New
                // tabs added above.
                args = new Bundle();
                args.putInt("type", 15);
                args.putBoolean("is_tab", true);
                args.putBoolean("read_cache", true);
                args.putBoolean("allow_more", realTimeData);
                args.putBoolean("allow_refresh", realTimeData);
                args.putBoolean("cache_when_no_data", true);
                this.newFragment = (FragmentNew) getSupportFragmentManager().getFragmentFactory().instantiate(this.getClassLoader(), FragmentNew.class.getName());
                this.newFragment.setArguments(args);
                fragments.add(this.newFragment);
                break;

            default: // show top chart
                args = new Bundle();
                args.putInt("type", 2);
                args.putBoolean("is_tab", true);
                args.putBoolean("read_cache", true);
                args.putBoolean("allow_more", realTimeData);
                args.putBoolean("allow_refresh", realTimeData);
                args.putBoolean("cache_when_no_data", true);
                this.topChartFragment = (FragmentTopChart) getSupportFragmentManager().getFragmentFactory().instantiate(this.getClassLoader(), FragmentTopChart.class.getName());
                this.topChartFragment.setArguments(args);
                fragments.add(this.topChartFragment);
                break;

        }
        // fragment for the New
        Bundle args = new Bundle();
        args.putInt("type", 15);
        args.putBoolean("is_tab", true);
        args.putBoolean("read_cache", true);
        args.putBoolean("allow_more", realTimeData);
        args.putBoolean("allow_refresh", realTimeData);
        args.putBoolean("cache_when_no_data", true);
        this.newFragment = (FragmentNew) getSupportFragmentManager().getFragmentFactory().instantiate(this.getClassLoader(), FragmentNew.class.getName());
        this.newFragment.setArguments(args);
        fragments.add(this.newFragment);

        args = new Bundle();
        args.putInt("type", 14);
        args.putBoolean("is_tab", true);
        args.putBoolean("read_cache", true);
        args.putBoolean("allow_refresh", realTimeData);
        args.putBoolean("cache_when_no_data", true);
        FragmentCountry tab = (FragmentCountry) getSupportFragmentManager().getFragmentFactory().instantiate(this.getClassLoader(), FragmentCountry.class.getName());
        tab.setArguments(args);
        this.fragments.add(tab);

        if (uiGenre > 0) {
            args = new Bundle();
            args.putInt("type", 3);
            args.putBoolean("is_tab", true);
            args.putBoolean("read_cache", true);
            args.putBoolean("allow_refresh", realTimeData);
            args.putBoolean("cache_when_no_data", true);
            FragmentGenre genreTab = (FragmentGenre) getSupportFragmentManager().getFragmentFactory().instantiate(this.getClassLoader(), FragmentGenre.class.getName());
            genreTab.setArguments(args);
            this.fragments.add(genreTab);
        }

        if (!AppSettings.INSTANCE.getHomeTab(this).equals("fav")) {
            args = new Bundle();
            args.putInt("type", 5);
            args.putBoolean("is_tab", true);
            args.putBoolean("offline_data", true);
            args.putBoolean("allow_refresh", false);
            args.putBoolean("allow_show_no_data", true);
            this.favoriteFragment = (FragmentFavorite) getSupportFragmentManager().getFragmentFactory().instantiate(this.getClassLoader(), FragmentFavorite.class.getName());
            this.favoriteFragment.setArguments(args);
            this.fragments.add(this.favoriteFragment);
        }

        if (uiThemes > 0) {
            args = new Bundle();
            args.putInt("type", 4);
            args.putBoolean("is_tab", true);
            args.putBoolean("allow_more", true);
            args.putBoolean("read_cache", true);
            args.putBoolean("cache_when_no_data", true);
            FragmentTheme theme = (FragmentTheme) getSupportFragmentManager().getFragmentFactory().instantiate(this.getClassLoader(), FragmentTheme.class.getName());
            theme.setArguments(args);
            this.fragments.add(theme);
        }

        // More than three pages makes the tab strip scrollable and centered, otherwise fixed and
        // filling the width; for example, the five pages in the "fav" example scroll, while three
        // would be fixed.
        int size = fragments.size();
        this.binding.content.tabLayout.setTabMode(size > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        this.binding.content.tabLayout.setTabGravity(size > 3 ? TabLayout.GRAVITY_CENTER : TabLayout.GRAVITY_FILL);
        // init first fragment
        ((YPYFragment) fragments.get(viewPagerIndex)).setFirstTab(true);
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments, this.binding.content.viewPager);

        this.binding.content.viewPager.setAdapter(adapter);
        // The limit equals the page count, so every tab fragment stays alive off screen.
        this.binding.content.viewPager.setOffscreenPageLimit(fragments.size());
        // The TabLayout listener keeps the selected tab in step with swipes; the override only
        // calls super.
        this.binding.content.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.binding.content.tabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }

        });

        this.binding.content.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                hideSearchView();
                int sId = tab.getPosition();
                setAppBarExpanded(true);
                binding.content.viewPager.setCurrentItem(sId);
                ((YPYFragment) fragments.get(sId)).loadInitialData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        this.binding.content.viewPager.setCurrentItem(viewPagerIndex);
    }

    /**
     * Reads both config models from dataManager and sets up the toolbar. urlEndPoint and apiKey
     * stay null when there is no config, and the drawer starts unlocked with the menu icon.
     */
    private void initConfig() {
        this.configModel = dataManager.getConfigModel();
        this.uiConfigModel = dataManager.getUiConfig();
        setUpToolbar();
        setToolbarBackground(0);
        setTitleResource(R.string.title_home_screen);
        this.urlEndPoint = this.configModel != null ? this.configModel.getUrlEndPoint() : null;

        this.apiKey = this.configModel != null ? this.configModel.getApiKey() : null;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            setDrawerLocked(false);
        }
    }

    /**
     * The bottom sheet must exist before setPlayerVisible touches it. With a queue, the bar shows
     * the loading state while preparing, the matching play icon, the station info, and cover art
     * taken from playback info or else from the current station.
     */
    private void initPlayerState() {
        setupBottomSheet();
        boolean isPlaying = hasQueue();
        setPlayerVisible(isPlaying);
        // if we have been playing or playing
        if (isPlaying) {
            boolean isActive = PlaybackManager.getInstance().isPlaying();
            setPlayerButtonsVisible(PlaybackManager.getInstance().isPreparing());
            setPlayPauseIcon(isActive);
            refreshPlayerInfo(true);
            PlaybackState.PlaybackInfo info =  PlaybackManager.getInstance().getPlaybackInfo();
            updateCoverArt(info != null ? info.imageUrl : null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            if (!hasWindowFocusInitialized) {
                hasWindowFocusInitialized = true;
                initPlayerState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateTheme() {
        setUpBackground(this.binding.content.imgBg);

        int colorStart = getColorFromString(PreferenceHelper.getStartColor(this));
        int colorEnd = getColorFromString(PreferenceHelper.getEndColor(this)); // for color gradient
        if (colorStart != 0 || colorEnd != 0) {
            GradientDrawable gradientDraw = createGradientDrawable(colorStart, 0, colorEnd);
            this.binding.content.playerBar.layoutSmallPlayer.setBackground(gradientDraw);
        }
        if (dragDropFragment != null)
            dragDropFragment.updateTheme();
    }

    /**
     * An empty path falls back to the current station's artwork. If there is no current station,
     * that call throws, the exception is caught, and both images stay as they were.
     */
    public void updateCoverArt(String imagePath) {
        try {
            // get image background
            if (TextUtils.isEmpty(imagePath)) {
                // using the current radio's image
                imagePath = PlaybackManager.getInstance().getCurrentRadio().getArtWork(urlEndPoint);
            }
            if (!TextUtils.isEmpty(imagePath)) {
                GlideImageLoader.displayImage(this, this.binding.content.playerBar.imgSmallSong, imagePath, R.drawable.ic_rect_img_default);
            } else {
                this.binding.content.playerBar.imgSmallSong.setImageResource(R.drawable.ic_rect_img_default);
            }
            // The drag-drop fragment gets the same resolved path, including the fallback.
            if (this.dragDropFragment != null)
                this.dragDropFragment.loadArtwork(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the small button and the drag-drop fragment showing the same play or pause state.
     */
    public void setPlayPauseIcon(boolean isPlaying) {
        int resId = isPlaying ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp;
        this.binding.content.playerBar.btnSmallPlay.setImageResource(resId);
        if (dragDropFragment != null)
            dragDropFragment.updatePlayState(isPlaying);
    }

    /**
     * Registers at most once; the filter matches only the action built from this package name plus
     * the player broadcast suffix.
     */
    public void registerPlayerReceiver() {
        if (playerReceiver != null)
            return;
        playerReceiver = new PlayerActionReceiver();
        IntentFilter playerCallbackFilter = new IntentFilter();
        playerCallbackFilter.addAction(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        this.registerReceiver(playerReceiver, playerCallbackFilter);
    }

    /**
     * The first four checks are independent ifs, so each is tested on every call, while the rest
     * form one else-if chain. Names match case-insensitively. param is the broadcast's long value,
     * -1 when it is absent, passed to showBuffering or updateElapsedTime.
     */
    public void onPlayerAction(String action, long param) {
        if (PlaybackManager.getInstance().getCurrentRadio() != null) {
            // The name is captured before any handling, so the error branch below can still report
            // it.
            this.currentRadioName = PlaybackManager.getInstance().getCurrentRadio().getName();
        }
        if (action.equalsIgnoreCase(".action.ACTION_LOADING")) {
            setPlayerButtonsVisible(true);
            refreshPlayerInfo(true);
            if (dragDropFragment != null) {
                dragDropFragment.setRecording(true);
                dragDropFragment.bindStationInfo(false);
                RadioModel radio = PlaybackManager.getInstance().getCurrentRadio();
                dragDropFragment.loadArtwork(radio != null ? radio.getArtWork(urlEndPoint) : null);
            }
        }
        if (action.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
            setPlayerButtonsVisible(false);
            if (dragDropFragment != null) {
                dragDropFragment.setRecording(false);
                dragDropFragment.showControls();
            }
        }
        if (action.equalsIgnoreCase(".action.ACTION_RESET_INFO") && dragDropFragment != null) {
            dragDropFragment.bindStationInfo(false);
            dragDropFragment.loadArtwork(null);
        }
        if (action.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
            setPlayPauseIcon(false);
            this.binding.content.playerBar.tvRadioInfo.setText(R.string.info_radio_ended_title);
            if (dragDropFragment != null) {
                dragDropFragment.showEndedState();
                dragDropFragment.loadArtwork(null);
            }
        }
        if (action.equalsIgnoreCase(".action.ACTION_CONNECTION_LOST")) {
            setPlayPauseIcon(false);
            this.binding.content.playerBar.tvRadioInfo.setText(R.string.info_connection_lost);
            if (dragDropFragment != null) {
                dragDropFragment.showEndedState();
                dragDropFragment.loadArtwork(null);
            }
        } else if (action.equalsIgnoreCase(".action.ACTION_BUFFERING")) {
            setPlayerButtonsVisible(true);
            if (dragDropFragment != null) {
                dragDropFragment.setRecording(false);
                dragDropFragment.showBuffering(param);
            }
        } else if (action.equalsIgnoreCase(".action.ACTION_PAUSE")) {
            setPlayPauseIcon(false);
        } else if (action.equalsIgnoreCase(".action.ACTION_PLAY")) {
            setPlayPauseIcon(true);
        } else if (action.equalsIgnoreCase(".action.ACTION_STOP") || action.equalsIgnoreCase(".action.ACTION_ERROR")) {
            // Stop and error hide the player. Because setPlayerVisible ignores that while the
            // sheet is expanded, collapsePlayerSheet follows, and the collapse callback hides the
            // player once no queue remains.
            setPlayPauseIcon(false);
            setPlayerVisible(false);
            if (dragDropFragment != null) {
                dragDropFragment.updateElapsedTime(0);
                dragDropFragment.updatePlayState(false);
            }
            collapsePlayerSheet();
            // An error also shows a toast chosen by connectivity, then offers to report the
            // captured station.
            if (action.equalsIgnoreCase(".action.ACTION_ERROR")) {
                showToast(NetworkUtil.isOnline(this) ? R.string.info_play_error
                        : R.string.info_connect_to_play);
                showReportSnackbar(this.currentRadioName);
            }

        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
            refreshPlayerInfo(false);
        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
            if (dragDropFragment != null)
                dragDropFragment.updateElapsedTime(param);
        }
    }


    /**
     * Only isFullBg equal to 1 makes the content, pager and root transparent and gives the tabs an
     * overlay color; a null UI config counts as 0 and changes nothing.
     */
    private void applyFullBackground() {
        try {
            if ((this.uiConfigModel != null ? this.uiConfigModel.getIsFullBg() : 0) == 1) {
                this.binding.content.layoutContainer.setBackgroundColor(Color.TRANSPARENT);
                this.binding.content.viewPager.setBackgroundColor(Color.TRANSPARENT);
                this.binding.content.tabLayout.setBackgroundColor(getResources().getColor(R.color.tab_overlay_color));
                if (rootLayout != null)
                    rootLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    private void showReportSnackbar(String radioName) {
        Snackbar.make(findViewById(R.id.drawer_layout), R.string.report_this, Snackbar.LENGTH_LONG)
                .setAction(R.string.report_radio_button, v -> onReportClicked(radioName, v)).show();
    }


    // MediaSession callback handling media button events
    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                // Reads the KeyEvent carried in the media button intent; a missing extra gives
                // null and is ignored.
                KeyEvent event = (KeyEvent) mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                        if (NetworkUtil.isOnline(XMultiRadioMainActivity.this) && hasQueue()) {
                            sendStreamAction(".action.ACTION_NEXT");
                            return true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                        if (NetworkUtil.isOnline(XMultiRadioMainActivity.this) && hasQueue()) {
                            sendStreamAction(".action.ACTION_PREVIOUS");
                            return true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                        if (NetworkUtil.isOnline(XMultiRadioMainActivity.this) && hasQueue() && PlaybackManager.getInstance().isPlaying()) {
                            sendStreamAction(".action.ACTION_TOGGLE_PLAYBACK");
                            return true;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
                        if (NetworkUtil.isOnline(XMultiRadioMainActivity.this) && hasQueue() && PlaybackManager.getInstance().isPrepared() && !PlaybackManager.getInstance().isPlaying()) {
                            sendStreamAction(".action.ACTION_TOGGLE_PLAYBACK");
                            return true;
                        }
                    }
                    return false;
                }
            }
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        // These transport callbacks only defer to the base class; button presses are handled in
        // onMediaButtonEvent above.
        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onPlay() {
            super.onPlay();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
        }

        @Override
        public void onStop() {
            super.onStop();
        }
    };


    // Media Button Receiver
    public static class MediaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            MediaButtonReceiver.handleIntent(MediaSessionCompat.fromMediaSession(context, 858585), intent);
        }
    }

    private class PlayerActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            try {
                String action = intent.getAction();
                if (action != null && !TextUtils.isEmpty(action) && action.equals(getPackageName() + ".action.ACTION_BROADCAST_PLAYER")) {
                    String appAction = intent.getStringExtra("KEY_ACTION");
                    if (TextUtils.isEmpty(appAction))
                        return;
                    if (appAction.equalsIgnoreCase(".action.ACTION_UPDATE_COVER_ART")) {
                        String imagePath = intent.getStringExtra("value");
                        updateCoverArt(imagePath);
                    } else {
                        long param = intent.getLongExtra("value", -1);
                        onPlayerAction(appAction, param);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
