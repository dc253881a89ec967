package app.mvp.view2;

import android.animation.Animator;

import app.mvp.edit.EditView;

import com.jalralin.mvp.presenter.BaseVideoPresenter;

/**
 * Edit view contract with per-clip timing, labels and animated positioning.
 */
public interface PipPreviewView<P extends BaseVideoPresenter> extends EditView<P>, app.mvp.view.AnimationView<P> {

    void setClipTime(int clipIndex, long duration);

    int getSelectedIndex();

    void setSeekable(boolean seekable);

    void setPosition(long currentPosition);

    void refresh();

    void setVisible(boolean visible);

    void setClipStartTime(int position, long startTime);

    /**
     * The Us suffix marks a duration in microseconds.
     */
    void setDurationUs(long duration);

    void setLabel(int position, int text, String endTime);

    int getClipCount();

    void setText(int position, String startTime);

    void setPlaying(boolean playing);

    /**
     * Called when a single-clip edit ends and restores the whole timeline, so the screen drops
     * what it showed for the one clip.
     */
    void clearView();

    /**
     * The listener is told when the animation to the given position ends.
     */
    void animateTo(int position, long startTime, Animator.AnimatorListener listener);
}
