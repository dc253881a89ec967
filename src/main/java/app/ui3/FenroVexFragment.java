/*
 * Shows one image full screen, zoomable through PhotoView, with a circular reveal from the screen
 * centre. The path, theme, clip and GIF flags, and cover size come from the fragment arguments.
 * The image size and texture limits are measured on an io thread into an ImageItem. On the main
 * thread the view is sized to a crop rectangle, and Glide loads the bitmap at a computed override
 * size. A tap, a load error or hasPermissions calls scheduleClose, which hides the fragment with
 * the matching reveal only once.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import io.reactivex.Observable;

import app.util.FragmentRevealUtils;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.ThreadUtils;

import app.util3.AppUtils;
import app.util3.FileUtils;
import app.util3.ToastHelper;

import app.settings.AppPreferences;

import app.rx.android.MainThreadSchedulers;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.jalralin.instashot.common.MeasureCropDelegate;
import com.jalralin.instashot.fragment.common.CommonFragment;
import com.github.chrisbanes.photoview.PhotoView;

import io.reactivex.disposables.Disposable;

import java.io.FileNotFoundException;

import io.reactivex.schedulers.Schedulers;

import app.geometry.Size2;

/**
 * 图片预览
 */
public class FenroVexFragment extends CommonFragment {

    private final String logTag = "FenroVexFragment";
    private PhotoView photoView;
    private ViewGroup rootView;
    private ProgressBar progressBar;
    /**
     * The reveal origin is half the screen width and half the max surface size; the same point is
     * used for both show and hide.
     */
    private int centerX;
    private int centerY;
    /**
     * Handle to the background load, disposed in onDestroyView.
     */
    private Disposable loadTask;
    private MeasureCropDelegate layoutAdjuster;


    private String getImagePath() {
        return getArguments() == null ? null : getArguments().getString("Key.Image.Preview.Path");
    }

    @StyleRes
    private int getThemeRes() {
        // Without arguments the dark style is used, but arguments lacking the theme key fall back
        // to the light style.
        return getArguments() == null ? slideshow.videomaker.music.photoslideshow.R.style.FenroVexDarkStyle
                : getArguments().getInt("Key.Image.Press.Theme", slideshow.videomaker.music.photoslideshow.R.style.FenroVexLightStyle);
    }

    private boolean isClipMaterial() {
        return getArguments() != null && getArguments().getBoolean("Key.Is.Clip.Material");
    }

    private boolean isGif() {
        return getArguments() != null && getArguments().getBoolean("Key.Is.Gif");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cloning the inflater in a themed context makes the inflated layout use the chosen style
        // without changing the activity theme.
        final LayoutInflater themeInflater = inflater.cloneInContext(
                new ContextThemeWrapper(getActivity(), getThemeRes()));
        return super.onCreateView(themeInflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoView = view.findViewById(slideshow.videomaker.music.photoslideshow.R.id.photoView);
        rootView = view.findViewById(slideshow.videomaker.music.photoslideshow.R.id.rootView);
        progressBar = view.findViewById(slideshow.videomaker.music.photoslideshow.R.id.progress_Bar);
        centerX = app.util3.AppUtils.getScreenWidth(context) / 2;
        centerY = app.util3.AppUtils.getMaxSurfaceSize(context) / 2;
        startLoading();
        bindClickListeners(view);
        // The feature flag is cleared once the preview is shown.
        AppPreferences.clearFlag(context, "New_Feature_59");
        FragmentRevealUtils.showWithReveal(view, centerX, centerY, 300L);
    }

    private void startLoading() {
        // A missing file fails at once, without starting a background task.
        if (!FileUtils.exists(getImagePath())) {
            showLoadError();
            return;
        }

        // Measuring the file happens on an io thread, while the result and any error are handled
        // on the main thread where views can be touched.
        loadTask = Observable.fromCallable(this::loadImageItem)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get())
                .subscribe(this::onImageLoaded, this::onLoadError);
    }

