/*
 * Shows one image file full screen, with the path, theme and an optional explicit size taken from
 * the arguments. onViewCreated reveals the view in a circle from the screen center and starts
 * loading. startLoad checks that the file exists, computes LoadParams on an io thread, then on the
 * main thread fits the PhotoView to the container at the source aspect ratio and asks Glide for a
 * bitmap at the target size. Any failure shows a toast after 300 ms and closes. Taps on the root,
 * the photo or the close area all call close.
 */
package preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.jalralin.instashot.common.FrameRectProvider;
import com.jalralin.instashot.common.LayoutSizeTracker;
import com.jalralin.instashot.fragment.common.BaseFragment;
import com.github.chrisbanes.photoview.PhotoView;

import geometry.IntSize;

import app.util.AppLog;
import util.BitmapUtils;
import app.util.FragmentAnimUtils;
import app.util.ThreadUtils;
import notch.NotchPadding;
import notch.NotchSupport;
import app.export.AppPrefs;
import app.image.ImageUtils;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import app.util2.AppToast;
import app.util2.AppUtils;
import app.util2.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;

public class PhotoPreviewFragment extends BaseFragment {
    /**
     * Notch info from onNotchInfo, used to push the close area down.
     */
    private NotchSupport.NotchInfo presenterCallback;//刘海屏
    private final String logTag = StringDecoder.decode("", "");
    private View closeArea;
    private PhotoView photoView;
    private ViewGroup containerView;
    private ProgressBar progressBar;
    private LayoutSizeTracker scaleHelper;
    private Disposable loadDisposable;
    /**
     * Screen center, set in onViewCreated and used as the origin of both the reveal and the hide
     * animation.
     */
    private int centerX;
    private int centerY;

    /**
     * Computed on the io thread and handed to the main thread. sourceSize is the image size, taken
     * from the file or the arguments; requestedSize is the screen capped at maxSize; targetSize is
     * requestedSize fitted to the source aspect ratio.
     */
    private static class LoadParams {
        String path;
        boolean isVideo;
        boolean useExplicitSize;
        int maxSize;
        IntSize sourceSize;
        IntSize requestedSize;
        IntSize targetSize;

        @Override
        public String toString() {
            return StringDecoder.decode("", "") + path + "'"
                    + StringDecoder.decode("", "") + isVideo
                    + StringDecoder.decode("", "") + useExplicitSize
                    + StringDecoder.decode("", "") + maxSize
                    + StringDecoder.decode("", "") + sourceSize
                    + StringDecoder.decode("", "") + targetSize
                    + StringDecoder.decode("", "") + requestedSize + '}';
        }
    }

    @Override
    public void onNotchInfo(NotchSupport.NotchInfo info) {
        super.onNotchInfo(info);
        presenterCallback = info;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cx;
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with the argument theme so the layout takes that style.
        return super.onCreateView(inflater.cloneInContext(new ContextThemeWrapper(requireContext(), readThemeArg())), container, savedInstanceState);
    }

    private void bindClickListeners(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        photoView = view.findViewById(R.id.a33);
        containerView = view.findViewById(R.id.a7i);
        progressBar = view.findViewById(R.id.a4l);
        centerX = app.util3.AppUtils.getScreenWidth(mContext) / 2;
        // The vertical center comes from the maximum surface size, not from a view's measured
        // height.
        centerY = app.util3.AppUtils.getMaxSurfaceSize(mContext) / 2;

        startLoad();

        bindClickListeners(view);

        AppPrefs.disableFlag(mContext, StringDecoder.decode("", ""));

        FragmentAnimUtils.circularRevealView(view, centerX, centerY, 300);

        closeArea = view.findViewById(R.id.vh);
        closeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        // Uses whatever notch info onNotchInfo has stored by this point.
        NotchPadding.addTopMargin(closeArea, presenterCallback);

    }

    /**
     * Sizes the photo view to the rect the tracker gives for the source aspect ratio; for example,
     * 4000x3000 gives a ratio of about 1.333. A null size leaves the layout params unchanged.
     */
    private void applyPhotoSize(IntSize sourceSize) {
        if (sourceSize == null) {
            return;
        }

        Rect targetRect = scaleHelper.getScaledRect((float) sourceSize.getWidth() / sourceSize.getHeight());
        photoView.getLayoutParams().width = targetRect.width();
        photoView.getLayoutParams().height = targetRect.height();
    }

    /**
     * The tracker refits the photo whenever the container's size changes, always with the same
     * source size.
     */
    private void initScaleHelper(final IntSize sourceSize) {
        scaleHelper = new FrameRectProvider(mContext, true);
        scaleHelper.attach(containerView, new LayoutSizeTracker.SizeChangeListener() {
            @Override
            public void onSizeChanged(LayoutSizeTracker tracker, int currentWidth, int currentHeight) {
                applyPhotoSize(sourceSize);
            }
        });
    }

