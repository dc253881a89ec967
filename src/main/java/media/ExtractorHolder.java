/*
 * Holds a package-visible MediaExtractor created along with each instance, exposed as Extractable.
 */
package media;

import android.annotation.TargetApi;
import android.media.MediaExtractor;

import extractor.Extractable;

@TargetApi(16)
public class ExtractorHolder implements Extractable {

    MediaExtractor extractor = new MediaExtractor();
}
