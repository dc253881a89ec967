/*
 * Base activity for a screen that shows a video's cover image, a play button and a row of tool
 * buttons, with every click routed to this activity. onCreate gets the scene handler from the
 * subclass hook, finds the views, builds and sizes the tool row, and creates a result helper that
 * then receives activity results and the cover bitmap, and is released in onStop. initToolButtons
 * and moveToFront share one separator-joined key list in preferences, so a tool that is used moves
 * to the front the next time the row is built. showCover, showHint, sourceId and the new-session
 * flag are written to the saved-state bundle and read back under the same keys.
 */
package com.jalralin.instashot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalralin.instashot.fragment.video.VideoDetailsFragment;
import com.jalralin.instashot.player.NativeLibLoader;
import com.airbnb.lottie.LottieDrawable;
import com.jalralin.instashot.widget.SafeLottieAnimationView;
import com.torsavia.slideshow.utils.share.SceneShareActivity;

import scene.SceneHandler;
import app.log.AppLogger;
import app.export.AppPrefs;
import app.ui3.CommonUtils;
import app.ui3.PrefsHelper;
import app.ui4.FragmentChecks;
import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.BundleBuilder;
import app.util.MediaScanHelper;
import app.util2.ActivityResultDelegate;
import app.util2.ActivityResultHelper;
import app.util2.AppToast;
import app.util2.AppUtils;
import app.util2.EmptyAttachListener;
import app.util2.ViewUtils;

import report.EventReporter;

import presenter.BasePresenter;
import mvp.MvpView;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses must supply the scene handler, source path and analytics name; they may override
 * isEditable, onVisibilityChanged, shouldKeepPlayer and onToolClick to change the default
 * behaviour.
 */
public abstract class VideoToolActivity<V extends MvpView, P extends BasePresenter<V>> extends AbstractMvpActivity<V, P> implements View.OnClickListener {
    protected ImageButton closeButton;
    protected ImageButton playButton;
    protected View exportButton;
    protected View editButton;
    protected ImageView coverImage;
    protected ImageView thumbImage;
    protected TextView hintText;
    protected boolean showCover = false;
    protected boolean showHint = false;
    protected SceneHandler sceneHandler;
    protected SafeLottieAnimationView loadingAnimation;

    protected TextView durationText;
    protected View previewView;

    protected View rootView;
    protected View statusView;
    protected View saveButton;
    protected View cancelView;
    protected View bottomBar;
    protected TextView titleText;
    protected ArrayList<View> toolButtons;
    protected String sourceId;

    /**
     * Built in onCreate from sourceId and getSourcePath(), so it is null until then; onStop checks
     * for null, but onActivityResult and setCoverBitmap call it directly.
     */
    private ActivityResultHelper playbackController;
    /**
     * True unless a saved-state bundle says otherwise; it is carried across recreation through
     * onSaveInstanceState.
     */
    private boolean isNewSession = true;

    /**
     * Maps each sortable button's preference key to its view; initToolButtons fills it and then
     * reads it back to re-add the buttons in stored order.
     */
    private HashMap<String, View> viewsByKey = new HashMap<>();

    private static final String defaultKey = StringDecoder.decode("", "");

    private EventReporter eventReporter;

    // Narrows the buttons when they don't fit, so that half a button shows at the edge
    private void fitButtonWidths(List<View> buttons) {
        // Worked example: a width of 1080 and padding of 40 give available 1040; an item width of
        // 200 gives 1040 / 200 = 5 by integer division, so visibleItems is 5.5.
        int padding = getResources().getDimensionPixelSize(R.dimen.r0);
        int available = getResources().getDisplayMetrics().widthPixels - padding;
        int count = buttons.size();
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.r3);
        float visibleItems = available / itemWidth + 0.5f;
        // Five or fewer buttons fit and keep their layout widths; with 8 buttons, each gets
        // (int)(1040 / 5.5) = 189 px, so five and a half buttons span the screen.
        if (count < visibleItems) return;

