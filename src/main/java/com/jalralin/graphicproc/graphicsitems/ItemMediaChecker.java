/*
 * Checks, off the main thread, whether the media behind the secondary items of ItemManager can
 * still be decoded, and reports back through a callback on the main thread. A single instance per
 * process holds the application context and the ItemManager. checkMediaAsync calls onStart right
 * away, then runs checkMediaAll on the io scheduler; subscribing triggers onProgress(true), a
 * finished check delivers onResult with its value followed by onComplete, and an error delivers
 * onResult(false) instead.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import androidx.core.util.Consumer;

import app.graphic.edit.BitmapDecoder;
import alrevia.ItemBitmapLoader;
import app.util.AppLog;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import scheduler.MainThreadSchedulers;
import strings.StringDecoder;

import java.util.List;

public class ItemMediaChecker {
  private static ItemMediaChecker sInstance;

  private final static String TAG = StringDecoder.decode("", "");
  
  /**
   * Static, so the size set through setClipSize is shared by every caller.
   */
  private final static Rect sClipRect = new Rect();
  
  private final Context appContext;
  
  private final ItemManager itemManager;

  private ItemMediaChecker(Context contxt) {
    this.appContext = contxt.getApplicationContext();
    this.itemManager = ItemManager.getInstance(contxt.getApplicationContext());
  }

  public static ItemMediaChecker getInstance(Context context) {
    // Created on first call from that context's application context; contexts passed later are
    // ignored.
    if (sInstance == null)
      sInstance = new ItemMediaChecker(context);
    return sInstance;
  }

  private Boolean checkMediaValid(Consumer<List<String>> deleteInvalidLottie) {
    return Boolean.valueOf(checkMediaAll(deleteInvalidLottie));
  }

  private static void notifyStart(ItemMediaChecker.MediaCheckCallback callback, Disposable disposable) {
    callback.onProgress(true);
  }

  private static void notifyResult(ItemMediaChecker.MediaCheckCallback callback, Boolean result) {
    callback.onResult(result.booleanValue());
    AppLog.error(TAG, StringDecoder.decode("", "") + result);
  }

  private static void notifyError(ItemMediaChecker.MediaCheckCallback callback, Throwable throwable) {
    callback.onResult(false);
    AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), throwable);
  }

  private static void notifyComplete(ItemMediaChecker.MediaCheckCallback callback) {
    callback.onComplete();
    AppLog.error(TAG, StringDecoder.decode("", ""));
  }

  // Returns false once an image item's source can no longer be decoded; later items are not probed.
  private boolean checkMediaAll(Consumer<List<String>> deleteInvalidLottie) {
    // Only StickerItem paths are probed; a null probe result makes the result false. An
    // ImageItem's path list goes to the consumer when one is given, and other item types are
    // skipped.
    boolean result = true;
    List<GraphicItem> itemList = this.itemManager.getSecondaryItems();
    for (GraphicItem item : itemList) {
      if (item instanceof StickerItem) {
        String str = ((StickerItem)item).getImagePath();
        result = (result && BitmapDecoder.probe(this.appContext, Uri.parse(str)) != null);
        continue;
      } 
      if (deleteInvalidLottie != null && item instanceof ImageItem)
        deleteInvalidLottie.accept(((ImageItem)item).getImagePaths());
    } 

    return result;
  }

  public static void setClipSize(int width, int height) {
    sClipRect.set(0, 0, width, height);
  }

  public void release() {
    // Cancels the pending tasks of the loader instance tied to the same application context.
    ItemBitmapLoader.getInstance(this.appContext).cancelPendingTasks();
  }

  public void checkMediaAsync(Consumer<List<String>> deleteInvalidLottie, ItemMediaChecker.MediaCheckCallback callback) {
    // A callback is required; without one the call throws before onStart or any background work.
    if (callback == null)
      throw new NullPointerException(StringDecoder.decode("", "")); 
    callback.onStart();

    // The check runs on the io scheduler while results are observed on the main thread, so
    // callback methods after onStart run there.
    Observable.fromCallable(() -> Boolean.valueOf(checkMediaValid(deleteInvalidLottie)))
      .subscribeOn(Schedulers.io())
      .observeOn(MainThreadSchedulers.mainThread())
      .doOnSubscribe((disposable) -> notifyStart(callback, disposable))
      .subscribe((result) -> notifyResult(callback, result), 
          (throwable) -> notifyError(callback, throwable), 
          () -> notifyComplete(callback));
  }

  public interface MediaCheckCallback {
    void onStart();

    void onComplete();

    void onProgress(boolean inProgress);

    void onResult(boolean result);
  }
}
