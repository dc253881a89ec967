/*
 * Binds the shared timeline and player through EditPresenter; DURATION_STEP works out to 100,000
 * microseconds.
 */
package app.presenter2;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import app.mvp.view.VideoEditActivityView;
import strings.StringDecoder;

public class PreviewPresenter extends EditPresenter<VideoEditActivityView, PlaybackView> {

    private final String TAG =  StringDecoder.decode("", "");

    private static final long DURATION_STEP = (long) (TimeUnit.SECONDS.toMicros(1) * 0.1f);

    public PreviewPresenter(Context context, VideoEditActivityView view, PlaybackView data) {
        super(context, view, data);
    }
}
