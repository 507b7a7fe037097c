package unnamed;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.amr.AmrExtractor;
import com.google.android.exoplayer2.extractor.flac.FlacExtractor;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.ogg.OggExtractor;
import com.google.android.exoplayer2.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer2.extractor.wav.WavExtractor;

/**
 * The extractors of the audio formats a recording can have (the stream's own format), tried in
 * this order, as DefaultExtractorsFactory does for every format.
 */
public class AudioExtractorsFactory implements ExtractorsFactory {

    @Override
    public Extractor[] createExtractors() {
        return new Extractor[]{
                new Mp3Extractor(),
                new AdtsExtractor(),
                new WavExtractor(),
                new OggExtractor(),
                new FlacExtractor(),
                new Mp4Extractor(),
                new AmrExtractor()
        };
    }
}
