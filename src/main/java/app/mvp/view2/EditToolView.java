/*
 * Wide view contract that a VideoPipPresenter drives for item editing: it opens editors and menus
 * for a GraphicItem together with a Bundle of arguments, toggles toolbars, panels and loading
 * states, sets timeline size and keyframes, and saves or restores state through Bundles. Of the
 * methods declared here, only getTimelineStyle and isPanelShown return values to the presenter;
 * every other call pushes state into the view.
 */
package app.mvp.view2;

import app.effects.state.KeyframeData;

import java.util.Map;

import android.graphics.Bitmap;
import android.os.Bundle;

import timeline.TimelinePosition;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.mvp.presenter.VideoPipPresenter;

public interface EditToolView extends MvpView<VideoPipPresenter> {

    void showItemTrim(Bundle args, GraphicItem entity);

    void hideToolbar();

    void showItemDetail(Bundle args, GraphicItem entity);

    void refreshTool();

    /**
     * Four booleans in the order back, state, top and a general show flag; since all share one
     * type, swapped arguments still compile.
     */
    void setToolVisibility(boolean showBack, boolean showState, boolean showTop, boolean show);

    void showThumbnail(Bundle args, Bitmap bitmap);

    void showItemEditor(Bundle args, GraphicItem item);

    void clearSelection();

    TimelinePosition getTimelineStyle();

    void restoreState(Bundle args);

    void setToolCount(int count);

    void setTitle(String title);

    void setSelectedIndex(int index);

    void hideLoading();

    void resetTool();

    void setSaved(boolean save);

    void setLocked(boolean locked);

    void setEditingEnabled(boolean enabled);

    void saveState(Bundle args);

    void setToolIndex(int index);

    void setExpanded(boolean isCur);

    void saveSelection(Bundle args);

    void resetToolState();

    void setAnimating(boolean enabled);

    void setAlphaValue(float alpha);

    void setButtonsEnabled(boolean next, boolean enabled);

    void applyItemChange(Bundle args, boolean updated, GraphicItem item);

    void setBadge(boolean enabled, int badge);

    void showPreview(Bundle args, Bitmap bitmap);

    void showItemMenu(Bundle args, GraphicItem item);

    void showItemOptions(Bundle args, GraphicItem entity);

    void showLoading();

    void showEdit(Bundle args);

    void refreshView();

    boolean isPanelShown();

    void showPanel();

    void showToolbar();

    void showInvalidClip();

    void showResumeHint();

    void setDenoiseState(boolean enabled);

    /**
     * setLayerLevel and setOpacityState both take an in-range flag first; the opacity call's
     * second flag says whether a keyframe can be added.
     */
    void setLayerLevel(boolean inRange, int level);

    void setOpacityState(boolean inRange, boolean canAddKeyframe);

    void setCutEnabled(boolean enabled);

    void setEditVisible(boolean visible);

    void setTimelineHeight(int height);

    void setTimelineWidth(int width);

    void setBottomBarVisible(boolean visible);

    void setPlayIcon(int resId);

    void setKeyframes(Map<Long, KeyframeData> keyframes);

    void hideKeyframeControls();

    /**
     * Takes the fragment's class rather than an instance, so callers pass a type literal.
     */
    void removeFragment(Class<?> cls);

    void selectClip(Bundle args, GraphicItem item);

    void openAnimationEditor(Bundle args);

    void openStickerEditor(Bundle args);

    void openClipEffect(Bundle args, GraphicItem item);

    void openClipReplace(Bundle args, GraphicItem item);

    void openFilterEditor(Bundle args, GraphicItem item);

    void openReplaceSection(Bundle args, GraphicItem item);
}
