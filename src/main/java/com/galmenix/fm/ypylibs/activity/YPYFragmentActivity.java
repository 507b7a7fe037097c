/*
 * Base activity for the app's screens, keeping a stack of detail fragments over the main content
 * and routing back presses through it. A lifecycle callback keeps listFragments in step with what
 * the manager attaches, while in this class fragmentStack is changed by addFragment,
 * handleBackPress and backToHome, saved as tags in onSaveInstanceState and rebuilt by
 * restoreState. Back first goes to the top fragment, then pops the stack, and otherwise leaves
 * through exitApp's hooks. Server requests run through RequestManager and network changes through
 * a callback, both ended in onDestroy. Subclasses call setUpLayout after setting their content
 * view, setUpToolbar before titles and the up arrow, and onContentReady once their data is loaded.
 */
package com.galmenix.fm.ypylibs.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galmenix.fm.R;
import com.galmenix.fm.ypylibs.fragment.YPYFragment;
import com.galmenix.fm.ypylibs.imageloader.GlideImageLoader;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import unnamed.AdProvider;
import unnamed.NetworkUtil;
import unnamed.PreferenceHelper;
import unnamed.ResultObserver;
import unnamed.SearchListener;

/**
 * Base of the app's screens: toolbar and action bar, a stack of detail fragments over the main
 * content, loading dialog, toasts and messages, toolbar search, theme background, ads, network
 * monitor, server requests and list set-ups. Subclasses fill the hooks; nothing here reads app
 * data in onCreate, which runs before the subclass has its data.
 */
public abstract class YPYFragmentActivity extends AppCompatActivity {
    /**
     * restoreState reads back, under this key, the tag list that onSaveInstanceState writes in
     * stack order.
     */
    private static final String KEY_FRAGMENT_STACK = "fragment_stack";

    /**
     * Told whether ads may show.
     */
    public interface OnAdsStateListener {
        /**
         * enabled is true when an ad provider exists (checkAdsState).
         */
        void onAdsState(boolean enabled);
    }

    /**
     * Runs server requests on a worker thread and reports on the main thread; the requests still
     * running when the screen goes away are cancelled.
     */
    public static class RequestManager {
        /**
         * clear() disposes the running requests but leaves the container usable, so requests made
         * after release still run.
         */
        private final CompositeDisposable disposables = new CompositeDisposable();

        /**
         * The work runs on the io scheduler and the observer hears back on the main thread;
         * doOnSubscribe registers each subscription so release can cancel it.
         */
        public <T> void subscribe(Observable<T> observable, ResultObserver<T> observer) {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposables::add)
                    .subscribe(observer);
        }