        int buttonWidth = (int) (available / visibleItems);
        for (View button : buttons) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.width = buttonWidth;
            button.setLayoutParams(params);
        }
    }

    /**
     * Passed to the result delegate in onCreate; it overrides no methods, so every callback keeps
     * the behaviour defined in ActivityResultHelper.Callback.
     */
    private final ActivityResultHelper.Callback playbackListener = new ActivityResultHelper.Callback() {
    };

    protected boolean isEditable() {
        return false;
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    protected void setPlayButtonAlpha(boolean enabled) {
        if (playButton != null) {
            // Full opacity 255 when enabled, otherwise 0x33, which is 51 of 255 or about 20%.
            playButton.setAlpha(enabled ? 255 : 0x33);
        }
    }

    protected void setToolsAlpha(boolean enabled) {
        // toolButtons is set only by initToolButtons, so this must not run before onCreate.
        for (View view : toolButtons) {
            if (view != null) setAlphaRecursive(view, enabled);
        }
    }

    private boolean readNewSessionFlag(Bundle savedInstanceState) {
        // No bundle means a fresh start and gives true; a bundle that lacks the key also gives
        // true.
        return (savedInstanceState == null) || savedInstanceState.getBoolean(StringDecoder.decode("", ""), true);
    }

    /**
     * Returns a mutable list so moveToFront can remove and insert keys; with nothing stored it
     * falls back to eight built-in keys, otherwise it splits the stored string on the separator.
     */
    private List<String> loadButtonOrder() {
        String raw = PrefsHelper.getStringPref(StringDecoder.decode("", ""), "");
        if (raw.isEmpty()) {
            return new ArrayList<>(Arrays.asList(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            ));
        }
        // String.split treats the separator as a regular expression and drops trailing empty
        // pieces.
        return new ArrayList<>(Arrays.asList(raw.split(StringDecoder.decode("", ""))));
    }

    /**
     * Example: with a stored order of A,B,C and key C, removal gives A,B and insertion gives
     * C,A,B, which is joined and saved. A key that was not present is simply added at the front.
     * The new order only shows the next time initToolButtons runs.
     */
    private void moveToFront(String key) {
        List<String> order = loadButtonOrder();
        order.remove(key);
        order.add(0, key);
        String joined = String.join(StringDecoder.decode("", ""), order);
        PrefsHelper.putStringPref(StringDecoder.decode("", ""), joined);
    }

    /**
     * Children are handled before the view itself, and a ViewGroup is neither a TextView nor an
     * ImageView, so only leaf views change.
     */
    private void setAlphaRecursive(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i) {
                setAlphaRecursive(group.getChildAt(i), enabled);
            }
        }

        if (enabled) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                int color = textView.getCurrentTextColor();
                // Replaces only the alpha of the current text colour and keeps its RGB; enabled
                // text gets 0x99 (153) and images get full 255.
                textView.setTextColor(Color.argb(0x99, Color.red(color), Color.green(color), Color.blue(color)));
            } else if (view instanceof ImageView) {
                ((ImageView) view).setAlpha(255);
            }
        } else {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                int color = textView.getCurrentTextColor();
                // Disabled text and images both drop to 0x33, matching the dimmed play button.
                textView.setTextColor(Color.argb(0x33, Color.red(color), Color.green(color), Color.blue(color)));
            } else if (view instanceof ImageView) {
                ((ImageView) view).setAlpha(0x33);
            }
        }
    }

    /**
     * The default keeps state on pause; a subclass that returns false gets clearPendingState on
     * every onPause.
     */
    protected boolean shouldKeepPlayer() {
        return true;
    }

    protected abstract SceneHandler createSceneHandler();

    public abstract String getSourcePath();

    @Override
    protected int getLayoutId() {
        return R.layout.aa;
    }

    public abstract String getAnalyticsName();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the helper after the framework has handled it.
        playbackController.onResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the inherited checked flag is set by super.onCreate, the rest of setup is skipped,
        // so views, listeners and playbackController stay unset.
        if (checked) {
            return;
        }

        // Created before anything else; it may be null, and openExternalLink falls back to a media
        // scan in that case.
        sceneHandler = createSceneHandler();
        closeButton = findViewById(R.id.a6u);
        playButton = findViewById(R.id.a6v);
        saveButton = findViewById(R.id.a6y);
        coverImage = findViewById(R.id.a71);
        thumbImage = findViewById(R.id.a6x);
        hintText = findViewById(R.id.a6z);
        editButton = findViewById(R.id.ado);
        previewView = findViewById(R.id.a_7);
        titleText = findViewById(R.id.ge);
        exportButton = findViewById(R.id.a6b);
        rootView = findViewById(R.id.r1);
        loadingAnimation = findViewById(R.id.yj);
        durationText = findViewById(R.id.ah2);
        cancelView = findViewById(R.id.yi);
        bottomBar = findViewById(R.id.p8);

        eventReporter = new EventReporter(true, this);

        ViewUtils.setVisibleOrGone(statusView, false);
        isNewSession = readNewSessionFlag(savedInstanceState);

        View txtInfo = findViewById(R.id.a_c);
        // The view is shown only when AppUtils.isAppEnabled reports true for the given key;
        // otherwise it is gone and takes no space.
        ViewUtils.setVisibleOrGone(txtInfo, AppUtils.isAppEnabled(this, StringDecoder.decode("", "")));

        // Must run before fitButtonWidths, which sizes the list this call builds.
        initToolButtons();

        // Sizes every child counted in toolButtons, including children that are not sortable, but
        // not the conditional tools that were left out.
        fitButtonWidths(toolButtons);

        // Read before the delegate is created, because the delegate receives it together with
        // getSourcePath().
        sourceId = getIntent().getStringExtra(StringDecoder.decode("", ""));
        playbackController = new ActivityResultDelegate(this, playbackListener, sourceId, getSourcePath());

        // The play button starts dimmed until a subclass calls setPlayButtonAlpha(true).
        setPlayButtonAlpha(false);

        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        findViewById(R.id.r3).setOnClickListener(this);
        // The save button gets a listener but starts hidden.
        saveButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!shouldKeepPlayer()) {
            clearPendingState();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys must match those in onSaveInstanceState; here the new-session flag has no
        // default, so a missing key gives false.
        showCover = savedInstanceState.getBoolean(StringDecoder.decode("", ""), false);
        showHint = savedInstanceState.getBoolean(StringDecoder.decode("", ""), false);
        sourceId = savedInstanceState.getString(StringDecoder.decode("", ""));
        isNewSession = savedInstanceState.getBoolean(StringDecoder.decode("", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = getAnalyticsName();
        // Logs under the analytics name as tag, with the current process id appended.
        AppLog.debug(title, StringDecoder.decode("", "") + android.os.Process.myPid());
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean(StringDecoder.decode("", ""), showCover);
        bundle.putBoolean(StringDecoder.decode("", ""), showHint);
        bundle.putString(StringDecoder.decode("", ""), sourceId);
        bundle.putBoolean(StringDecoder.decode("", ""), isNewSession);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers the case where onCreate returned early and never created the
        // helper.
        if (playbackController != null)
            playbackController.release();
    }

    /**
     * Loads the named Lottie asset and loops it forever; the attach listener restarts it when the
     * view is attached and cancels it when detached. Any failure while loading hides the view
     * instead of throwing.
     */
    public void startLoadingAnimation() {
        try {
            loadingAnimation.setAnimation(StringDecoder.decode("", ""));
            loadingAnimation.setRepeatCount(LottieDrawable.INFINITE);
            loadingAnimation.playAnimation();
            loadingAnimation.addOnAttachStateChangeListener(new EmptyAttachListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    loadingAnimation.playAnimation();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    loadingAnimation.cancelAnimation();
                }
            });
        } catch (Throwable err) {
            err.printStackTrace();
            loadingAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Sends eventValue to AppLogger and moves type to the front of the stored order if AppUtils
     * reports it enabled. It then reports typeForStat, type and sourceId through eventReporter.
     */
    private void logAndSendEvent(String type, String typeForStat, String eventValue) {
        AppLogger.sendEvent(StringDecoder.decode("", ""), eventValue);
        if (AppUtils.isAppEnabled(this, type)) {
            moveToFront(type);
        }
        eventReporter.report(null, typeForStat,
                type, StringDecoder.decode("", ""), sourceId);
    }

    private void openVideoDetails() {
        View container = findViewById(R.id.a6w);
        // Passes -1 for both sizes when the container view is not in the layout.
        showVideoDetails(container != null ? container.getWidth() : -1, container != null ? container.getHeight() : -1);
    }

    private void showVideoDetails(int width, int height) {
        try {
            // Without the native library the details screen is not opened; only an event is
            // logged.
            if (!NativeLibLoader.isLoaded()) {
                AppLogger.sendEvent(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                return;
            }
            // Returns early if a details fragment is already visible, so repeated taps don't stack
            // copies.
            if (FragmentChecks.hasVisibleFragment(this, VideoDetailsFragment.class)) {
                return;
            }
            Bundle args = BundleBuilder.create().putInt(StringDecoder.decode("", ""), width)
                    .putInt(StringDecoder.decode("", ""), height)
                    .putString(StringDecoder.decode("", ""), sourceId).build();
            Fragment fragment = Fragment.instantiate(this, VideoDetailsFragment.class.getName(), args);
            // Replaces the content of r9 and adds to the back stack so Back removes it;
            // commitAllowingStateLoss still commits after state has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.r9, fragment,
                    VideoDetailsFragment.class.getName()).addToBackStack(null).commitAllowingStateLoss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A String tag is recorded as a recent item before the id dispatch. Ids not listed below do
     * nothing more.
     */
    protected void onToolClick(View view) {
        if (view.getTag() instanceof String)
            AppPrefs.addRecentItem(this, (String) view.getTag());

        switch (view.getId()) {
            case R.id.a_8:
                AppLogger.sendEvent(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                // Shows a toast with sourceId formatted into the string resource.
                AppToast.showText(this, getString(R.string.rs, sourceId));
                break;
            case R.id.a__:
                logAndSendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                break;
            case R.id.a_9:
                logAndSendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                break;
            case R.id.a_e:
                logAndSendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                break;
            case R.id.a_f:
                logAndSendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                break;
            case R.id.a_g:
                logAndSendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                break;
            case R.id.a_b:
                AppLogger.sendEvent(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                // Opens the share fragment in the same r9 container that the details screen uses.
                SceneShareActivity.showShareFragment(R.id.r9, this,
                        sourceId, StringDecoder.decode("", ""));
                break;
            case R.id.r3:
                AppLogger.sendEvent(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""));
                openVideoDetails();
                break;
            case R.id.a_a:
                logAndSendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                break;
            case R.id.a_d:
                logAndSendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                break;
            case R.id.a_c:
                logAndSendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                break;
            default:

        }

    }

    /**
     * Does nothing for a null link; otherwise the scene handler opens it, or MediaScanHelper scans
     * it when there is no handler.
     */
    void openExternalLink(String videoLink) {
        if (videoLink != null) {
            if (sceneHandler != null) {
                sceneHandler.open(this, videoLink);
            } else {
                MediaScanHelper.scanFile(this, videoLink);
            }
        }
    }

    protected void setCoverBitmap(Bitmap bitmap) {
        // Invalid bitmaps are ignored, so neither the helper nor the cover view changes.
        if (!BitmapUtils.isValid(bitmap)) {
            return;
        }

        playbackController.setBitmap(bitmap);
        coverImage.setImageBitmap(bitmap);

        int iw = bitmap.getWidth();
        int ih = bitmap.getHeight();

        // Only portrait images resize the view: with a layout height of 300 and a 720x1280 bitmap,
        // the width becomes 720 * 300 / 1280 = 168. Multiplying before dividing keeps precision,
        // and the layout height must be a fixed pixel size.
        if (ih > iw) {
            int height = coverImage.getLayoutParams().height;
            int width = iw * height / ih;
            ViewGroup.LayoutParams vlp = coverImage.getLayoutParams();
            vlp.width = width;
            vlp.height = height;
            coverImage.setLayoutParams(vlp);
        }
    }

    /**
     * Sortable buttons are taken out of the container and re-added in stored order, after any
     * children that stay in place. toolButtons lists the children that count for sizing and
     * dimming.
     */
    protected void initToolButtons() {
        toolButtons = new ArrayList<>();
        LinearLayout buttonContainer = findViewById(R.id.a70);
        // With no container, toolButtons stays empty, so fitButtonWidths and setToolsAlpha do
        // nothing.
        if (buttonContainer == null) return;

        int count = buttonContainer.getChildCount();
        List<View> tempButtons = new ArrayList<>();

        // 分类原始控件
        for (int i = 0; i < count; i++) {
            View child = buttonContainer.getChildAt(i);
            // Every child, sortable or not, routes its clicks to this activity.
            child.setOnClickListener(this);
            switch (child.getId()) {
                case R.id.a_9:
                    viewsByKey.put(StringDecoder.decode("", ""), child);
                    tempButtons.add(child);
                    toolButtons.add(child);
                    break;
                case R.id.a__:
                    viewsByKey.put(StringDecoder.decode("", ""), child);
                    tempButtons.add(child);
                    toolButtons.add(child);
                    break;
                case R.id.a_a:
                    viewsByKey.put(StringDecoder.decode("", ""), child);
                    tempButtons.add(child);
                    toolButtons.add(child);
                    break;

                case R.id.a_e:
                    viewsByKey.put(StringDecoder.decode("", ""), child);
                    tempButtons.add(child);
                    toolButtons.add(child);
                    break;
                case R.id.a_f:
                    viewsByKey.put(StringDecoder.decode("", ""), child);
                    tempButtons.add(child);
                    toolButtons.add(child);
                    break;
                case R.id.a_g:
                    viewsByKey.put(StringDecoder.decode("", ""), child);
                    tempButtons.add(child);
                    toolButtons.add(child);
                    break;

                case R.id.a_c:
                    // These two buttons are always removed from the container, but they are keyed
                    // and counted only when their tool is enabled. If disabled, they are never
                    // re-added, so they disappear.
                    tempButtons.add(child);
                    if (app.ui3.CommonUtils.isAppEnabled(this, StringDecoder.decode("", ""))) {
                        viewsByKey.put(StringDecoder.decode("", ""), child);
                        toolButtons.add(child);
                    }
                    break;
                case R.id.a_d:
                    tempButtons.add(child);
                    if (app.ui3.CommonUtils.isAppEnabled(this, StringDecoder.decode("", ""))) {
                        viewsByKey.put(StringDecoder.decode("", ""), child);
                        toolButtons.add(child);
                    }
                    break;
                default:
                    // Children with other ids stay where they are and are counted for sizing and
                    // dimming.
                    toolButtons.add(child);
                    break;
            }
        }

        // 移除需要排序的控件以便重新插入
        for (View v : tempButtons) buttonContainer.removeView(v);

        List<String> orderList = loadButtonOrder();

        // 重新按 order 添加控件
        for (String key : orderList) {
            View btn = null;

            // These two keys are checked again, so a key that stays in the stored order is skipped
            // while its tool is disabled.
            if (StringDecoder.decode("", "").equals(key)) {
                if (!CommonUtils.isAppEnabled(this, StringDecoder.decode("", ""))) continue;
                btn = viewsByKey.get(StringDecoder.decode("", ""));
            } else if (StringDecoder.decode("", "").equals(key)) {
                if (!CommonUtils.isAppEnabled(this, StringDecoder.decode("", ""))) continue;
                btn = viewsByKey.get(StringDecoder.decode("", ""));
            } else {
                // Any other key is looked up directly among the views keyed in the loop above.
                btn = viewsByKey.get(key);
            }

            // Each view is appended, so the sortable buttons follow the remaining children in the
            // order of the key list.
            buttonContainer.addView(btn);
        }
    }
}
