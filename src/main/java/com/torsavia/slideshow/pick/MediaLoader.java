package com.torsavia.slideshow.pick;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jalralin.instashot.InstashotApplication;

import app.util.IoUtils;

import model.FolderGroup;
import model.MediaItem2;
import media.MediaDetail;

import strings.StringDecoder;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.ui3.MediaFileUtils;

import app.util3.StoragePaths;

import slideshow.videomaker.music.photoslideshow.R;

import model.VideoItem;

/**
 * Description : 加载媒体文件(视频、图片或音频)
 */
public class MediaLoader {
    public static final Comparator<VideoItem> NEWEST_FIRST = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem lhs, VideoItem rhs) {
            return Long.compare(rhs.getDateModified(), lhs.getDateModified());
        }
    };
    private static final String[] VIDEO_PROJECTION = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    private static final String[] IMAGE_PROJECTION = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    private static final String[] AUDIO_PROJECTION = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};

    private static boolean isAudioExtension(String str) {
        String fileExtension = IoUtils.getFileExtension(str);
        if (fileExtension == null || fileExtension.length() > 5) {
            return false;
        }
        return !StringDecoder.decode("", "").equals(fileExtension.toLowerCase(Locale.ENGLISH));
    }

    private static boolean isVideoExtension(String str) {
        String fileExtension = IoUtils.getFileExtension(str);
        if (fileExtension == null || fileExtension.length() > 5) {
            return false;
        }
        char c;
        String lowerCase = fileExtension.toLowerCase(Locale.ENGLISH);
        switch (lowerCase.hashCode()) {
            case 108184:
                if (lowerCase.equals(StringDecoder.decode("", ""))) {
                    c = 1;
                    break;
                }
                c = 65535;
                break;
            case 108273:
                if (lowerCase.equals(StringDecoder.decode("", ""))) {
                    c = 0;
                    break;
                }
                c = 65535;
                break;
            case 52316:
                if (lowerCase.equals(StringDecoder.decode("", ""))) {
                    c = 2;
                    break;
                }
                c = 65535;
                break;
            case 3645337:
                if (lowerCase.equals(StringDecoder.decode("", ""))) {
                    c = 3;
                    break;
                }
                c = 65535;
                break;
            default:
                c = 65535;
                break;
        }
        switch (c) {
            case 0:
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    private static List<FolderGroup<MediaItem2>> groupByFolder(ArrayList<MediaItem2> arrayList, Context context) {
        FolderGroup<MediaItem2> mediaGroup = new FolderGroup<>();
        mediaGroup.setName(context.getString(R.string.op));
        mediaGroup.setItems(arrayList);
        if (arrayList == null) {
            return Collections.singletonList(mediaGroup);
        }
        Map hashMap = new HashMap();
        for (MediaItem2 mediaItem2 : arrayList) {
            String parentPath = IoUtils.getParentPath(mediaItem2.getPath());
            List list = (List) hashMap.get(parentPath);
            if (list == null) {
                list = new ArrayList();
                hashMap.put(parentPath, list);
            }
            list.add(mediaItem2);
        }
        if (hashMap.isEmpty()) {
            return Collections.emptyList();
        }
        List arrayList2 = new ArrayList(hashMap.size() + 1);
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            FolderGroup<MediaItem2> mediaGroup2 = new FolderGroup<>();
            mediaGroup2.setName(IoUtils.getFileNameFromPath((String) entry.getKey()));
            if (TextUtils.isEmpty(mediaGroup2.getName())) {
                mediaGroup2.setName("");
            }
            mediaGroup2.setItems((List) entry.getValue());
            arrayList2.add(mediaGroup2);
        }
        Collections.sort(arrayList2, new Comparator<FolderGroup<MediaItem2>>() {
            @Override
            public int compare(FolderGroup<MediaItem2> mediaGroup, FolderGroup<MediaItem2> mediaGroup2) {
                return mediaGroup.getName().compareTo(mediaGroup2.getName());
            }
        });
        arrayList2.add(0, mediaGroup);
        return arrayList2;
    }

    public static void loadMediaAsync(final Context context, final int i, MediaLoadCallback mediaLoadCallback, final boolean z) {
        final MediaLoadCallback threadSafeCallback = new ThreadSafeCallback(mediaLoadCallback);
        new Thread() {
            public void run() {
                threadSafeCallback.onPrimaryLoaded(MediaLoader.groupByFolder(MediaLoader.queryMedia(context.getApplicationContext(), i), context));
                if (z) {
                    threadSafeCallback.onSecondaryLoaded(MediaLoader.groupByFolder(MediaLoader.queryMedia(context.getApplicationContext(), 2), context));
                }
            }
        }.start();
    }

    public static ArrayList<MediaItem2> queryMedia(Context context, int i) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri;
        String[] strArr;
        // 类型：1 视频，2 图片，3 音频
        if (i == 1) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            strArr = VIDEO_PROJECTION;
        } else if (i == 2) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            strArr = IMAGE_PROJECTION;
        } else if (i == 3) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            strArr = AUDIO_PROJECTION;
        } else {
            return null;
        }
        ArrayList<MediaItem2> arrayList = null;
        Cursor query = null;
        try {
            query = contentResolver.query(uri, strArr, null, null, StringDecoder.decode("", ""));
            if (query == null) {
                return null;
            }
            arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                String string = query.getString(0);
                if (TextUtils.isEmpty(string)) {
                    continue;
                }
                File file = new File(string);
                if (file.exists() && !file.isDirectory() && file.length() > 0) {
                    long lastModified = file.lastModified();
                    MediaItem2 mediaItem2 = new MediaItem2();
                    mediaItem2.setTimestamp(lastModified);
                    mediaItem2.setPath(string);
                    mediaItem2.setSize(file.length());
                    mediaItem2.setType(i);
                    if (i == 3) {
                        MediaDetail timeRange = new MediaDetail(query.getLong(1));
                        timeRange.setValue(query.getLong(query.getColumnIndexOrThrow(StringDecoder.decode("", ""))));
                        mediaItem2.setDetail(timeRange);
                        // 跳过扩展名不符或时长小于 3000 的音频
                        if (!isAudioExtension(mediaItem2.getName()) || mediaItem2.getDuration() < 3000) {
                            continue;
                        }
                    } else {
                        int i2 = query.getInt(1);
                        int i3 = query.getInt(2);
                        MediaDetail timeRange;
                        if (i == 1) {
                            if (!isVideoExtension(string)) {
                                continue;
                            }
                            long j = query.getLong(3);
                            // 取值为 0 时从文件读取时长
                            if (j == 0 && !TextUtils.isEmpty(string)) {
                                j = (int) MediaFileUtils.getMediaDurationMillis(string);
                            }
                            timeRange = new MediaDetail(i2, i3, j);
                        } else {
                            timeRange = new MediaDetail(i2, i3);
                        }
                        mediaItem2.setDetail(timeRange);
                    }
                    arrayList.add(mediaItem2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(query);
        }
        return arrayList;
    }

    /**
     * 遍历目录下指定扩展名的文件，获取其元数据，并按修改时间降序返回一个 VideoItem 对象列表。
     *
     * @param context 上下文对象
     * @return 包含所有文件信息的列表
     */
    public static ArrayList<VideoItem> scanVideoFiles(Context context) {

        ArrayList<VideoItem> musicList = new ArrayList<>();
        // 定义要遍历的根目录列表
        List<File> dirPaths = new ArrayList<>();
        String folderPath = StoragePaths.getMoviesDirWithSlash(InstashotApplication.getAppContext());
        dirPaths.add(new File(folderPath));

        // 用于提取文件元数据的工具类
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // 遍历预定义的目录列表
            for (int i = 0; i < dirPaths.size(); i++) {
                // 检查当前目录是否存在
                if (dirPaths.get(i).exists()) {
                    // 过滤出指定扩展名的文件
                    File[] listFiles = dirPaths.get(i).listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            return (file != null && file.isFile() && file.getName().endsWith(StringDecoder.decode("", "")));
                        }
                    });
                    // 遍历过滤后的文件
                    if (null != listFiles && listFiles.length > 0) {
                        for (File file : listFiles) {
                            VideoItem itemSource = new VideoItem();

                            // 提取元数据
                            String duration = retriever.extractMetadata(9);
                            String width = retriever.extractMetadata(18);
                            String height = retriever.extractMetadata(19);

                            // 解析提取到的元数据
                            long videoDuration = 0;
                            if (!TextUtils.isEmpty(duration)) {
                                videoDuration = Long.parseLong(duration);
                            }

                            int videoWidth = 0;
                            if (!TextUtils.isEmpty(width)) {
                                videoWidth = Integer.parseInt(width);
                            }

                            int videoHeight = 0;
                            if (!TextUtils.isEmpty(height)) {
                                videoHeight = Integer.parseInt(height);
                            }
                            // 设置 VideoItem 的属性
                            itemSource.setDuration(videoDuration);
                            itemSource.setWidth(videoWidth);
                            itemSource.setHeight(videoHeight);
                            itemSource.setDateModified(file.lastModified());
                            itemSource.setPath(file.toString());
                            itemSource.setSize(file.length());

                            // 将 VideoItem 添加到结果列表
                            musicList.add(itemSource);
                        }
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {

            // 按修改时间降序排序，使最新的文件排在前面
            Collections.sort(musicList, NEWEST_FIRST);

            try {
                // 关闭 MediaMetadataRetriever，释放资源
                retriever.release();
            } catch (IOException e2) {
                // 如果在关闭过程中发生异常，打印堆栈信息
                e2.printStackTrace();
            }
        }
        // 返回包含所有 VideoItem 对象的列表
        return musicList;
    }

    public interface MediaLoadCallback {
        void onPrimaryLoaded(List<FolderGroup<MediaItem2>> list);

        void onSecondaryLoaded(List<FolderGroup<MediaItem2>> list);
    }

    public interface MediaLoadListener {
        void onPrimaryListLoaded(List<app.media.VideoFolder> list);

        void onSecondaryListLoaded(List<app.media.VideoFolder> list);
    }
}
