/*
 * Holds an Android MediaExtractor, which is created together with the holder, behind the
 * Extractable marker interface.
 */
package extractor;

import android.annotation.TargetApi;
import android.media.MediaExtractor;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaExtractorHolder implements Extractable {
    MediaExtractor extractor = new MediaExtractor();
}
