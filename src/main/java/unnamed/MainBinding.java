/*
 * Binds whichever main layout the app mode selects, looking up the views of both layouts so one
 * class serves both screens; ids absent from the chosen layout leave their fields null, so callers
 * must know the mode or null-check. The root, the included content and, in the multi-radio layout,
 * the player bar are bound as three nested levels, each searching only below its own view. inflate
 * reads the mode, inflates and runs the whole chain at once, so every field is final and set
 * before the binding is returned.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.galmenix.fm.R;
import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.ypylibs.view.YPYViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.warkiz.widget.IndicatorSeekBar;

import es.claucookie.miniequalizerlibrary.EqualizerView;

/**
 * View binding of both main screens: main.xml (multi-radio: drawer, tabs, player bar) and
 * main_single.xml (single radio). Each field is null in the layout that lacks its view.
 */
public final class MainBinding implements ViewBinding {
    /**
     * Top view of whichever layout inflate picked.
     */
    private final View root;
    // main.xml
    public final DrawerLayout drawerLayout;
    /**
     * Set in main.xml only, like drawerLayout above.
     */
    public final NavigationView navView;
    // main_single.xml
    public final Toolbar toolbar;
    /**
     * Set in main_single.xml only, like toolbar and backgroundContainer.
     */
    public final ImageView backgroundImage;
    public final View backgroundContainer;
    // both
    public final Content content;

    /**
     * Binding of the included content: content_main.xml or content_single.xml.
     */
    public static final class Content {
        // content_main.xml
        public final AppBarLayout appBar;
        public final TabLayout tabLayout;
        public final YPYViewPager viewPager;
        public final View layoutContainer;
        public final ImageView imgBg;
        /**
         * Null unless a player_bar view exists under the content.
         */
        public final PlayerBar playerBar;
        // content_single.xml
        public final View backgroundLayer;
        public final ImageView coverImage;
        public final TextView titleText;
        public final TextView tagsText;
        public final View statusIcon;
        public final EqualizerView progressRing;
        public final TextView bufferingText;
        public final ContentLoadingProgressBar loadingIndicator;
        public final TextView elapsedText;
        /**
         * The play button; its id is fb_play, which the screen's click handler compares.
         */
        public final ImageView btnPlay;
        public final View volumeDownIcon;
        public final IndicatorSeekBar volumeSeekBar;
        public final View volumeUpIcon;
        public final View facebookLink;
        public final View twitterLink;
        public final View websiteLink;
        public final View instagramLink;
        public final ImageView btnFacebook;
        public final ImageView btnTwitter;
        public final ImageView btnWebsite;
        public final ImageView btnInstagram;
        public final ImageView btnShare;

        /**
         * root is the included content view; lookups search only below it, so a view with one of
         * these ids elsewhere in the screen is never bound here.
         */
        private Content(View root) {
            appBar = root.findViewById(R.id.app_bar);
            tabLayout = root.findViewById(R.id.tab_layout);
            viewPager = root.findViewById(R.id.view_pager);
            layoutContainer = root.findViewById(R.id.layout_container);
            imgBg = root.findViewById(R.id.img_bg);
            View bar = root.findViewById(R.id.player_bar);
            // The bar's top view is cast to RelativeLayout, so player_bar.xml must keep that root
            // class or binding throws ClassCastException.
            playerBar = bar != null ? new PlayerBar((RelativeLayout) bar) : null;
            backgroundLayer = root.findViewById(R.id.background_layer);
            coverImage = root.findViewById(R.id.cover_image);
            titleText = root.findViewById(R.id.title_text);
            tagsText = root.findViewById(R.id.tags_text);
            statusIcon = root.findViewById(R.id.status_icon);
            progressRing = root.findViewById(R.id.progress_ring);
            bufferingText = root.findViewById(R.id.buffering_text);
            loadingIndicator = root.findViewById(R.id.loading_indicator);
            elapsedText = root.findViewById(R.id.elapsed_text);
            btnPlay = root.findViewById(R.id.fb_play);
            volumeDownIcon = root.findViewById(R.id.volume_down_icon);
            volumeSeekBar = root.findViewById(R.id.volume_seek_bar);
            volumeUpIcon = root.findViewById(R.id.volume_up_icon);
            facebookLink = root.findViewById(R.id.facebook_link);
            twitterLink = root.findViewById(R.id.twitter_link);
            websiteLink = root.findViewById(R.id.website_link);
            instagramLink = root.findViewById(R.id.instagram_link);
            btnFacebook = root.findViewById(R.id.btn_facebook);
            btnTwitter = root.findViewById(R.id.btn_twitter);
            btnWebsite = root.findViewById(R.id.btn_website);
            btnInstagram = root.findViewById(R.id.btn_instagram);
            btnShare = root.findViewById(R.id.btn_share);
        }
    }

