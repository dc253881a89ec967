package media;

import android.annotation.TargetApi;
import android.media.MediaExtractor;

@TargetApi(16)
public class ExtractorHolder implements MediaSource {

    /**
     * The extractor is created together with the holder, so every instance owns one from
     * construction on.
     */
    MediaExtractor extractor = new MediaExtractor();
}
