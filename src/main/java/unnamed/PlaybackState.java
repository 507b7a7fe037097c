/*
 * A plain holder for the song metadata a stream reports, with public fields set directly and no
 * validation or copying.
 */
package unnamed;

/**
 * What the stream says it is playing.
 */
public class PlaybackState {

    /**
     * The current song, from the stream's metadata. The screens fall back to the radio's name,
     * tags and artwork for empty fields.
     */
    public static class PlaybackInfo {
        public String title;
        public String artist;
        /**
         * The song's cover art; null while none is known.
         */
        public String imageUrl;
    }
}