    /**
     * Binding of player_bar.xml, the player bottom sheet of main.xml.
     */
    public static final class PlayerBar {
        private final RelativeLayout root;
        public final View layoutSmallPlayer;
        public final ImageView imgSmallSong;
        public final TextView tvRadioName;
        public final TextView tvRadioInfo;
        public final ImageView btnSmallPrev;
        public final ImageView btnSmallPlay;
        public final ImageView btnSmallNext;
        public final View progressLoading;
        public final View layoutDragDrop;

        /**
         * Lookups are scoped to the bar, so these ids only need to be unique inside
         * player_bar.xml.
         */
        private PlayerBar(RelativeLayout root) {
            this.root = root;
            layoutSmallPlayer = root.findViewById(R.id.layout_small_player);
            imgSmallSong = root.findViewById(R.id.img_small_song);
            tvRadioName = root.findViewById(R.id.tv_radio_name);
            tvRadioInfo = root.findViewById(R.id.tv_radio_info);
            btnSmallPrev = root.findViewById(R.id.btn_small_prev);
            btnSmallPlay = root.findViewById(R.id.btn_small_play);
            btnSmallNext = root.findViewById(R.id.btn_small_next);
            progressLoading = root.findViewById(R.id.progress_loading);
            layoutDragDrop = root.findViewById(R.id.layout_drag_drop);
        }

        /**
         * Typed as RelativeLayout, unlike the other bindings' View roots, so callers can use its
         * layout API directly.
         */
        public RelativeLayout getRoot() {
            return root;
        }
    }

    /**
     * The constructor runs for either layout; drawer and nav view are null in main_single.xml,
     * while toolbar and both background views are null in main.xml, as findViewById returns null
     * for missing ids.
     */
    private MainBinding(View root) {
        this.root = root;
        drawerLayout = root.findViewById(R.id.drawer_layout);
        navView = root.findViewById(R.id.nav_view);
        toolbar = root.findViewById(R.id.toolbar);
        backgroundImage = root.findViewById(R.id.background_image);
        backgroundContainer = root.findViewById(R.id.background_container);
        // Both layouts must contain a content view, since Content searches beneath whatever is
        // passed here.
        content = new Content(root.findViewById(R.id.content));
    }

    /**
     * Inflates main_single.xml when the bundled ui config says single-radio app (the launcher loads
     * it before either main screen starts), main.xml otherwise.
     */
    public static MainBinding inflate(LayoutInflater inflater) {
        // The application context is passed rather than the activity's, and the mode is read on
        // each call, so a changed mode applies at the next inflation.
        boolean single = DataManager.getInstance(inflater.getContext().getApplicationContext()).isSingleAppMode();
        // With a null parent the root's layout_* attributes are ignored and nothing is attached,
        // so the caller sets getRoot() as its content view.
        return new MainBinding(inflater.inflate(single ? R.layout.main_single : R.layout.main, null, false));
    }

    @Override
    public View getRoot() {
        // Same view on every call; it is the whole screen's root, not the included content view.
        return root;
    }
}
