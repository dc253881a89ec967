package clipview;

import android.net.Uri;

import java.util.List;

import app.mvp.view.BaseView;
import clip.ClipItem;
import clip.SlideshowEditPresenter;

/**
 * The media selection screen (VideoSelectionCenterFragment) as its presenter (SlideshowEditPresenter)
 * drives it: loading and progress states, the clip limit and cut-section steps, theme download
 * progress and the hand-over to the editor.
 */
public interface ClipView extends BaseView<SlideshowEditPresenter> {
    void openEditor();

    void onProgressUpdated(int type, int percent);

    void seekTo(int clipIndex, long timeUs);

    void showThemeLoadingProgress(int progress);

    void showThemeLoading(boolean isLoading);

    boolean isActive();

    void showLimitDialog(int totalSize, List<ClipItem> validItems, int limit);

    void onCancelExport();

    void showCutSection(Uri uri, long durationUs);

    void showSaveDialog();

    void onSaveAction(boolean shouldAddFirstClip);

    void onLayoutChanged(boolean showBanner, int orientation, int bannerSize);

    void showProgress(boolean show);

    void showLoading(boolean isLoading);

    void seekToClip(int clipIndex, long timeUs);
}
