/*
 * Adds the shared editing singletons (items, draft saving, undo history, media listeners) and a
 * subclass-built ProjectStore to the base presenter. The constructor reads the project from file
 * only for VideoEditPresenter2 instances whose store reports itself compatible. When the view goes
 * active or inactive, onResume and onPause call reloadMedia, which either hands a snapshot to the
 * draft saver or deletes the store's file, depending on autoLoad. Other methods change the colour
 * background item, validate clips and filters, wrap undo and redo, and pass selection to the item
 * manager.
 */
package app.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.draft.DraftSaver;
import app.draft.ProjectStore;
import app.editor.playback.HistoryManager;
import app.event.SizeChangedEvent;
import app.export.AppPrefs;
import app.graphic.edit.ItemResizer;
import app.graphic.edit.ItemSnapshotUtils;
import app.image.GlLog;
import app.material.CategoryManager;
import app.material.MaterialManager;
import app.prefs2.PrefsDefaults;
import app.util.AppLog;
import app.util.ThreadUtils;
import app.view.BaseView;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem3;
import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.ShapeGraphicItem;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.ClipItem;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.fragment.video.VideoPreviewFragment;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.mvp.presenter.VideoEditPresenter2;

import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;
import jp.co.cyberagent.android.gpuimage.entity.HslSettings;

