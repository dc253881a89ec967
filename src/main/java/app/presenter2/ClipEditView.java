/*
 * Data-side view that supplies the clip being edited and redraws after it changes.
 */
package app.presenter2;

import com.jalralin.instashot.common.VideoClipItem;

public interface ClipEditView extends EditView {
    VideoClipItem getCurrentClip();
    void refreshView();
}
