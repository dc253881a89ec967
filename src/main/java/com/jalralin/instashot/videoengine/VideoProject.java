/*
 * Describes a whole edit project for Gson, under the short PI_ keys. It holds the main,
 * picture-in-picture and audio clip lists, canvas and output settings, and graphic items. toJson
 * and fromJson share createGson, which registers an InstanceCreator so that PipItem, whose
 * constructor takes a Context, can be built during loading. getAllItems merges three item lists
 * into one sorted list and mutates the items on the way. The unannotated fields after the canvas
 * helpers carry save settings, and the static file helpers delete or measure files named by the
 * path fields.
 */
package com.jalralin.instashot.videoengine;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem3;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.MosaicItem;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.google.gson.Gson;
import com.google.gson.InstanceCreator;

import app.gson.GsonConfigFactory;
import app.graphic.edit.ItemSnapshotUtils;
import app.util.AppLog;
import app.util.FileUtils2;
import strings.StringDecoder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;

public class VideoProject {

  @com.google.gson.annotations.SerializedName("PI_0")
  public List<VideoClip2> clips;

  @com.google.gson.annotations.SerializedName("PI_1000")
  public boolean pipMode;

  @com.google.gson.annotations.SerializedName("PI_1001")
  public PipEffectData pipEffectData;

  @com.google.gson.annotations.SerializedName("PI_1002")
  public List<VideoClip2> pipClips;

  @com.google.gson.annotations.SerializedName("PI_2")
  public List<VideoClip> audioClips;

  @com.google.gson.annotations.SerializedName("PI_3")
  public String sourcePath;

  @com.google.gson.annotations.SerializedName("PI_4")
  public int canvasWidth;

  @com.google.gson.annotations.SerializedName("PI_5")
  public int canvasHeight;

  @com.google.gson.annotations.SerializedName("PI_7")
  public String thumbnailPath;

  @com.google.gson.annotations.SerializedName("PI_8")
  public boolean enableAudio = true;

  @com.google.gson.annotations.SerializedName("PI_9")
  public boolean finished = false;

  @com.google.gson.annotations.SerializedName("PI_10")
  public boolean useHardwareDecoder = false;

  @com.google.gson.annotations.SerializedName("PI_11")
  public long totalDuration;

  @com.google.gson.annotations.SerializedName("PI_12")
  public int outputWidth;

  @com.google.gson.annotations.SerializedName("PI_13")
  public int outputHeight;

  @com.google.gson.annotations.SerializedName("PI_14")
  public String backgroundImagePath;

  @com.google.gson.annotations.SerializedName("PI_15")
  public String audioPath;

  @com.google.gson.annotations.SerializedName("PI_16")
  public float volume;

  @com.google.gson.annotations.SerializedName("PI_17")
  public int fps;

  @com.google.gson.annotations.SerializedName("PI_18")
  public int bitrate;

  @com.google.gson.annotations.SerializedName("PI_19")
  public int rotation;

  @com.google.gson.annotations.SerializedName("PI_20")
  public int quality;

  @com.google.gson.annotations.SerializedName("PI_21")
  public boolean muted;

  @com.google.gson.annotations.SerializedName("PI_22")
  public List<EffectClip> effects;

  @com.google.gson.annotations.SerializedName("PI_23")
  public boolean hasWatermark;

  @com.google.gson.annotations.SerializedName("PI_24")
  public List<PipItem> filters;

  @com.google.gson.annotations.SerializedName("PI_26")
  public List<ImageItem4> textItems;

  @com.google.gson.annotations.SerializedName("PI_27")
  public List<TextItem> stickerItems;

  @com.google.gson.annotations.SerializedName("PI_28")
  public List<StickerItem> imageItems;

  @com.google.gson.annotations.SerializedName("PI_29")
  public List<ImageItem> overlayItems;

  @com.google.gson.annotations.SerializedName("PI_30")
  public ImageItem3 backgroundItem;

  @com.google.gson.annotations.SerializedName("PI_31")
  public String projectName;

  @com.google.gson.annotations.SerializedName("PI_32")
  public boolean showBorder;

  @com.google.gson.annotations.SerializedName("PI_33")
  public boolean lockAspect;

  @com.google.gson.annotations.SerializedName("PI_34")
  public String textMarker = StringDecoder.decode("", "");

  @com.google.gson.annotations.SerializedName("PI_35")
  public int canvasMode;

  /**
   * The three indices default to -1 and keep it until something assigns them.
   */
  @com.google.gson.annotations.SerializedName("PI_36")
  public int pipIndex = -1;

  @com.google.gson.annotations.SerializedName("PI_37")
  public int mainIndex = -1;

  @com.google.gson.annotations.SerializedName("PI_38")
  public int selectedIndex = -1;

  @com.google.gson.annotations.SerializedName("PI_39")
  public double playbackRatio = -1.0;

  /**
   * Builds a fresh Gson through createGson, the same configuration fromJson uses, so the PI_ and
   * MCI_ keys read back the same way.
   */
  public static String toJson(Context ctx, VideoProject project) {
    Gson gson = createGson(ctx);
    return gson.toJson(project);
  }

  /**
   * Accepts null and then does nothing.
   */
  public static void deleteProjectFiles(VideoProject videoProject) {
    if (videoProject != null) {
      videoProject.deleteFiles();
    }
  }

