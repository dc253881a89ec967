/*
 * View contract for VideoSwapPresenter built on views.BaseView, not the app.mvp.view.BaseView used
 * by several sibling contracts. It takes the clip list with a position, selection, per-clip times,
 * and seek requests carrying a time, a clip position and a long offset.
 */
package app.mvp.view2;

import views.BaseView;

import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.VideoSwapPresenter;

import java.util.List;

public interface ClipListView extends BaseView<VideoSwapPresenter>{
    void setSelectedIndex(int pendingPosition);

    void setSwapEnabled(boolean enabled);

    void seekTo(long playTime, int position, long offsetBeg);

    void showClipTime(int i, long duration);

    void setClips(List<VideoClip2> clips, int position);

    void showMessage(String message);

    void setCurrentClip(int position);

    void refreshList();

    void setExtra(int selectedIndex, Object index);

    void setTimeText(String text);

    void setLoading(boolean loading);
}