import strings.StringDecoder;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class VideoPresenter<V extends BaseView> extends BasePresenter<V>
{
 /**
  * Read by reloadMedia: true saves a snapshot, false deletes the stored file instead.
  */
 public boolean autoLoad = true;
 protected final ItemManager itemManager;
 protected final ProjectStore controller;
 protected final MediaListenerManager clipManager;
 protected final HistoryManager historyManager;
 protected final DraftSaver loaderManager;
 protected final ItemResizer sizeWatcher;
 /**
  * Taken from AppPrefs.isGuideShown at construction and never updated, so it holds for this
  * presenter's whole life.
  */
 private final boolean skipRestore;
 private static final String logTag = StringDecoder.decode("", "");

 public VideoPresenter(V view)
 {
  super(view);
  String deviceId = AppPrefs.getDeviceId(context);
  loaderManager = DraftSaver.getInstance();
  itemManager = ItemManager.getInstance(context);
  // This runs during construction, so any instance fields the subclass declares are still at their
  // default values when createController executes.
  controller = createController(deviceId);
  clipManager = MediaListenerManager.getInstance(context);
  historyManager = HistoryManager.getInstance(context);
  // Because supportsPreview returns false, this load happens only for VideoEditPresenter2
  // instances whose store passes isCompatible; a result of 1 is only logged.
  if (isControllerReady() && controller.loadFromFile() == 1)
   AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
  // Size changes are forwarded to onSizeChanged, which posts them on the shared event bus as
  // SizeChangedEvent.
  sizeWatcher = ItemResizer.create(context, this::onSizeChanged);
  skipRestore = AppPrefs.isGuideShown(context);
 }

 private boolean isControllerReady()
 {
  if (supportsPreview() || isEditPresenter())
  {
   ProjectStore controller = this.controller;
   if (controller != null && controller.isCompatible(context))
    return true;
  }
  return false;
 }

 private boolean supportsPreview()
 {
  return false;
 }

 private boolean isEditPresenter()
 {
  return this instanceof VideoEditPresenter2;
 }

 private void onSizeChanged(int width2, int height2)
 {
  sessionManager.postEvent(new SizeChangedEvent(width2, height2));
 }

 /**
  * Has an effect only when the background item is a colour item; frame visibility and drawing then
  * both follow the flag.
  */
 public void setLoading(boolean loading)
 {
  ImageItem3 item = itemManager.getBackgroundItem();
  if (ItemTypes.isColor(item))
  {
   item.setFrameVisible(loading);
   item.setDrawEnabled(loading);
  }
 }

 @Override
 public void onResume()
 {
  super.onResume();
  // Reload is skipped only when the guide flag is set and the view is not a VideoEditActivity.
  if (!skipRestore || view instanceof VideoEditActivity)
  {
   // On resume the view must be active, and VideoEditPresenter2 subclasses are excluded; onPause
   // applies no such exclusion.
   if (controller != null && ((BaseView) view).isActive() && canLoad() && !(this instanceof VideoEditPresenter2))
   {
    reloadMedia();
    AppLog.error(logTag, StringDecoder.decode("", ""));
   }
  }
 }

 @Override
 public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState)
 {
  super.onCreate(intent, args, savedInstanceState);
  // Defaults are applied only on a fresh start, so state rebuilt from a saved bundle is not
  // overwritten.
  if (savedInstanceState == null)
   PrefsDefaults.applyDefaults(context);
 }

 @Override
 public void onPause()
 {
  super.onPause();
  if (!skipRestore || view instanceof VideoEditActivity)
  {
   // Mirrors onResume but requires the view to be inactive, and it applies to every subclass.
   if (controller != null && !((BaseView) view).isActive() && canLoad())
   {
    reloadMedia();
    AppLog.error(logTag, StringDecoder.decode("", ""));
   }
  }
 }

 /**
  * While VideoPreviewFragment is showing, only the second and third arguments are used, through
  * scaleRects, and clipX1 is ignored. Otherwise width, height and corner radius are all set before
  * updateRect, which must run after them.
  */
 protected void applyClipRange(int clipX1, int clipY2, int clipX2)
 {
  ImageItem3 item = itemManager.getBackgroundItem();
  if (ItemTypes.isColor(item))
  {
   if (((BaseView) view).isFragmentShowing(VideoPreviewFragment.class))
    item.scaleRects(clipY2, clipX2);
   else
   {
    item.setLayoutWidth(clipY2);
    item.setLayoutHeight(clipX2);
    item.setCornerRadius(clipX1);
    item.updateRect();
   }
  }
 }

 /**
  * Subclasses override this to block reloads on resume and pause; returning false turns both off.
  */
 protected boolean canLoad()
 {
  return true;
 }

 protected TimelineSnapshot createLoadParams()
 {
  TimelineSnapshot snapshot = new TimelineSnapshot();
  snapshot.cropInfo = ItemSnapshotUtils.captureSnapshot(context);
  return snapshot;
 }

 protected abstract ProjectStore createController(String deviceId);

 /**
  * The delay is 1000 ms / 100 = 10 ms, after which reloadMedia runs through ThreadUtils.
  */
 protected void scheduleRefresh()
 {
  ThreadUtils.postDelayed(new Runnable() {
   @Override
   public void run()
   {
    VideoPresenter.this.reloadMedia();
   }
  }, TimeUnit.SECONDS.toMillis(1L) / 100L);
 }

 /**
  * A null store makes this a no-op. With autoLoad on, save mode is set to 1 before the request, so
  * the save uses that mode; with it off, the store's file is deleted.
  */
 protected void reloadMedia()
 {
  GlLog.logMessage(StringDecoder.decode("", "") + autoLoad);
  ProjectStore controller = this.controller;
  if (controller != null)
  {
   if (autoLoad)
   {
    TimelineSnapshot snapshot = createLoadParams();
    loaderManager.setSaveMode(1);
    loaderManager.requestSave(this.controller, snapshot);
   }
   else
   {
    controller.deleteFile();
    AppLog.error(logTag, StringDecoder.decode("", ""));
   }
  }
 }

 protected void setItemVisible(boolean visible)
 {
  ImageItem3 item = itemManager.getBackgroundItem();
  // The frame is shown only when the item is already visible and the flag is true; an invisible
  // item always gets false.
  if (ItemTypes.isColor(item))
   item.setFrameVisible(!item.isVisibleItem() ? false : visible);
 }

 /**
  * A null or empty list passes. Otherwise each clip's text style id is resolved to a name and
  * passed as the second argument of validatePaths, and the first failure ends the loop with false.
  */
 protected boolean validateClips(List<ClipItem> clips)
 {
  if (clips != null && clips.size() > 0)
  {
   Iterator<ClipItem> iterator = clips.iterator();
   while (iterator.hasNext())
   {
    EffectClip clip = iterator.next();
    if (!validatePaths(null, CategoryManager.INSTANCE.getItemName(clip.getTextStyle().getId())))
     return false;
   }
  }
  return true;
 }

 protected boolean validateFilterParams(HslSettings filterParams)
 {
  return true;
 }

 protected boolean validateFilter(ImageAdjustment filter)
 {
  // The name found for the filter's mode goes in as the first path argument; the HSL check runs
  // only if that path check passes.
  return validatePaths(MaterialManager.INSTANCE.findNameById(filter.getMode()), null) && validateFilterParams(filter.getHsl());
 }

 protected boolean validatePaths(String bg, String fg)
 {
  if (TextUtils.isEmpty(bg))
  {
   if (TextUtils.isEmpty(fg))
    ;
  }
  return true;
 }

 public boolean canUndo()
 {
  return historyManager.canUndo();
 }

 public boolean canRedo()
 {
  return historyManager.canRedo();
 }

 /**
  * Undoes only when history allows it, and resets the selected index to -1 before the undo is
  * applied.
  */
 public void pausePlayback()
 {
  if (historyManager.canUndo())
  {
   itemManager.setSelectedIndex(-1);
   historyManager.undo(context);
  }
 }

 /**
  * The redo counterpart: same guard, and the same reset to -1 before redo.
  */
 public void resumePlayback()
 {
  if (historyManager.canRedo())
  {
   itemManager.setSelectedIndex(-1);
   historyManager.redo(context);
  }
 }

 public void setHistorySeekEnabled(boolean enabled)
 {
  historyManager.setSeekEnabled(enabled);
 }

 /**
  * A null item is only logged. An audio item is also passed to the main item group, cast to
  * ShapeGraphicItem, when that group is a video item.
  */
 protected void selectItem(GraphicItem item)
 {
  if (item == null)
  {
   AppLog.error(logTag, StringDecoder.decode("", ""));
  }
  else
  {
   itemManager.selectItem(item);
   ItemGroup mainItem = itemManager.getMainItem();
   if (ItemTypes.isAudio(item) && ItemTypes.isVideo(mainItem))
    mainItem.selectItem((ShapeGraphicItem) item);
  }
 }
}
