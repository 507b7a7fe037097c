/*
 * Keeps one process-wide playback record: the playlist, the current radio, the song metadata and
 * three state flags. getInstance creates it lazily; the setters just overwrite fields, and release
 * resets everything to the empty state.
 */
package unnamed;

import com.galmenix.fm.model.RadioModel;

import java.util.ArrayList;

/**
 * The playback state shared by the screens and the stream service. The screens set the playlist
 * and pick the radio before they send a command; the service reports what its player does.
 */
public class PlaybackManager {
    private static PlaybackManager instance;
    private ArrayList<RadioModel> playlist;
    private RadioModel currentRadio;
    private PlaybackState.PlaybackInfo playbackInfo;
    private boolean prepared;
    private boolean preparing;
    private boolean playing;

    private PlaybackManager() {
    }

    /**
     * synchronized so two first callers cannot create two instances; the fields themselves are
     * read and written without locking.
     */
    public static synchronized PlaybackManager getInstance() {
        if (instance == null)
            instance = new PlaybackManager();
        return instance;
    }

    public ArrayList<RadioModel> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(ArrayList<RadioModel> playlist) {
        // Stored by reference, so later changes to the caller's list show here.
        this.playlist = playlist;
    }

    public RadioModel getCurrentRadio() {
        return currentRadio;
    }

    /**
     * Makes radio the current one. True when there is a radio to play.
     */
    public boolean selectRadio(RadioModel radio) {
        // A null radio also clears the current one, so the previous radio is lost and false is
        // returned.
        currentRadio = radio;
        return radio != null;
    }

    /**
     * Null until the stream names its first song.
     */
    public PlaybackState.PlaybackInfo getPlaybackInfo() {
        return playbackInfo;
    }

    public void setPlaybackInfo(PlaybackState.PlaybackInfo playbackInfo) {
        this.playbackInfo = playbackInfo;
    }

    /**
     * True while the service holds a player: loading, playing, paused or waiting for the network.
     */
    public boolean isPrepared() {
        return prepared;
    }

    /**
     * True while a radio loads, before it first plays.
     */
    public boolean isPreparing() {
        return preparing;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Replaces all three flags at once; a radio that is loading reports (true, true, false) under
     * the flag meanings above.
     */
    public void setState(boolean prepared, boolean preparing, boolean playing) {
        this.prepared = prepared;
        this.preparing = preparing;
        this.playing = playing;
    }

    /**
     * A sleep timer change goes to the service only while it holds a player; the command would
     * otherwise start it for nothing.
     */
    public boolean shouldUpdateSleepMode() {
        return prepared;
    }

    /**
     * Forgets the playlist, the radio, the song and the state.
     */
    public void release() {
        playlist = null;
        currentRadio = null;
        playbackInfo = null;
        // Routed through setState so the flags clear together, leaving shouldUpdateSleepMode
        // false.
        setState(false, false, false);
    }
}