  /**
   * Deletes the background image and two paths formed by appending StringDecoder results to
   * audioPath.
   */
  public void deleteFiles() {
    FileUtils2.deleteFilePath(backgroundImagePath);
    FileUtils2.deleteFilePath(audioPath + StringDecoder.decode("", ""));
    FileUtils2.deleteFilePath(audioPath + StringDecoder.decode("", ""));
  }

  /**
   * Returns null both for null input and when parsing throws, after printing the stack trace, so
   * callers must handle a null project.
   */
  public static VideoProject fromJson(Context ctx, String json) {
    if (json == null) {
      return null;
    }
    try {
      Gson gson = createGson(ctx);
      return gson.fromJson(json, VideoProject.class);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Each call builds a new Gson on the app's base configuration. When Gson meets a PipItem it
   * creates the object with the captured Context and then fills in the fields.
   */
  public static Gson createGson(Context ctx) {
    return new GsonConfigFactory().createGson(ctx)
        .registerTypeAdapter(PipItem.class, new InstanceCreator<PipItem>() {
          @Override
          public PipItem createInstance(Type type) {
            return new PipItem(ctx);
          }
        })
        .create();
  }

  /**
   * Serializes each item to JSON and passes it to AppLog.error. A Throwable from one item is
   * printed, and the loop goes on to the next.
   */
  private static void saveStickerItems(Context ctx, List<TextItem> items) {
    if (items == null || items.isEmpty()) {
      return;
    }
    Gson gson = createGson(ctx);
    for (TextItem item : items) {
      try {
        AppLog.error(StringDecoder.decode("", ""), gson.toJson(item));
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Merges stickerItems, imageItems and overlayItems; textItems and backgroundItem are left out.
   * The list holds the project's own objects, so setting time 0 and syncing flips changes them in
   * place before the sort.
   */
  public List<GraphicItem> getAllItems(Context ctx) {
    List<GraphicItem> list = new ArrayList<>();
    if (stickerItems != null) {
      saveStickerItems(ctx, stickerItems);
      list.addAll(stickerItems);
    }
    if (imageItems != null) {
      list.addAll(imageItems);
    }
    if (overlayItems != null) {
      list.addAll(overlayItems);
    }

    for (GraphicItem item : list) {
      item.setTime(0);
      item.syncFlips();
    }

    Collections.sort(list, ItemSnapshotUtils.timeOrderComparator);
    return list;
  }

  /**
   * Adds up the sizes of the background image and of the two audioPath-based files; a null path
   * contributes nothing.
   */
  public long getStorageSize() {
    long length = 0;
    if (backgroundImagePath != null) {
      length += FileUtils2.getFileLength(backgroundImagePath);
    }
    if (audioPath != null) {
      length += FileUtils2.getFileLength(audioPath + StringDecoder.decode("", ""));
      length += FileUtils2.getFileLength(audioPath + StringDecoder.decode("", ""));
    }
    return length;
  }

  /**
   * Only canvasMode 1 counts as wide and only 0 as narrow; any other value is neither.
   */
  public boolean isWideCanvas() {
    return canvasMode == 1;
  }

  public boolean isNarrowCanvas() {
    return canvasMode == 0;
  }

  // Save settings, filled by the export config builders and read by the save tasks.
  public String outputPath;
  public String draftPath;
  public String tempAudioPath;
  public String tempVideoPath;
  public String videoPath;
  public String encodedFilePath;
  public String path;
  public String name;
  public String tag;
  public String storageInfo;
  public String dumpStorageVolume;
  public String appVariant;
  public String appTag;
  public long duration;
  public long fillUntilTime;
  public long maxDurationMs;
  public List<VideoClip> videoClips;
  public List<PipItem> pipItems;
  public List<MosaicItem> mosaicItems;
  public List<EffectClip> effectClips;
  public List<EffectClip> effectItems;
  public WatermarkItem watermark;
  public int width;
  public int height;
  public int bitRate;
  public int audioBitrate;
  public int estimatedBitRate;
  public int sampleRate;
  public int audioFormat;
  public int audioType;
  public int encodeMode;
  public int codecProfile;
  public int codecLevel;
  public int maxTextureSize;
  public boolean forceEncode;
  public int rotationAngle;
  public float frameRate;
  public float outputRatio;
  public float renderRatio;
  public boolean isReverse;
  public boolean reverse;
  public boolean normalizeRotation;
  public boolean isImage;
  public boolean isPreviewOnly;
  public boolean isFastPreview;
  public boolean isVideoOnly;
  public boolean isVideoEnabled;
  public boolean isAudioEnabled;
  public boolean hasAudio;
  public boolean audioOnly;
  public boolean checkTimeout;
  public boolean bindEncoderFirst;

  /** The encoder's stream goes to the output as it is when the output is a raw H.264 file. */
  public boolean isRawH264Output() {
    return outputPath != null && outputPath.endsWith(".h264");
  }

  /**
   * Accepts null and then does nothing.
   */
  public static void deleteOutput(VideoProject project) {
    if (project != null) {
      FileUtils2.deleteFilePath(project.outputPath);
    }
  }

  /** Drops what a save has encoded so far, so the next attempt starts from the beginning. */
  public static void resetForRetry(VideoProject project) {
    if (project != null) {
      // Deletes the encoded file, its ".h264" sibling and then the output file.
      FileUtils2.deleteFilePath(project.encodedFilePath);
      FileUtils2.deleteFilePath(project.encodedFilePath + ".h264");
      deleteOutput(project);
    }
  }
}