        public void release() {
            disposables.clear();
        }
    }

    /**
     * The content view's root.
     */
    public ViewGroup rootLayout;
    /**
     * Made by showAdBanner on its first call; stays null while createAdProvider returns null,
     * which checkAdsState reports as no ads.
     */
    public AdProvider adProvider;
    /**
     * Shows the interstitial ads; the same provider as the banner.
     */
    public AdProvider interstitialManager;
    /**
     * Null until onCreate has run super.onCreate.
     */
    public RequestManager requestManager;
    /**
     * The fragments attached to this activity (tabs, detail screens, panels).
     */
    public final List<Fragment> listFragments = new CopyOnWriteArrayList<>();
    /**
     * The detail fragments shown over the main content, the top one last.
     */
    public final ArrayList<Fragment> fragmentStack = new ArrayList<>();
    /**
     * The toolbar's up arrow.
     */
    public Drawable backDrawable;
    /**
     * Set by setUpSearchView; hideSearchView closes it.
     */
    public SearchView searchView;

    /**
     * Null until setUpToolbar; the title and background methods check for that.
     */
    private Toolbar toolbar;
    private MenuItem searchMenuItem;
    private ProgressDialog progressDialog;
    /**
     * Non-null while registered; it keeps startNetworkMonitor from registering twice and tells
     * onDestroy what to unregister.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * The last state reported to the hooks, so checkNetwork fires them only on a change.
     */
    private boolean networkLost;

    /**
     * Registered non-recursively, so only fragments of this activity's own manager are tracked;
     * the contains check keeps a fragment from being listed twice.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
            if (!listFragments.contains(f)) {
                listFragments.add(f);
            }
        }

        @Override
        public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
            listFragments.remove(f);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered first, so the fragments restored by super.onCreate are counted too.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, false);
        super.onCreate(savedInstanceState);
        requestManager = new RequestManager();
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
        if (networkCallback != null) {
            // Any failure from unregistering is printed and ignored, so the rest of the teardown
            // still runs.
            try {
                ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
            networkCallback = null;
        }
        // Pending requests are disposed so no result reaches the destroyed screen, and a showing
        // loading dialog is dismissed before its window goes.
        requestManager.release();
        hideLoading();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only tags are stored; the fragments themselves are saved by the fragment manager, and
        // restoreState finds them again by tag.
        ArrayList<String> tags = new ArrayList<>();
        for (Fragment fragment : fragmentStack) {
            tags.add(fragment.getTag());
        }
        outState.putStringArrayList(KEY_FRAGMENT_STACK, tags);
    }

    /**
     * Must run before super.onCreate.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Run once the content view is set.
     */
    public void setUpLayout() {
        setUpLayout(true);
    }

    /**
     * Takes the content root as rootLayout; applyRtl also runs setUpRtlLayout when the language
     * is written right to left.
     */
    public void setUpLayout(boolean applyRtl) {
        // rootLayout is the view given to setContentView, the first child of android.R.id.content;
        // without a ViewGroup there it keeps its earlier value.
        ViewGroup content = findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0 && content.getChildAt(0) instanceof ViewGroup) {
            rootLayout = (ViewGroup) content.getChildAt(0);
        }
        if (applyRtl && NetworkUtil.isRtl()) {
            setUpRtlLayout();
        }
    }

    /**
     * Lays the screen out right to left; subclasses mirror their own views.
     */
    public void setUpRtlLayout() {
        if (rootLayout != null) {
            // Child views take this direction unless they set their own.
            rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Takes back the fragment stack of a re-created screen.
     */
    public void restoreState(Bundle savedInstanceState) {
        // To run after super.onCreate has restored the fragments; with no saved state the stack
        // stays as it is.
        if (savedInstanceState == null) {
            return;
        }
        ArrayList<String> tags = savedInstanceState.getStringArrayList(KEY_FRAGMENT_STACK);
        if (tags != null) {
            // The stack is rebuilt in saved order, and tags the manager no longer knows are
            // dropped: saved [a, b, c] with b missing gives [a, c].
            fragmentStack.clear();
            for (String tag : tags) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    fragmentStack.add(fragment);
                }
            }
        }
    }

    /**
     * Hook: creates the screen's own fragments.
     */
    public void initFragments() {
    }

    /**
     * Hook: refreshes the screen's header.
     */
    public void updateHeader(boolean refresh) {
    }

    /**
     * Run once the app's data is loaded: sets the screen up and applies the theme.
     */
    public void onContentReady() {
        // The theme comes after setUpScreen, so it reaches the views that setUpScreen made.
        setUpScreen();
        updateTheme();
    }

    /**
     * Hook: sets the screen up once the data is loaded.
     */
    public void setUpScreen() {
    }

    /**
     * Hook: applies the chosen theme.
     */
    public void updateTheme() {
    }

    /**
     * Hook: tells the app's services that the screen's running state changed.
     */
    public void refreshServiceState() {
    }

    /**
     * Hook: a station's favourite state changed.
     */
    public void onFavoriteChanged(long id, boolean isFavorite) {
    }

    /**
     * Hook: a cast session started (true) or ended (false).
     */
    public void onCastCaptured(boolean captured) {
    }

    /**
     * Hook: the screen is left for good (exitApp).
     */
    public void onPauseScreen() {
    }

    /**
     * Hook: releases the app's data when the app exits.
     */
    public void onDestroyData() {
    }

    /**
     * Leaves the app from this screen.
     */
    public void exitApp() {
        // The hooks run before finish(), while the screen and its data still exist.
        onPauseScreen();
        onDestroyData();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Nothing used the press, for example a single detail fragment that declines it, so the
        // app is left.
        if (!handleBackPress()) {
            exitApp();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes back the same way as the back key.
        onBackPressed();
        return true;
    }

    /**
     * True when the back press was used: by the top detail fragment, or to go back to the detail
     * fragment below it. The last detail fragment is left to backToHome.
     */
    public boolean handleBackPress() {
        // The top fragment gets the first say; only when it declines is the stack popped.
        if (handleBackInFragments()) {
            return true;
        }
        // Example: [A, B, C] becomes [A, B]; C is removed and B shown again with its screen name
        // as title. commitAllowingStateLoss lets this run after the state was saved.
        if (fragmentStack.size() > 1) {
            Fragment top = fragmentStack.remove(fragmentStack.size() - 1);
            Fragment previous = fragmentStack.get(fragmentStack.size() - 1);
            getSupportFragmentManager().beginTransaction().remove(top).show(previous).commitAllowingStateLoss();
            if (previous instanceof YPYFragment && !TextUtils.isEmpty(((YPYFragment<?>) previous).getScreenName())) {
                setTitleText(((YPYFragment<?>) previous).getScreenName());
            }
            return true;
        }
        return false;
    }

    /**
     * Asks the top detail fragment to use the back press.
     */
    public boolean handleBackInFragments() {
        Fragment top = getTopFragment();
        return top instanceof YPYFragment && ((YPYFragment<?>) top).handleBackPressed();
    }

    /**
     * Removes every detail fragment; false when there was none.
     */
    public boolean backToHome() {
        // One transaction removes every detail fragment, hidden ones included, leaving the main
        // content.
        if (fragmentStack.isEmpty()) {
            return false;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragmentStack) {
            transaction.remove(fragment);
        }
        transaction.commitAllowingStateLoss();
        fragmentStack.clear();
        return true;
    }

    /**
     * Shows a new detail fragment of the class over the top one (enterAnim 0 for none); a
     * fragment already shown under the tag is replaced.
     */
    public void goToFragment(String tag, int containerId, String className, int enterAnim, Bundle args) {
        addFragment(tag, containerId, className, getTopFragment(), enterAnim, args);
    }

    /**
     * Shows a new detail fragment of the class just over the one with afterTag, which is hidden.
     */
    public void goToFragmentAfter(String tag, int containerId, String className, String afterTag, Bundle args) {
        // An afterTag the manager doesn't know gives below null, so nothing is hidden and the new
        // fragment goes on top.
        addFragment(tag, containerId, className, getSupportFragmentManager().findFragmentByTag(afterTag), 0, args);
    }

    /**
     * The tag of the top detail fragment, null when none shows.
     */
    public String getCurrentFragmentTag() {
        Fragment top = getTopFragment();
        return top != null ? top.getTag() : null;
    }

    private Fragment getTopFragment() {
        return fragmentStack.isEmpty() ? null : fragmentStack.get(fragmentStack.size() - 1);
    }

    private void addFragment(String tag, int containerId, String className, Fragment below, int enterAnim, Bundle args) {
        // Shared by both goTo methods: hides below, replaces any fragment under the same tag, adds
        // the new one and puts it into fragmentStack just above below.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (enterAnim != 0) {
            transaction.setCustomAnimations(enterAnim, 0);
        }
        Fragment old = fm.findFragmentByTag(tag);
        if (old != null) {
            transaction.remove(old);
            fragmentStack.remove(old);
            // When the replaced fragment was the one to go above, the new top takes its place:
            // with [A, B] and B's tag, B is removed, A hidden, and the new B lands after A.
            if (old == below) {
                below = getTopFragment();
            }
        }
        if (below != null) {
            transaction.hide(below);
        }
        // Built through the manager's FragmentFactory from the class name; with the default
        // factory that needs a public no-argument constructor.
        Fragment fragment = fm.getFragmentFactory().instantiate(getClassLoader(), className);
        fragment.setArguments(args);
        transaction.add(containerId, fragment, tag);
        transaction.commitAllowingStateLoss();
        // A below that is not in the stack (null, or a fragment of the main content) puts the new
        // fragment at the end.
        int belowIndex = fragmentStack.indexOf(below);
        fragmentStack.add(belowIndex >= 0 ? belowIndex + 1 : fragmentStack.size(), fragment);
    }

    /**
     * Gives a view kept by a fragment back to its new parent by taking it out of the old one.
     */
    public void restoreView(View view) {
        // A view still attached elsewhere would make addView throw, so it is taken out of its old
        // parent first.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void showLoading() {
        showLoading(R.string.info_loading);
    }

    /**
     * A progress dialog with the message, until hideLoading.
     */
    public void showLoading(int messageRes) {
        // Nothing shows once the screen is finishing.
        if (isFinishing()) {
            return;
        }
        // One dialog is made on first use and reused; a call while it shows only swaps the
        // message. The user can't cancel it, only hideLoading closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(messageRes));
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideLoading() {
        // The dialog object is kept for the next showLoading.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(int messageRes) {
        showToast(getString(messageRes));
    }

    public void showToast(String message) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(int messageRes) {
        showMessage(getString(messageRes));
    }

    /**
     * A dialog with the message and an OK button.
     */
    public void showMessage(String message) {
        // No dialog once the screen is finishing; OK only closes it.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A dialog builder with the title and buttons (0 leaves a title or button out).
     */
    public MaterialDialog.Builder createDialogBuilder(int titleRes, int positiveRes, int negativeRes) {
        // The caller adds content and shows it; e.g. (title, ok, 0) gives a dialog with no
        // negative button.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        if (titleRes != 0) {
            builder.title(titleRes);
        }
        if (positiveRes != 0) {
            builder.positiveText(positiveRes);
        }
        if (negativeRes != 0) {
            builder.negativeText(negativeRes);
        }
        return builder;
    }

    /**
     * Makes the menu item's search view report to the listener: opened, text typed, query
     * submitted, closed.
     */
    public void setUpSearchView(Menu menu, int itemId, SearchListener listener) {
        // The listener is only wired when the item exists and its action view is a SearchView;
        // otherwise searchView keeps any earlier value.
        searchMenuItem = menu.findItem(itemId);
        if (searchMenuItem == null || !(searchMenuItem.getActionView() instanceof SearchView)) {
            return;
        }
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the query as handled, so SearchView starts no search of its
                // own.
                listener.onQuerySubmit(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                listener.onQueryChange(newText);
                return true;
            }
        });
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the item expand and collapse; false would block it.
                listener.onOpen();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                listener.onClose();
                return true;
            }
        });
    }

    /**
     * Closes the search view.
     */
    public void hideSearchView() {
        // A collapsible item is collapsed; a search view shown without one is iconified directly.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        } else if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
        }
    }

    /**
     * Uses the layout's toolbar (id my_toolbar) as the action bar.
     */
    public void setUpToolbar() {
        Toolbar layoutToolbar = findViewById(R.id.my_toolbar);
        if (layoutToolbar != null) {
            setUpToolbar(layoutToolbar);
        }
    }

    /**
     * Keeps the toolbar for setTitleText and setToolbarBackground before making it the action bar.
     */
    public void setUpToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
        // Loaded in the toolbar's own theme, so the arrow takes the toolbar's colours.
        backDrawable = AppCompatResources.getDrawable(toolbar.getContext(), R.drawable.abc_ic_ab_back_material);
    }

    /**
     * A colour, 0 for a transparent toolbar.
     */
    public void setToolbarBackground(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    /**
     * Shows the title in the toolbar's own title view (tv_toolbar_title) where it has one, which
     * stays when the action bar's title is turned off; else as the action bar's title.
     */
    public void setTitleText(String title) {
        TextView titleView = toolbar != null ? toolbar.findViewById(R.id.tv_toolbar_title) : null;
        if (titleView != null) {
            titleView.setText(title);
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setTitleResource(int titleRes) {
        setTitleText(getString(titleRes));
    }

    public void setUpActionBar(int navigationMode, boolean backEnabled) {
        setNavigationMode(navigationMode);
        setBackEnabled(backEnabled);
    }

    /**
     * Back to a plain action bar: title shown, no up arrow.
     */
    public void resetActionBar() {
        // Undoes what setBackEnabled(true) turned on, and brings the title back.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
    }

    /**
     * navigationMode is passed straight to the deprecated ActionBar call, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public void setNavigationMode(int navigationMode) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setNavigationMode(navigationMode);
        }
    }

    /**
     * Shows the up arrow, which goes back.
     */
    public void setBackEnabled(boolean backEnabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(backEnabled);
            actionBar.setHomeButtonEnabled(backEnabled);
            // Before setUpToolbar backDrawable is null and the action bar's own arrow stays.
            if (backEnabled && backDrawable != null) {
                actionBar.setHomeAsUpIndicator(backDrawable);
            }
        }
    }

    /**
     * Shows the chosen theme's background image, or none.
     */
    public void setUpBackground(ImageView imageView) {
        // The URL comes from preferences; an empty one clears any image shown before.
        String url = PreferenceHelper.getThemeBackground(this);
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(null);
        } else {
            GlideImageLoader.displayImage(this, imageView, url, 0);
        }
    }

    /**
     * A "#RRGGBB" or "#AARRGGBB" colour; 0 when empty or malformed.
     */
    public int getColorFromString(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        try {
            // parseColor throws IllegalArgumentException on text it can't read, mapped to 0;
            // "#FF0000" gives 0xFFFF0000. A real "#00000000" also gives 0, the same as a failure.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * A top-to-bottom gradient; a center colour of 0 leaves it out.
     */
    public GradientDrawable createGradientDrawable(int startColor, int centerColor, int endColor) {
        // Example: (red, 0, blue) gives a two-stop red-to-blue gradient, so a fully transparent
        // center can't be asked for.
        int[] colors = centerColor != 0 ? new int[]{startColor, centerColor, endColor} : new int[]{startColor, endColor};
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * Makes the banner's provider (createAdProvider) on first use and shows the banner in the
     * container; show false hides it.
     */
    public void showAdBanner(int containerId, boolean show) {
        // The same provider is shared with interstitialManager; while createAdProvider returns
        // null it is asked again on each call.
        if (adProvider == null) {
            adProvider = createAdProvider();
            interstitialManager = adProvider;
        }
        if (adProvider == null) {
            return;
        }
        if (show) {
            adProvider.showBanner(findViewById(containerId));
        } else {
            adProvider.hide();
        }
    }

    /**
     * Hook: the screen's ad provider, null for no ads.
     */
    public AdProvider createAdProvider() {
        return null;
    }

    /**
     * Tells the listener whether ads may show, that is whether an ad provider was made.
     */
    public void checkAdsState(OnAdsStateListener listener) {
        // Only reflects showAdBanner calls so far: before the first one this reports false.
        if (listener != null) {
            listener.onAdsState(adProvider != null);
        }
    }

    /**
     * Reports the network going (onNetworkLost) and coming back (onNetworkRestored) on the main
     * thread until the screen is destroyed.
     */
    public void startNetworkMonitor() {
        // Registers at most once; the current state is taken first so the first callback only
        // reports a real change.
        if (networkCallback != null) {
            return;
        }
        networkLost = !NetworkUtil.isOnline(this);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                // Callbacks come on a ConnectivityManager thread, so the check moves to the UI
                // thread; both callbacks recheck the whole state because one network can go while
                // another stays.
                runOnUiThread(() -> checkNetwork());
            }

            @Override
            public void onLost(@NonNull Network network) {
                runOnUiThread(() -> checkNetwork());
            }
        };
        NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).registerNetworkCallback(request, networkCallback);
    }

    private void checkNetwork() {
        if (isFinishing()) {
            return;
        }
        // Example: lost, then onAvailable with NetworkUtil.isOnline true calls onNetworkRestored
        // once; a second onAvailable finds no change and does nothing.
        boolean online = NetworkUtil.isOnline(this);
        if (!online && !networkLost) {
            networkLost = true;
            onNetworkLost();
        } else if (online && networkLost) {
            networkLost = false;
            onNetworkRestored();
        }
    }

    /**
     * Hook, called on the main thread once startNetworkMonitor has run.
     */
    public void onNetworkLost() {
    }

    public void onNetworkRestored() {
    }

    /**
     * Makes the button the cast button; it is hidden when Cast is not available.
     */
    public void setUpMediaRouteButton(MediaRouteButton button) {
        try {
            // getSharedInstance throws when Cast can't start here, and the catch hides the button.
            CastContext.getSharedInstance(this);
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), button);
        } catch (Exception e) {
            button.setVisibility(View.GONE);
        }
    }

    public float getScreenWidth() {
        // Pixels as a float, from the current display metrics.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public Drawable getDrawableById(int drawableRes) {
        return AppCompatResources.getDrawable(this, drawableRes);
    }

    /**
     * A vertical list, with the divider (or none) between rows.
     */
    public void setUpRecyclerViewAsListView(RecyclerView recyclerView, Drawable divider) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // A null divider leaves the list without lines, and any earlier decorations are removed.
        setDividers(recyclerView, divider, null);
    }

    /**
     * A grid of the given columns, with dividers between rows and between columns (either may be
     * null); the caller sets the span sizes.
     */
    public void setUpRecyclerViewAsGridView(RecyclerView recyclerView, int columns, Drawable rowDivider, Drawable columnDivider) {
        recyclerView.setLayoutManager(new GridLayoutManager(this, columns));
        setDividers(recyclerView, rowDivider, columnDivider);
    }

    /**
     * A grid of the given columns where header and footer rows (view types -1 and 1) span the
     * whole width.
     */
    public void setUpRecyclerViewAsGridWithSpan(RecyclerView recyclerView, int span, Drawable rowDivider, Drawable columnDivider) {
        GridLayoutManager layoutManager = new GridLayoutManager(this, span);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                int type = adapter != null ? adapter.getItemViewType(position) : 0;
                return type == -1 || type == 1 ? span : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        setDividers(recyclerView, rowDivider, columnDivider);
    }

    /**
     * Replaces the list's decorations.
     */
    private void setDividers(RecyclerView recyclerView, Drawable rowDivider, Drawable columnDivider) {
        // All decorations go first, those added elsewhere as well, so running a set-up again
        // doesn't stack dividers.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        if (rowDivider != null) {
            // VERTICAL draws the lines between rows, HORIZONTAL below those between columns.
            DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            decoration.setDrawable(rowDivider);
            recyclerView.addItemDecoration(decoration);
        }
        if (columnDivider != null) {
            DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
            decoration.setDrawable(columnDivider);
            recyclerView.addItemDecoration(decoration);
        }
    }
}
