package com.jalralin.instashot.videoengine;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GalreRa2;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem2;
import com.jalralin.graphicproc.graphicsitems.ImageItem3;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.google.gson.Gson;
import com.google.gson.InstanceCreator;

import app.gson.GsonConfigFactory;
import app.graphic.edit.ItemSnapshotUtils;
import app.util.AppLog;
import app.util.FileUtils2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;

public class VideoProject {

  @ud.c_2("PI_0")
  public List<VideoClip2> clips;

  @ud.c_2("PI_1000")
  public boolean pipMode;

  @ud.c_2("PI_1001")
  public PipEffectData pipEffectData;

  @ud.c_2("PI_1002")
  public List<VideoClip2> pipClips;

  @ud.c_2("PI_2")
  public List<VideoClip> audioClips;

  @ud.c_2("PI_3")
  public String sourcePath;

  @ud.c_2("PI_4")
  public int canvasWidth;

  @ud.c_2("PI_5")
  public int canvasHeight;

  @ud.c_2("PI_7")
  public String thumbnailPath;

  @ud.c_2("PI_8")
  public boolean enableAudio = true;

  @ud.c_2("PI_9")
  public boolean finished = false;

  @ud.c_2("PI_10")
  public boolean useHardwareDecoder = false;

  @ud.c_2("PI_11")
  public long totalDuration;

  @ud.c_2("PI_12")
  public int outputWidth;

  @ud.c_2("PI_13")
  public int outputHeight;

  @ud.c_2("PI_14")
  public String backgroundImagePath;

  @ud.c_2("PI_15")
  public String audioPath;

  @ud.c_2("PI_16")
  public float volume;

  @ud.c_2("PI_17")
  public int fps;

  @ud.c_2("PI_18")
  public int bitrate;

  @ud.c_2("PI_19")
  public int rotation;

  @ud.c_2("PI_20")
  public int quality;

  @ud.c_2("PI_21")
  public boolean muted;

  @ud.c_2("PI_22")
  public List<TextClip> effects;

  @ud.c_2("PI_23")
  public boolean hasWatermark;

  @ud.c_2("PI_24")
  public List<VideoClip3> filters;

  @ud.c_2("PI_26")
  public List<ImageItem4> textItems;

  @ud.c_2("PI_27")
  public List<TextItem> stickerItems;

  @ud.c_2("PI_28")
  public List<ImageItem2> imageItems;

  @ud.c_2("PI_29")
  public List<ImageItem> overlayItems;

  @ud.c_2("PI_30")
  public ImageItem3 backgroundItem;

  @ud.c_2("PI_31")
  public String projectName;

  @ud.c_2("PI_32")
  public boolean showBorder;

  @ud.c_2("PI_33")
  public boolean lockAspect;

  @ud.c_2("PI_34")
  public String textMarker = mk.a_2.a("", "");

  @ud.c_2("PI_35")
  public int canvasMode;

  @ud.c_2("PI_36")
  public int pipIndex = -1;

  @ud.c_2("PI_37")
  public int mainIndex = -1;

  @ud.c_2("PI_38")
  public int selectedIndex = -1;

  @ud.c_2("PI_39")
  public double playbackRatio = -1.0;

  public static String toJson(Context ctx, VideoProject project) {
    Gson gson = createGson(ctx);
    return gson.toJson(project);
  }

  public static void deleteProjectFiles(VideoProject videoProject) {
    if (videoProject != null) {
      videoProject.deleteFiles();
    }
  }

  public void deleteFiles() {
    FileUtils2.deleteFilePath(backgroundImagePath);
    FileUtils2.deleteFilePath(audioPath + mk.a_2.a("", ""));
    FileUtils2.deleteFilePath(audioPath + mk.a_2.a("", ""));
  }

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

  public static Gson createGson(Context ctx) {
    return new GsonConfigFactory().createGson(ctx)
        .d(VideoClip3.class, new InstanceCreator<VideoClip3>() {
          @Override
          public VideoClip3 createInstance(Type type) {
            return new VideoClip3(ctx);
          }
        })
        .b();
  }

  private static void saveStickerItems(Context ctx, List<TextItem> items) {
    if (items == null || items.isEmpty()) {
      return;
    }
    Gson gson = createGson(ctx);
    for (TextItem item : items) {
      try {
        AppLog.error(mk.a_2.a("", ""), gson.toJson(item));
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  public List<GalreRa2> getAllItems(Context ctx) {
    List<GalreRa2> list = new ArrayList<>();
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

    for (GalreRa2 item : list) {
      item.setPosition(0);
      item.updateKeyframeFlags();
    }

    Collections.sort(list, ItemSnapshotUtils.timeOrderComparator);
    return list;
  }

  public long getStorageSize() {
    long length = 0;
    if (backgroundImagePath != null) {
      length += FileUtils2.getFileLength(backgroundImagePath);
    }
    if (audioPath != null) {
      length += FileUtils2.getFileLength(audioPath + mk.a_2.a("", ""));
      length += FileUtils2.getFileLength(audioPath + mk.a_2.a("", ""));
    }
    return length;
  }

  public boolean isWideCanvas() {
    return canvasMode == 1;
  }

  public boolean isNarrowCanvas() {
    return canvasMode == 0;
  }
}
