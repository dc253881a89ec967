/*
 * Base for the wall's list item delegates. It holds the context, square thumbnail size, thumbnail
 * loader and display flags that subclasses read when binding. It also gives them duration
 * formatting and the placeholder drawable. A background RxJava probe fills in a clip's duration:
 * it probes on the io scheduler and delivers on the main thread, writes the duration back into the
 * item, and updates the label only if the view's tag still equals the item's path. Finally, there
 * is an animated switch between centre-crop and fit-centre scaling.
 */
package app.wall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.wall.ThumbFetcherHelper;
import app.wall.ThumbnailRequester;

import io.reactivex.Observable;

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate;
import com.jalralin.appwall.AppCompatWallView;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.ClipPathFetcher;
import com.jalralin.instashot.videoengine.ClipState;
import com.jalralin.instashot.videoengine.VideoEditor;

import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.ChangeImageTransform;
import androidx.transition.TransitionManager;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import model.MediaBase;
import model.MediaItem2;
import model.VideoItem;

import slideshow.videomaker.music.photoslideshow.R;

public abstract class DiffBaseAdapterDelegate<T extends MediaItem2>
        extends AbsListItemAdapterDelegate<T, MediaItem2, XBaseViewHolder> {
    private final String TAG = "DiffBaseAdapterDelegate";
    /**
     * 8 hours in milliseconds (28,800,000); stored durations at or above this are probed again by
     * the video delegate.
     */
    static final long MAX_DURATION = TimeUnit.HOURS.toMillis(8L);
    Context context;
    int thumbnailSize;
    ThumbnailRequester<T> thumbnailLoader;
    boolean selectionMode;
    boolean centerCrop;
    /**
     * Together with selectionMode, this decides the gif badge in the image delegate.
     */
    boolean allowSelect = true;
    Drawable placeholderDrawable;

    DiffBaseAdapterDelegate(Context context, boolean centerCrop, ThumbnailRequester<T> thumbnailLoader) {
        this.context = context;

        // Called from the constructor after context is set. useBlankPlaceholder is overridable, so
        // a subclass override runs before that subclass's own fields are initialised.
        initPlaceholder();

        thumbnailSize = ThumbFetcherHelper.getThumbnailSize(this.context);
        this.thumbnailLoader = thumbnailLoader;
        this.centerCrop = centerCrop;
    }

    private void initPlaceholder() {
        if (useBlankPlaceholder()) {
            placeholderDrawable = context.getDrawable(R.drawable.bg_white_blank);
        } else {
            placeholderDrawable = new ColorDrawable(Color.BLACK);
        }
    }

    /**
     * True only for a selected item whose path is not a blank clip.
     */
    boolean isDurationMissing(MediaItem2 item) {
        return item.isSelected() && !ClipPathFetcher.isBlankClipPath(item.getPath());
    }

    /**
     * Takes milliseconds. Under a minute gives ":ss", under an hour "m:ss", otherwise "h:mm:ss",
     * and anything under 1000 ms gives ":00". Example: 75,500 gives "1:15", and 3,725,000 (3725 s)
     * gives "1:02:05".
     */
    String formatDuration(long duration) {
        int second = (int) (duration / 1000);
        int min = second / 60;
        int hour = min / 60;
        min %= 60;
        second %= 60;

        if (hour == 0 && min == 0 && second == 0) {
            return ":00";
        }

        if (duration < 60000L) {
            return String.format(":%02d", second);
        } else if (duration < 3600000L) {
            return String.format("%d:%02d", min, second);
        } else {
            return String.format("%d:%02d:%02d", hour, min, second);
        }
    }

    void loadDuration(final Context context, final AppCompatWallView view, final MediaItem2 item) {
        // When the probe does not return 1 the callable returns null, which RxJava 2 delivers to
        // the error consumer as a NullPointerException rather than to the success consumer.
        Observable.fromCallable(new Callable<ClipState>() {
            @Override
            public ClipState call() {
                ClipState clip = new ClipState();
                if (VideoEditor.probe(context, item.getPath(), clip) == 1) {
                    return clip;
                }
                return null;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<ClipState>() {
            @Override
            public void accept(ClipState clipState) {
                // The probed duration is scaled by 1000 because setDuration and formatDuration
                // take milliseconds.
                if (view != null && clipState != null && clipState.getDuration() > 0) {
                    if (item instanceof VideoItem) {
                        ((VideoItem) item).setDuration((long) (clipState.getDuration() * 1000));
                    } else if (item instanceof MediaBase) {
                        ((MediaBase) item).setDuration((long) (clipState.getDuration() * 1000));
                    }
                    // Views are recycled; the tag holds the path of the item last bound, so a late
                    // result for another item does not overwrite the label.
                    if (view.getTag() != null && view.getTag() instanceof String) {
                        if (TextUtils.equals((String) view.getTag(), item.getPath())) {
                            view.setText(formatDuration((long) (clipState.getDuration() * 1000)));
                        }
                    }
                    Log.e(TAG, "getDurationTask success:");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Log.e(TAG, "getDurationTask occur exception", throwable);
            }
        }, new Action() {
            @Override
            public void run() {
                Log.e(TAG, "getDurationTask finished");
            }
        });
    }

    public boolean useBlankPlaceholder() {
        return false;
    }

    /**
     * False only when the current scale type already matches the one centerCrop asks for.
     */
    protected boolean needsScaleTypeChange(ImageView.ScaleType scaleType) {
        if (centerCrop && scaleType == ImageView.ScaleType.CENTER_CROP
                || !centerCrop && scaleType == ImageView.ScaleType.FIT_CENTER) {
            return false;
        }
        return true;
    }

    public void setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
    }

    public void setAllowSelect(boolean allowSelect) {
        this.allowSelect = allowSelect;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    protected void playThumbnailTransition(XBaseViewHolder holder, TransitionListenerAdapter listener) {
        Transition transition = new ChangeImageTransform();
        if (listener != null) {
            transition.addListener(listener);
        }
        transition.setDuration(400L);
        // Must run before the scale type is changed, so that the transition captures the old image
        // matrix and animates to the new one over 400 ms.
        TransitionManager.beginDelayedTransition((ViewGroup) holder.itemView, transition);
    }
}
