/*
 * Base screen shown for a saved video file: it holds a thumbnail, a preview entry, a row of share
 * buttons and loading and failure areas, and routes taps to sharing, a save toast or a full-screen
 * detail fragment. onCreate runs after the parent has inflated the layout and built the presenter.
 * It looks up the views, reads the file path from the intent and builds the ActivityResultRequest,
 * which receives activity results and the thumbnail and is released in onStop. Subclasses supply
 * the share handler, tags and click dispatch and reuse handleClick, setThumbnail and the alpha
 * helpers. The file path and the flags survive recreation through the saved-state bundle.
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

import app.util.BundleBuilder;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.MediaScanUtils;
import app.util.TouchFeedbackListener;

import app.util3.ActivityResultRequest;
import app.util3.AppUtils;
import app.util3.BaseShareHelper;
import app.util3.EmptyAttachStateListener;
import app.util3.ToastHelper;
import app.util3.ViewUtils2;

import app.ui.util.FragmentChecks;

import app.settings.AppPreferences;

import com.jalralin.instashot.fragment.video.VideoDetailsFragment;
import com.airbnb.lottie.LottieDrawable;
import com.jalralin.instashot.widget.SafeLottieAnimationView;
import com.torsavia.slideshow.utils.share.SceneShareActivity;

import app.util3.EventTracker;

import share.ShareHelper;

import app.mvp.view.BaseView;

import resultpresenter.BaseResultPresenter;

import slideshow.videomaker.music.photoslideshow.R;

import sharehandler.ShareHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class ResultPageActivity<V, P extends BaseResultPresenter<V>>
        extends AbstractMvpActivity<V, P>
        implements View.OnClickListener {
    protected ImageButton backButton;
    /**
     * Created in onCreate from the file path; it receives activity results and the thumbnail, and
     * is released in onStop.
     */
    private BaseShareHelper shareCallback;
    /**
     * Path of the saved video, taken from the intent and, after recreation, from saved state; it
     * is used for sharing, the preview and the save toast.
     */
    protected String filePath;
    protected boolean hasPopupRate = false;
    protected View failUi;
    protected ImageButton homeButton;
    protected boolean isRunShowFullAd = false;
    protected View loadingUi;
    protected SafeLottieAnimationView loadingView;
    protected TouchFeedbackListener touchListener;
    protected View pageView;
    protected View previewLayout;
    protected ImageView previewView;
    protected ShareHandler shareHandler;
    protected TextView saveCompleteText;
    protected TextView saveProgressText;
    /**
     * Direct children of the share row; the list is empty when the row is absent from the layout.
     */
    protected ArrayList<View> shareViews;
    protected View shareHsLayout;
    private ShareHelper shareHelper;
    protected View shareWithOtherView;
    protected ImageView thumbnailView;
    /**
     * Starts true and changes only from a saved bundle, so it is false only when that bundle
     * carried false.
     */
    private boolean allowSavedAnimation = true;

    /**
     * Shrinks the share items when they don't fit: the usable width is the screen width minus a
     * margin, integer-divided by the item width, plus 0.5 slots.
     */
    private void adjustShareWidth(List<View> list) {
        int dimensionPixelSize = getResources()
                .getDimensionPixelSize(R.dimen.results_page_share_view_magrin);
        int availableWidth = getResources().getDisplayMetrics().widthPixels - dimensionPixelSize;
        int size = list.size();
        float slotCount = (availableWidth / getResources()
                        .getDimensionPixelSize(R.dimen.reuslts_page_share_with_item_width))
                + 0.5f;
        if (((float) size) < slotCount) {
            return;
        }
        // For example, 1080 - 40 = 1040 px with 200 px items gives 5 + 0.5 = 5.5 slots; five items
        // return early, while six items are each set to (int)(1040 / 5.5) = 189 px, so five and a
        // half span the width.
        int itemWidth = (int) (((float) availableWidth) / slotCount);
        for (View next : list) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) next.getLayoutParams();
            layoutParams.width = itemWidth;
            next.setLayoutParams(layoutParams);
        }
    }

    /**
     * A fresh start (no bundle) allows the animation; otherwise the saved flag decides, defaulting
     * to true when the key is absent.
     */
    private boolean shouldAllowSavedAnimation(Bundle bundle) {
        return bundle == null || bundle.getBoolean("mAllowSavedAnimation", true);
    }

    /**
     * Recursively dims or restores a view tree. Groups get the touch-feedback listener when
     * enabled and none when disabled, then recurse into their children. Text views keep their RGB
     * colour with alpha 255 or 51 (about 20%), and image views get alpha 255 or 51. Group views
     * themselves are never dimmed, only their text and image leaves.
     */
    private void setViewEnabledState(View view, boolean enabled) {
        if ((view instanceof ViewGroup)) {
            view.setOnTouchListener(enabled ? touchListener : null);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setViewEnabledState(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
        if (enabled) {
            if ((view instanceof TextView)) {
                TextView textView = (TextView) view;
                int currentTextColor = textView.getCurrentTextColor();
                textView.setTextColor(Color.argb(255, Color.red(currentTextColor), Color.green(currentTextColor), Color.blue(currentTextColor)));
            } else if ((view instanceof ImageView)) {
                ((ImageView) view).setAlpha(255);
            }
        } else if ((view instanceof TextView)) {
            TextView textView = (TextView) view;
            int currentTextColor = textView.getCurrentTextColor();
            textView.setTextColor(Color.argb(
                    51, Color.red(currentTextColor), Color.green(currentTextColor),
                    Color.blue(currentTextColor)));
        } else if ((view instanceof ImageView)) {
            ((ImageView) view).setAlpha(51);
        }
    }

    private void initShareViews() {
        // The list is created before the lookup, so it is never null even when the row is missing.
        this.shareViews = new ArrayList<>();
        LinearLayout linearLayout = findViewById(R.id.results_page_share_with_ll_layout);
        if (linearLayout == null) {
            return;
        }
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View childAt = linearLayout.getChildAt(i);
            childAt.setOnClickListener(this);
            this.shareViews.add(childAt);
        }
    }

    /**
     * The first argument is the target package, the second the display label and the third the
     * analytics event; the event is logged before filePath is shared as video/mp4.
     */
    private void shareToApp(String packageName, String label, String event) {
        EventTracker.logEvent("VideoResult", event);
        shareHelper.share(null, label, packageName, "video/mp4", this.filePath);
    }

    private void openPreview() {
        // The preview is bounded by the results layout's current size, or by -1 for both when that
        // view is missing.
        View findViewById = findViewById(R.id.results_page_layout);
        showVideoDetails(findViewById != null ? findViewById.getWidth() : -1,
                findViewById != null ? findViewById.getHeight() : -1);
    }

    private void showVideoDetails(int maxWidth, int maxHeight) {
        try {
            // Returns early when the detail fragment is already present, so repeated taps don't
            // stack copies; any failure while building or adding it is printed and ignored.
            if (FragmentChecks.hasFragment(this, VideoDetailsFragment.class)) {
                return;
            }
            Bundle build = BundleBuilder.create().putInt("Key.Preview.Max.Width", maxWidth)
                    .putInt("Key.Preview.Max.Height", maxHeight)
                    .putString("Key.Video.Preview.Path", this.filePath).build();
            Fragment fragment = Fragment.instantiate(this, VideoDetailsFragment.class.getName(), build);
            getSupportFragmentManager().beginTransaction().replace(R.id.full_screen_fragment_container, fragment,
                            VideoDetailsFragment.class.getName())
                    .addToBackStack(null).commitAllowingStateLoss();
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_result;
    }

    protected abstract ShareHandler createShareHandler();

    public abstract String getSourceTag();

    public abstract String getPageTag();

    /**
     * Defaults to true; subclasses that return false get restoreSetting on every pause.
     */
    protected boolean shouldKeepAlive() {
        return true;
    }

    public void startLoadingAnimation() {
        try {
            // Loops the loading animation and ties it to window attachment through the listener;
            // if any step throws, the view is hidden rather than left static.
            loadingView.setAnimation("save_loading_data.json");
            loadingView.setRepeatCount(LottieDrawable.INFINITE);
            loadingView.playAnimation();
            loadingView.addOnAttachStateChangeListener(new EmptyAttachStateListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    loadingView.playAnimation();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    loadingView.cancelAnimation();
                }
            });
        } catch (Throwable th2) {
            th2.printStackTrace();
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void handleClick(View view) {
        String event;
        String label;
        String packageName;
        // Any tapped view with a String tag is recorded as a recent share button before dispatch,
        // even when its id matches nothing below.
        if ((view.getTag() instanceof String)) {
            AppPreferences.addRecentShareBtn(this, (String) view.getTag());
        }
        // Each known share id sets a package, label and event name and falls through to
        // shareToApp; the preview, save and other-share ids are handled on their own, and unknown
        // ids return.
        int id = view.getId();
        if (id != R.id.results_page_preview_layout) {
            if (id != R.id.share_save) {
                if (id != R.id.share_with_facebook) {
                    if (id != R.id.share_with_instagram) {
                        if (id != R.id.share_with_kwai) {
                            if (id != R.id.share_with_messenger) {
                                if (id != R.id.share_with_other) {
                                    if (id != R.id.share_with_titok) {
                                        if (id != R.id.share_with_twitter) {
                                            if (id != R.id.share_with_whatsapp) {
                                                if (id != R.id.share_youtube) {
                                                    return;
                                                }
                                                packageName = "com.google.android.youtube";
                                                label = "YouTube";
                                                event = "Share_Youtube";
                                            } else {
                                                packageName = "com.whatsapp";
                                                label = "WhatsApp";
                                                event = "Share_Whatsapp";
                                            }
                                        } else {
                                            packageName = "com.twitter.android";
                                            label = "Twitter";
                                            event = "Share_Twitter";
                                        }
                                    } else {
                                        packageName = "com.zhiliaoapp.musically";
                                        label = "TikTok";
                                        event = "Share_TikTok";
                                    }
                                } else {
                                    // The generic share sheet gets only the type prefix video/ and
                                    // the file path, and opens in the full-screen container.
                                    EventTracker.logEvent("VideoResult", "Share_Other");
                                    SceneShareActivity.showShareFragment(R.id.full_screen_fragment_container, this, this.filePath, "video/");
                                    return;
                                }
                            } else {
                                packageName = "com.facebook.orca";
                                label = "Messenger";
                                event = "Share_Messenger";
                            }
                        } else {
                            packageName = "com.kwai.video";
                            label = "Kwai";
                            event = "Share_Kwai";
                        }
                    } else {
                        packageName = "com.instagram.android";
                        label = "Instagram";
                        event = "Share_Instagram";
                    }
                } else {
                    packageName = "com.facebook.katana";
                    label = "Facebook";
                    event = "Share_Facebook";
                }
                shareToApp(packageName, label, event);
                return;
            }
            EventTracker.logEvent("VideoResult", "Share_Save");
            // The save button only logs an event and shows a toast naming filePath.
            ToastHelper.showText(this, getString(R.string.save_success_hint, this.filePath));
        } else {
            EventTracker.logEvent("VideoResult", "View");
            openPreview();
        }
    }

    void shareFile(String path) {
        // A null path is ignored; without a share handler, the file goes to the media scanner
        // instead.
        if (path != null) {
            ShareHandler shareHandler2 = this.shareHandler;
            if (shareHandler2 != null) {
                shareHandler2.handleFile(this, path);
            } else {
                MediaScanUtils.scanFile(this, path);
            }
        }
    }

    protected void setThumbnail(Bitmap bitmap) {
        // Invalid bitmaps are ignored; a valid one is handed to shareCallback, so this must run
        // after onCreate has created it.
        if (!ImageUtils.isBitmapValid(bitmap)) {
            return;
        }
        shareCallback.setImage(bitmap);
        thumbnailView.setImageBitmap(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Only portrait bitmaps resize the view: the layout height is kept and the width is scaled
        // to the bitmap's aspect ratio, e.g. 720×1280 in a 400 px height gives 720 * 400 / 1280 =
        // 225 px. Landscape and square bitmaps keep the current size.
        if (height > width) {
            int viewHeight = thumbnailView.getLayoutParams().height;
            int scaledWidth = (width * viewHeight) / height;
            ViewGroup.LayoutParams layoutParams = thumbnailView.getLayoutParams();
            layoutParams.width = scaledWidth;
            layoutParams.height = viewHeight;
            thumbnailView.setLayoutParams(layoutParams);
        }
    }

    protected void onSaveStateChanged(boolean z10) {
    }

    /**
     * Only the opacity changes (255 or 51); the button stays clickable either way.
     */
    protected void setHomeButtonEnabled(boolean enabled) {
        ImageButton imageButton = homeButton;
        if (imageButton != null) {
            imageButton.setAlpha(
                    enabled ? 255 : 51);
        }
    }

    protected void setShareViewsAlpha(boolean enabled) {
        // Needs shareViews from onCreate; null entries are skipped.
        for (View next : shareViews) {
            if (next != null) {
                setViewEnabledState(next, enabled);
            }
        }
    }

    protected boolean needShowAd() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards results so the share request receives the outcome of activities it started.
        shareCallback.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The parent sets checked when inflation or binding failed; the views below may
        // then be missing, so setup stops here.
        if (checked) {
            return;
        }

        this.shareHandler = createShareHandler();
        this.backButton = findViewById(R.id.results_page_btn_back);
        this.homeButton = findViewById(R.id.results_page_btn_home);
        this.previewLayout = findViewById(R.id.results_page_preview_layout);
        this.thumbnailView = findViewById(R.id.results_page_thumbnail);
        this.previewView = findViewById(R.id.results_page_preview);
        this.saveCompleteText = findViewById(R.id.results_page_save_complete);
        this.shareWithOtherView = findViewById(R.id.text_share_with_other);
        this.shareHsLayout = findViewById(R.id.share_hs_layout);
        this.loadingView = findViewById(R.id.loadingView);
        this.saveProgressText = findViewById(R.id.tvSaveProgress);
        this.loadingUi = findViewById(R.id.loadingUi);
        this.failUi = findViewById(R.id.failUi);
        this.shareHelper = new ShareHelper(true, this);
        ViewUtils2.setVisible(this.pageView, false);
        this.allowSavedAnimation = shouldAllowSavedAnimation(bundle);
        this.touchListener = new TouchFeedbackListener();
        // Two share buttons are shown only when their target package is enabled on the device.
        ViewUtils2.setVisible(findViewById(R.id.share_with_titok),
                AppUtils.isPackageEnabled(this, "com.zhiliaoapp.musically"));
        ViewUtils2.setVisible(findViewById(R.id.share_with_kwai),
                AppUtils.isPackageEnabled(this, "com.kwai.video"));
        // The share list must be filled before its widths are adjusted.
        initShareViews();
        adjustShareWidth(this.shareViews);

        // filePath must be read before ActivityResultRequest is built, because the request is
        // given the current value.
        this.filePath = getIntent().getStringExtra("Key.Save.File.Path");

        this.shareCallback = new ActivityResultRequest(this, saveCallback, filePath, getSourceTag());

        // The home button starts dimmed; setHomeButtonEnabled(true) restores its full opacity.
        setHomeButtonEnabled(false);

        this.backButton.setOnClickListener(this);
        this.homeButton.setOnClickListener(this);
        this.previewLayout.setOnClickListener(this);
        // The preview entry starts hidden even though it already has a click listener.
        this.previewLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!shouldKeepAlive()) {
            presenter.restoreSettings();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These keys match onSaveInstanceState; the restored path replaces the one read from the
        // intent in onCreate.
        hasPopupRate = savedInstanceState.getBoolean("mHasPopupRate", false);
        isRunShowFullAd = savedInstanceState.getBoolean("mIsRunShowFullAd", false);
        filePath = savedInstanceState.getString("mMediaFilePath");
        // The default here is false, unlike in shouldAllowSavedAnimation, but onSaveInstanceState
        // always writes this key.
        allowSavedAnimation = savedInstanceState.getBoolean("mAllowSavedAnimation");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the process id under the page tag on every resume.
        Logger.error(getPageTag(), "onResume pid=" + android.os.Process.myPid());
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("mHasPopupRate", hasPopupRate);
        bundle.putBoolean("mIsRunShowFullAd", isRunShowFullAd);
        bundle.putString("mMediaFilePath", filePath);
        bundle.putBoolean("mAllowSavedAnimation", allowSavedAnimation);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseShareHelper shareCallback2 = this.shareCallback;
        // Null when onCreate stopped early after a layout failure.
        if (shareCallback2 != null) {
            shareCallback2.release();
        }
    }

    /**
     * Every callback is a no-op; field initialisers run during construction, so this is set before
     * onCreate passes it to ActivityResultRequest.
     */
    private final BaseShareHelper.ShareCallback saveCallback = new BaseShareHelper.ShareCallback() {
        @Override
        public void onFinishOrCancel(boolean finished) {
        }

        @Override
        public void onShareCancelled() {
        }

        @Override
        public void onShareAppClipClicked() {
        }

        @Override
        public void onSaveSuccess() {
        }

        @Override
        public void onSaveFailed() {
        }
    };
}
