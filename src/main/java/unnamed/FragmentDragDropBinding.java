/*
 * Holds typed references to every view of the full-player layout, looked up once by id right after
 * inflation so the player screen can use fields instead of repeated findViewById calls. Instances
 * come only from inflate, which inflates the layout and hands its root to the private constructor;
 * getRoot then gives that root back to the caller to show.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;

import com.galmenix.fm.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.like.LikeButton;
import com.warkiz.widget.IndicatorSeekBar;

import es.claucookie.miniequalizerlibrary.EqualizerView;

/**
 * View binding of fragment_drag_drop.xml, the full player (FragmentDragDrop).
 */
public final class FragmentDragDropBinding implements ViewBinding {
    /**
     * Top view of fragment_drag_drop.xml; every other field is a descendant found under it.
     */
    private final View root;
    public final ImageView btnClose;
    public final ImageView btnAlarm;
    public final ImageView btnSleep;
    public final ImageView btnEqualizer;
    /**
     * Route picker from the androidx MediaRouter library, which lets the user pick a media route.
     */
    public final MediaRouteButton mediaRouteButton;
    public final View layoutDragArea;
    public final ImageView imgArtwork;
    public final EqualizerView equalizerView;
    public final ImageView imgBackground;
    public final View backgroundOverlay;
    public final View layoutInfo;
    public final TextView tvStationName;
    public final TextView tvCountry;
    public final TextView tvMetaTitle;
    public final TextView tvMetaSubtitle;
    public final LikeButton btnFavorite;
    /**
     * A platform Chronometer, which counts up from the base it is given once start is called.
     */
    public final Chronometer chronometerRecord;
    public final TextView tvDuration;
    public final ImageView btnRecord;
    public final View layoutControls;
    public final ImageView btnPrev;
    public final FloatingActionButton fbPlay;
    public final ImageView btnNext;
    public final TextView tvBuffering;
    public final ContentLoadingProgressBar loadingIndicator;
    public final ImageView imgVolumeStart;
    /**
     * A third-party seek bar, so its listener and progress API come from that library rather than
     * from the platform SeekBar.
     */
    public final IndicatorSeekBar seekBarVolume;
    public final ImageView imgVolumeEnd;
    public final View layoutFacebook;
    public final View layoutTwitter;
    public final View layoutWebsite;
    public final View layoutInstagram;
    public final ImageView btnFacebook;
    public final ImageView btnTwitter;
    public final ImageView btnWebsite;
    public final ImageView btnInstagram;
    public final ImageView btnShare;

    /**
     * findViewById returns null for any id missing from the inflated layout, so such a field stays
     * null rather than failing here. The generic result is cast to each field's declared type on
     * assignment, so a field whose type differs from the XML view class throws ClassCastException
     * while binding.
     */
    private FragmentDragDropBinding(View root) {
        this.root = root;
        btnClose = root.findViewById(R.id.btn_close);
        btnAlarm = root.findViewById(R.id.btn_alarm);
        btnSleep = root.findViewById(R.id.btn_sleep);
        btnEqualizer = root.findViewById(R.id.btn_equalizer);
        mediaRouteButton = root.findViewById(R.id.media_route_button);
        layoutDragArea = root.findViewById(R.id.layout_drag_area);
        imgArtwork = root.findViewById(R.id.img_artwork);
        equalizerView = root.findViewById(R.id.equalizer_view);
        imgBackground = root.findViewById(R.id.img_background);
        backgroundOverlay = root.findViewById(R.id.background_overlay);
        layoutInfo = root.findViewById(R.id.layout_info);
        tvStationName = root.findViewById(R.id.tv_station_name);
        tvCountry = root.findViewById(R.id.tv_country);
        tvMetaTitle = root.findViewById(R.id.tv_meta_title);
        tvMetaSubtitle = root.findViewById(R.id.tv_meta_subtitle);
        btnFavorite = root.findViewById(R.id.btn_favorite);
        chronometerRecord = root.findViewById(R.id.chronometer_record);
        tvDuration = root.findViewById(R.id.tv_duration);
        btnRecord = root.findViewById(R.id.btn_record);
        layoutControls = root.findViewById(R.id.layout_controls);
        btnPrev = root.findViewById(R.id.btn_prev);
        fbPlay = root.findViewById(R.id.fb_play);
        btnNext = root.findViewById(R.id.btn_next);
        tvBuffering = root.findViewById(R.id.tv_buffering);
        loadingIndicator = root.findViewById(R.id.loading_indicator);
        imgVolumeStart = root.findViewById(R.id.img_volume_start);
        seekBarVolume = root.findViewById(R.id.seek_bar_volume);
        imgVolumeEnd = root.findViewById(R.id.img_volume_end);
        layoutFacebook = root.findViewById(R.id.layout_facebook);
        layoutTwitter = root.findViewById(R.id.layout_twitter);
        layoutWebsite = root.findViewById(R.id.layout_website);
        layoutInstagram = root.findViewById(R.id.layout_instagram);
        btnFacebook = root.findViewById(R.id.btn_facebook);
        btnTwitter = root.findViewById(R.id.btn_twitter);
        btnWebsite = root.findViewById(R.id.btn_website);
        btnInstagram = root.findViewById(R.id.btn_instagram);
        btnShare = root.findViewById(R.id.btn_share);
    }

    /**
     * Inflates with attachToRoot false: parent, when non-null, only supplies the root's
     * LayoutParams and the root is not added to it, so the caller places getRoot() itself. A null
     * parent means the root's layout_* attributes are dropped.
     */
    public static FragmentDragDropBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_drag_drop, parent, false);
        // Every view is bound before the binding is returned, so callers see fully populated
        // fields.
        return new FragmentDragDropBinding(root);
    }

    @Override
    public View getRoot() {
        // The same view on every call; the binding never inflates again.
        return root;
    }
}