    private void onImageLoaded(ImageItem item) {
        // buildImageItem raises the stored limit to at least 1024, so this only matches when the
        // stored value was 1024 or lower. For example, a stored 0 becomes 1024 and switches
        // PhotoView to software rendering.
        if (item.maxTextureSize <= 1024) {
            photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The adjuster must exist before adjustImageSize reads its crop rect.
        setupLayoutAdjuster(item.size);
        adjustImageSize(item.size);
        RequestBuilder loader = Glide.with(photoView).asBitmap().load(item.path).set(
                Downsampler.FIX_BITMAP_SIZE_TO_REQUESTED_DIMENSIONS, Boolean.TRUE);
        loader = loader.transition(new BitmapTransitionOptions().crossFade());
        // The override size is the container size fitted to the image ratio, so Glide decodes no
        // larger than what the screen and texture limit allow.
        loader = (RequestBuilder) loader.override(item.overrideSize.getWidth(), item.overrideSize.getHeight());
        loader.into(new ProgressImageTarget(photoView, progressBar));
        Logger.debug(logTag, "loadImageImpl2 " + item);
    }

    private void showLoadError() {
        // The toast and close are delayed by 300 ms, which matches the reveal duration.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showToast(context, context.getResources().getString(slideshow.videomaker.music.photoslideshow.R.
                        string.open_image_failed_hint));
                scheduleClose();
            }
        }, 300L);
    }

    private void onLoadError(Throwable throwable) {
        // Every load failure, including the FileNotFoundException for an unreadable size, ends in
        // the same toast and close.
        showLoadError();
    }

    private void scheduleClose() {
        // The progress bar's tag works as a one-time flag. Repeated taps or an error during
        // closing do not start a second hide animation.
        if (progressBar.getTag() == null) {
            progressBar.setTag(true);
            FragmentRevealUtils.hideFragmentWithReveal(activity, FenroVexFragment.class, centerX, centerY, 300L);
        }
    }

    private void bindClickListeners(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleClose();
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleClose();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing the pending load stops its callback from touching views that no longer exist.
        if (loadTask != null && !loadTask.isDisposed()) {
            loadTask.dispose();
        }
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }

    @Override
    public boolean hasPermissions() {
        // This always starts closing the preview and reports true.
        scheduleClose();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return slideshow.videomaker.music.photoslideshow.R.layout.fragment_image_press_layout;
    }

    private void adjustImageSize(Size2 imageSize) {
        if (imageSize == null) {
            return;
        }
        // The width-to-height ratio picks the crop rect. For example, a 4000×3000 image gives
        // 1.333, and the rect's width and height become the PhotoView's layout size.
        float value = (float) imageSize.getWidth() / imageSize.getHeight();
        Rect rect = layoutAdjuster.getCropRect(value);
        photoView.getLayoutParams().width = rect.width();
        photoView.getLayoutParams().height = rect.height();
    }

    private void setupLayoutAdjuster(Size2 imageSize) {
        // A new delegate is made on each load. Its crop-change callback re-fits the same image
        // size whenever the root view's measured area changes.
        layoutAdjuster = new MeasureCropDelegate(context, true);
        layoutAdjuster.attach(rootView, new MeasureCropDelegate.CropChangeListener() {
            @Override
            public void onCropChanged(MeasureCropDelegate delegate, int rotation, int animDuration) {
                adjustImageSize(imageSize);
            }
        });
    }

    /**
     * Runs on the io thread through fromCallable, so any exception it throws reaches onLoadError.
     */
    private ImageItem loadImageItem() throws FileNotFoundException {
        return buildImageItem(context);
    }

    private ImageItem buildImageItem(Context context) throws FileNotFoundException {
        int screenWidth;
        int maxSurfaceSize;
        screenWidth = AppUtils.getScreenWidth(context);
        maxSurfaceSize = app.util3.AppUtils.getMaxSurfaceSize(context);
        ImageItem item = new ImageItem();
        item.path = getImagePath();
        item.isGifItem = isGif();
        item.isClipItem = isClipMaterial();
        item.maxTextureSize = AppPreferences.getMaxTextureSize(context);
        // Clamping to at least 1024 keeps the container from collapsing when no texture limit has
        // been stored.
        item.maxTextureSize = Math.max(item.maxTextureSize, 1024);
        // Clip materials take their size from the cover arguments instead of reading the file.
        item.size = item.isClipItem ? getCoverSize() :
                ImageUtils.getFileImageSize(context, item.path);
        // Each side is capped by the texture limit. For example, a limit of 4096, a screen width
        // of 1080 and a surface of 2340 give a 1080×2340 container.
        item.containerSize = new Size2(
                Math.min(item.maxTextureSize, screenWidth),
                Math.min(item.maxTextureSize, maxSurfaceSize)
        );
        if (item.size == null) {
            // The exception message is the item's toString, which carries the path and flags.
            throw new FileNotFoundException("" + item);
        }
        float aspectRatio = (float) item.size.getWidth() / item.size.getHeight();
        item.overrideSize = app.gl.ImageUtils.adjustIntSizeToRatio(item.containerSize, aspectRatio);
        return item;
    }

    private Size2 getCoverSize() {
        final int w = getCoverWidth();
        final int h = getCoverHeight();
        // A missing or non-positive cover dimension yields null, which buildImageItem turns into a
        // load failure.
        return w <= 0 || h <= 0 ? null : new Size2(w, h);
    }

    private int getCoverHeight() {
        return getArguments() == null ? 0 : getArguments().getInt("Key.Cover.Height");
    }

    private int getCoverWidth() {
        return getArguments() == null ? 0 : getArguments().getInt("Key.Cover.Width");
    }

    /**
     * Carries the measured values from the io thread to onImageLoaded. size and overrideSize are
     * non-null on any item that reaches the main thread.
     */
    private static class ImageItem {
        String path;
        boolean isGifItem;
        boolean isClipItem;
        int maxTextureSize;
        Size2 size;
        Size2 overrideSize;
        Size2 containerSize;

        @Override
        public String toString() {
            return "Item{" +
                    "mPath='" + path + '\'' +
                    ", mIsGif=" + isGifItem +
                    ", mIsClipMaterial=" + isClipItem +
                    ", mMaxTextureSize=" + maxTextureSize +
                    ", mSize=" + size +
                    ", mOverrideSize=" + overrideSize +
                    ", mContainerSize=" + containerSize +
                    '}';
        }
    }
}
