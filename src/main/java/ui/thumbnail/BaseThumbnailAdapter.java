/*
 * Supplies the shared state and helpers that the photo and video thumbnail delegates use when
 * binding cells for a list of MediaItem2. The constructor resolves a placeholder drawable and one
 * thumbnail size per context. Subclasses then combine thumbSize and the ThumbnailLoader with flags
 * that callers set (enabled, selectionEnabled) and with centerCrop, which picks the image scale
 * type. A duration missing from an item is read from its file on an RxJava io thread, then written
 * back to the item and to the view on the main thread.
 */
package ui.thumbnail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoEditor;

import androidx.transition.ChangeImageTransform;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;

import model.MediaBase;
import model.MediaItem2;
import model.VideoItem;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.gallery.ImageLoader;
import app.gallery.ThumbnailLoader;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public abstract class BaseThumbnailAdapter<T extends MediaItem2> extends AbsListItemAdapterDelegate<T, MediaItem2, XBaseViewHolder> {
    /**
     * Upper bound for a stored duration that callers accept: 8 hours is 28,800,000 ms.
     */
    static final long MAX_DURATION = TimeUnit.HOURS.toMillis(8);
    private final String logTag = StringDecoder.decode("", "");
    Drawable placeholder;
    Context context;
    /**
     * enabled starts true, while selectionEnabled starts false as the Java default; subclasses
     * read both in their binds.
     */
    boolean enabled = true;
    boolean selectionEnabled;
    int thumbSize;
    /**
     * May be null; subclasses check it before every call.
     */
    ThumbnailLoader<T> thumbnailLoader;
    boolean centerCrop;

    /**
     * context must be stored before initPlaceholder runs, because that method calls
     * context.getDrawable.
     */
    BaseThumbnailAdapter(Context context, boolean isCenterCrop, ThumbnailLoader<T> thumbnailLoader) {
        this.context = context;
        // Calls the overridable shouldUsePlaceholder while the superclass is still being
        // constructed, so an override runs before subclass fields are assigned and must not depend
        // on them.
        initPlaceholder();
        this.thumbSize = ImageLoader.computeThumbnailSize(context);

        this.thumbnailLoader = thumbnailLoader;
        centerCrop = isCenterCrop;
    }

    private void initPlaceholder() {
        if (shouldUsePlaceholder()) {
            placeholder = context.getDrawable(R.drawable.ht);
        } else {
            placeholder = new ColorDrawable(Color.BLACK);
        }
    }

    /**
     * Takes milliseconds and truncates them to whole seconds. It then picks one of three format
     * strings by size; e.g. 3,725,000 ms gives hours 1, minutes 62 % 60 = 2 and seconds 3725 % 60
     * = 5, and since the value is at least 3,600,000 the hour format gets (1, 2, 5).
     */
    String formatDuration(long duration) {
        int seconds = (int) (duration / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;

        minutes = minutes % 60;
        seconds = seconds % 60;

        // Any duration under 1000 ms truncates to all zeros and takes this early return.
        if (hours == 0 && minutes == 0 && seconds == 0) {
            return StringDecoder.decode("", "");
        }

        String secondsString = StringDecoder.decode("", "");
        if (duration < 60 * 1000) {
            return String.format(secondsString, seconds);
        }

        String minuteString = StringDecoder.decode("", "");
        if (duration < 60 * 60 * 1000) {
            return String.format(minuteString, minutes, seconds);
        }

        String hourString = StringDecoder.decode("", "");
        return String.format(hourString, hours, minutes, seconds);
    }

    // Reads the duration from the file in the background, stores it on the item and shows it if the view still belongs to it
    void loadDuration(Context context, final AppCompatTextView view, MediaItem2 mediaItem) {
        // The anonymous classes below need final copies of the parameters.
        final MediaItem2 item = mediaItem;
        final Context currentContext = context;
        io.reactivex.Observable.fromCallable(new Callable<MediaInfo>() {
            @Override
            public MediaInfo call() throws Exception {
                MediaInfo tempInfo = new MediaInfo();
                // getMediaInfo fills tempInfo, and only a return code of 1 counts as success; any
                // other code makes the callable return null.
                if (1 == VideoEditor.getMediaInfo(currentContext, item.getPath(), tempInfo)) {
                    return tempInfo;
                }
                return null;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<MediaInfo>() {
            @Override
            public void accept(MediaInfo mediaInfo) {
                // MediaInfo's duration is multiplied by 1000 into the millisecond unit that
                // setDuration and formatDuration use; e.g. 12.5 becomes 12500.
                if (view != null && mediaInfo != null && mediaInfo.getDuration() > 0) {
                    // Only VideoItem and MediaBase get the value stored; other MediaItem2 types
                    // can still show it in the view.
                    if (item instanceof VideoItem) {
                        ((VideoItem) item).setDuration((long) (mediaInfo.getDuration() * 1000));
                    } else if (item instanceof MediaBase) {
                        ((MediaBase) item).setDuration((long) (mediaInfo.getDuration() * 1000));
                    }
                    // The text changes only when the view's tag is a String equal to this item's
                    // path. A recycled view now showing another item keeps its text, while the
                    // item still keeps the stored duration.
                    if (view.getTag() != null && view.getTag() instanceof String && TextUtils.equals((String) view.getTag(), item.getPath()))
                        view.setText(formatDuration((long) (mediaInfo.getDuration() * 1000)));
                    Log.e(logTag, StringDecoder.decode("", ""));
                }
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Log.e(logTag, StringDecoder.decode("", ""), throwable);
            }
        }, new io.reactivex.functions.Action() {
            @Override
            public void run() {
                Log.e(logTag, StringDecoder.decode("", ""));
            }
        });

    }

    public boolean shouldUsePlaceholder() {
        return false;
    }

    /**
     * Returns true when the current scale type differs from the target one (CENTER_CROP when
     * centerCrop, otherwise FIT_CENTER), meaning a change and its animation are due.
     */
    protected boolean isScaleTypeAllowed(ImageView.ScaleType scaleType) {
        return (centerCrop && scaleType != ImageView.ScaleType.CENTER_CROP)
                || (!centerCrop && scaleType != ImageView.ScaleType.FIT_CENTER);
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    /**
     * Any hierarchy change made after this call, such as a new scale type, is animated by
     * ChangeImageTransform over 400 ms.
     */
    protected void runItemAnimation(XBaseViewHolder holder, TransitionListenerAdapter listener) {
        Transition transition = new ChangeImageTransform();
        // A null listener is allowed and simply adds no callback.
        if(listener!=null) transition.addListener(listener);
        transition.setDuration(400);
        // The cast needs the holder's root view to be a ViewGroup.
        TransitionManager.beginDelayedTransition((ViewGroup) holder.itemView, transition);
    }
}
