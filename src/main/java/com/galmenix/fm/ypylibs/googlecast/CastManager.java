/*
 * Wraps the Google Cast framework for one activity. The constructor fetches the shared CastContext
 * and leaves it null when that fails, and every method checks it. The activity must call onResume
 * and onPause to attach and detach the state and session listeners, and onDestroy to release the
 * overlay and menu item. setUpMediaRouteMenuItem must run from the options menu before the
 * introductory overlay can show, because the overlay needs the route item as its anchor. Only
 * started, resumed and ended sessions are reported; the starting, failing and suspended callbacks
 * do nothing.
 */
package com.galmenix.fm.ypylibs.googlecast;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.galmenix.fm.ypylibs.activity.YPYFragmentActivity;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Google Cast for one activity: the cast menu button with its one-time introduction, the current
 * session, and the activity's onCastCaptured when a session starts or ends. Without a Cast
 * framework (no Play services) nothing is available and every call does nothing.
 */
public class CastManager {
    private final Activity activity;
    private final String introText;
    private final int colorRes;
    private CastContext castContext;
    private MenuItem routeMenuItem;
    private IntroductoryOverlay introOverlay;

    /**
     * Any state other than NO_DEVICES_AVAILABLE means a device can be seen, so the button is worth
     * introducing; showIntroOverlay itself checks that the button exists and is visible.
     */
    private final CastStateListener castStateListener = state -> {
        if (state != CastState.NO_DEVICES_AVAILABLE) {
            showIntroOverlay();
        }
    };

    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            notifyCaptured(true);
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            notifyCaptured(false);
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            // A resumed session counts as captured, so reconnecting to a running session is
            // reported the same way as a new one.
            notifyCaptured(true);
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    };

    /**
     * introText and colorRes style the overlay that introduces the cast button once.
     */
    public CastManager(Activity activity, String introText, int colorRes) {
        this.activity = activity;
        this.introText = introText;
        this.colorRes = colorRes;
        // getSharedInstance throws when the Cast framework cannot be loaded; the catch turns that
        // into the null context that disables every method.
        try {
            castContext = CastContext.getSharedInstance(activity);
        } catch (Exception e) {
            castContext = null;
        }
    }

    /**
     * True when a cast device can be seen.
     */
    public boolean isCastAvailable() {
        return castContext != null && castContext.getCastState() != CastState.NO_DEVICES_AVAILABLE;
    }

    public boolean isConnected() {
        CastSession session = getCastSession();
        return session != null && session.isConnected();
    }

    /**
     * The client of the connected session, or null.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        CastSession session = getCastSession();
        // Connection is checked as well because a current session may exist before it is
        // connected.
        return session != null && session.isConnected() ? session.getRemoteMediaClient() : null;
    }

    /**
     * Makes the menu item the cast button; it is hidden when Cast is not available.
     */
    public void setUpMediaRouteMenuItem(Menu menu, int itemId) {
        // Without Cast the item is hidden instead of turned into a button.
        if (castContext == null) {
            MenuItem item = menu.findItem(itemId);
            if (item != null) {
                item.setVisible(false);
            }
            return;
        }
        // The item is kept so showIntroOverlay can anchor to it; when a device is already visible
        // the overlay is tried now, because the state listener only reports later changes.
        routeMenuItem = CastButtonFactory.setUpMediaRouteButton(activity.getApplicationContext(), menu, itemId);
        if (isCastAvailable()) {
            showIntroOverlay();
        }
    }

    public void onResume() {
        if (castContext != null) {
            // Added here and removed in onPause, so state and session callbacks arrive only
            // between resume and pause.
            castContext.addCastStateListener(castStateListener);
            castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        }
    }

    public void onPause() {
        if (castContext != null) {
            castContext.removeCastStateListener(castStateListener);
            castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        }
    }

    public void onDestroy() {
        if (introOverlay != null) {
            // The overlay and menu item are released so they no longer hold views of the finishing
            // activity.
            introOverlay.remove();
            introOverlay = null;
        }
        routeMenuItem = null;
    }

    private CastSession getCastSession() {
        return castContext != null ? castContext.getSessionManager().getCurrentCastSession() : null;
    }

    private void notifyCaptured(boolean captured) {
        // Activities of any other type get no report.
        if (activity instanceof YPYFragmentActivity) {
            ((YPYFragmentActivity) activity).onCastCaptured(captured);
        }
    }

    /**
     * Shown once per install, over a visible cast button.
     */
    private void showIntroOverlay() {
        // Returns early for a second overlay, a menu not yet set up, or a hidden button.
        if (introOverlay != null || routeMenuItem == null || !routeMenuItem.isVisible()) {
            return;
        }
        // Building on the UI thread lets any caller use this; introOverlay and isFinishing are
        // checked again because the posted work may run after another overlay was built or the
        // activity began to finish.
        activity.runOnUiThread(() -> {
            if (introOverlay != null || activity.isFinishing()) {
                return;
            }
            introOverlay = new IntroductoryOverlay.Builder(activity, routeMenuItem)
                    .setTitleText(introText)
                    .setOverlayColor(colorRes)
                    .setSingleTime()
                    .build();
            introOverlay.show();
        });
    }
}
