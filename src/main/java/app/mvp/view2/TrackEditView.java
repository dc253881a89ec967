/*
 * View contract for PipMaskPresenter that shows MaskItem thumbnails with one shared default
 * Drawable and a start int, and refreshes the tracks.
 */
package app.mvp.view2;

import android.graphics.drawable.Drawable;

import com.jalralin.mvp.presenter.MaskItemLoader.MaskItem;
import com.jalralin.mvp.presenter.PipMaskPresenter;

import java.util.List;

public interface TrackEditView extends MvpView<PipMaskPresenter> {
    void showTrackThumbnails(List<MaskItem> trackItems, Drawable normalDrawable, int start);

    void refreshTracks();
}