    /**
     * maxSize is the preference raised to at least 1024. The requested size is the screen width
     * and max surface size, each capped at maxSize: a 1080x2340 screen with maxSize 2048 gives
     * 1080x2048. That size is then fitted to the source ratio.
     */
    private LoadParams buildLoadParams(Context context) throws FileNotFoundException {
        int width = app.util3.AppUtils.getScreenWidth(context);
        int height = app.util3.AppUtils.getMaxSurfaceSize(context);
        LoadParams params = new LoadParams();
        params.path = readPathArg();
        params.isVideo = readIsVideoFlag();
        params.useExplicitSize = readIsResourceFlag();
        params.maxSize = Math.max(AppPrefs.getMaxBitrate(context), 1024);
        // An explicit flag uses the width and height from the arguments; otherwise the size is
        // read from the file.
        params.sourceSize = params.useExplicitSize ? readSourceSize() : BitmapUtils.getImageSize(mContext, params.path, 0);
        params.requestedSize = new IntSize(Math.min(params.maxSize, width), Math.min(params.maxSize, height));
        if (params.sourceSize == null) {
            // Thrown before the ratio division, so onLoadError receives it and a null size never
            // reaches the division.
            throw new FileNotFoundException("" + params);
        }
        float scale = (float) params.sourceSize.getWidth() / params.sourceSize.getHeight();
        params.targetSize = ImageUtils.scaleIntSizeToRatio(params.requestedSize, scale);
        return params;
    }

    private IntSize readSourceSize() {
        int width = readWidthArg();
        int height = readHeightArg();
        // Both values must be positive; otherwise null is returned and buildLoadParams fails.
        if (width > 0 && height > 0) {
            return new IntSize(width, height);
        }
        return null;
    }

    private int readHeightArg() {
        return getArguments() != null ? getArguments().getInt(StringDecoder.decode("", "")) : 0;
    }

    private int readWidthArg() {
        return getArguments() != null ? getArguments().getInt(StringDecoder.decode("", "")) : 0;
    }

    private String readPathArg() {
        return getArguments() != null ? getArguments().getString(StringDecoder.decode("", "")) : null;
    }

    private int readThemeArg() {
        // Falls back to style i2 when the key is absent, and to i1 when there are no arguments at
        // all.
        return getArguments() != null ? getArguments().getInt(StringDecoder.decode("", ""), R.style.i2) : R.style.i1;
    }

    private boolean readIsResourceFlag() {
        return getArguments() != null && getArguments().getBoolean(StringDecoder.decode("", ""));
    }

    private boolean readIsVideoFlag() {
        return getArguments() != null && getArguments().getBoolean(StringDecoder.decode("", ""));
    }

    private LoadParams loadParams() throws FileNotFoundException {
        return buildLoadParams(mContext);
    }

    private void onLoadError(Throwable throwable) {
        showLoadError();
    }

    private void startLoad() {
        // Checked on the calling thread; a missing file never starts the background load.
        if (!FileUtils.fileExists(readPathArg())) {
            showLoadError();
            return;
        }
        // loadParams runs on Schedulers.io, and the success or error handler runs on the main
        // thread.
        loadDisposable = Observable.fromCallable(() -> loadParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(param -> onLoadSuccess(param), throwable -> onLoadError(throwable));
    }

    private void onLoadSuccess(LoadParams param) {
        // Because maxSize is never below 1024, this branch runs only when maxSize is exactly 1024.
        if (param.maxSize <= 1024) {
            photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        initScaleHelper(param.sourceSize);
        // Applied immediately as well, so the photo is sized even before the tracker reports any
        // change.
        applyPhotoSize(param.sourceSize);

        RequestBuilder<Bitmap> builder = Glide.with(photoView).asBitmap()
                .load(param.path)
                .set(Downsampler.FIX_BITMAP_SIZE_TO_REQUESTED_DIMENSIONS, true)
                .transition(new BitmapTransitionOptions().crossFade())
                .override(param.targetSize.getWidth(), param.targetSize.getHeight());
        builder.into(new BitmapPhotoTarget(photoView, progressBar));
        AppLog.error(logTag, StringDecoder.decode("", "") + param);
    }

    private void showLoadError() {
        // Waits 300 ms, then shows the error toast and closes the preview.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppToast.showTextOnMain(mContext, mContext.getResources().getString(R.string.nu));
                close();
            }
        }, 300);
    }

    private void close() {
        // The progress bar's tag is the closing flag; nothing here clears it, so the hide
        // animation starts at most once.
        if (progressBar.getTag() == null) {
            // Mark as closing so that repeated clicks are ignored
            progressBar.setTag(true);
            FragmentAnimUtils.circularHideFragmentInActivity(mActivity,
                    PhotoPreviewFragment.class, centerX, centerY, 300);
        }
    }
}
