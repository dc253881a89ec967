/*
 * Loads device media for a picker: queryMedia reads video, image or audio rows from MediaStore and
 * keeps only existing, non-empty files that pass per-type filters. groupByFolder turns that list
 * into one combined group followed by one group per parent folder. loadMediaAsync runs both steps
 * on a new thread and hands results to a MediaLoadCallback through ThreadSafeCallback, which moves
 * delivery to the UI thread. scanVideoFiles separately lists files with one suffix in the app's
 * movies directory and returns VideoItems sorted newest first.
 */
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
    /**
     * Sorts VideoItems by modification time in descending order by comparing rhs before lhs;
     * Long.compare avoids the overflow that subtracting two longs could cause.
     */
    public static final Comparator<VideoItem> NEWEST_FIRST = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem lhs, VideoItem rhs) {
            return Long.compare(rhs.getDateModified(), lhs.getDateModified());
        }
    };
    /**
     * queryMedia reads these columns by position, so order matters: index 0 must be the file path
     * in all three, video reads indexes 1–3 as width, height and duration, images read 1–2 as
     * width and height, and audio reads index 1 for its MediaDetail.
     */
    private static final String[] VIDEO_PROJECTION = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    private static final String[] IMAGE_PROJECTION = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
    private static final String[] AUDIO_PROJECTION = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};

    /**
     * Accepts any extension of at most five characters except the single value compared below, so
     * a missing extension or a long one is rejected.
     */
    private static boolean isAudioExtension(String path) {
        String fileExtension = IoUtils.getFileExtension(path);
        if (fileExtension == null || fileExtension.length() > 5) {
            return false;
        }
        return !StringDecoder.decode("", "").equals(fileExtension.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Accepts only the four extensions checked below, case-insensitively; null or more than five
     * characters returns false at once.
     */
    private static boolean isVideoExtension(String path) {
        String fileExtension = IoUtils.getFileExtension(path);
        if (fileExtension == null || fileExtension.length() > 5) {
            return false;
        }
        char c;
        String lowerCase = fileExtension.toLowerCase(Locale.ENGLISH);
        // The hashCode switch only narrows the candidates; equals confirms the match, and 65535
        // (char -1) marks no match, which the second switch maps to false.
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

    /**
     * Builds the group list: the first group holds every item under the R.string.op label, then
     * one group per distinct parent path, sorted by folder name.
     */
    private static List<FolderGroup<MediaItem2>> groupByFolder(ArrayList<MediaItem2> arrayList, Context context) {
        FolderGroup<MediaItem2> mediaGroup = new FolderGroup<>();
        mediaGroup.setName(context.getString(R.string.op));
        mediaGroup.setItems(arrayList);
        // A null list (queryMedia failed or got an unknown type) still yields one group, whose
        // items are null.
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
        // An empty input list gives an empty result, without even the combined group.
        if (hashMap.isEmpty()) {
            return Collections.emptyList();
        }
        // Sized one larger than the folder count to leave room for the combined group inserted at
        // index 0.
        List arrayList2 = new ArrayList(hashMap.size() + 1);
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            FolderGroup<MediaItem2> mediaGroup2 = new FolderGroup<>();
            mediaGroup2.setName(IoUtils.getFileNameFromPath((String) entry.getKey()));
            // TextUtils.isEmpty also covers null, so this turns a null name into "" and keeps the
            // compareTo in the sort from failing.
            if (TextUtils.isEmpty(mediaGroup2.getName())) {
                mediaGroup2.setName("");
            }
            mediaGroup2.setItems((List) entry.getValue());
            arrayList2.add(mediaGroup2);
        }
        // Sorting runs before the combined group is inserted, so that group stays first whatever
        // its label. For example, items whose parent keys are K1, K1 and K2 give three groups: the
        // combined one of 3 items, then K1 with 2 and K2 with 1.
        Collections.sort(arrayList2, new Comparator<FolderGroup<MediaItem2>>() {
            @Override
            public int compare(FolderGroup<MediaItem2> mediaGroup, FolderGroup<MediaItem2> mediaGroup2) {
                return mediaGroup.getName().compareTo(mediaGroup2.getName());
            }
        });
        arrayList2.add(0, mediaGroup);
        return arrayList2;
    }

    /**
     * Starts a new thread on every call, with no cancellation; the callback is wrapped so the
     * loader holds it only weakly and results arrive on the UI thread.
     */
    public static void loadMediaAsync(final Context context, final int mediaType, MediaLoadCallback mediaLoadCallback, final boolean loadSecondary) {
        final MediaLoadCallback threadSafeCallback = new ThreadSafeCallback(mediaLoadCallback);
        new Thread() {
            public void run() {
                // The query uses the application context, while the original context is passed to
                // groupByFolder only to look up the combined group's label.
                threadSafeCallback.onPrimaryLoaded(MediaLoader.groupByFolder(MediaLoader.queryMedia(context.getApplicationContext(), mediaType), context));
                // The secondary load is always type 2 (images), whatever mediaType is, and runs
                // after the primary on the same thread, so primary results are handed over first.
                if (loadSecondary) {
                    threadSafeCallback.onSecondaryLoaded(MediaLoader.groupByFolder(MediaLoader.queryMedia(context.getApplicationContext(), 2), context));
                }
            }
        }.start();
    }

    /**
     * Returns null for an unknown type or a null cursor, and otherwise a list of files that exist,
     * are not directories and have a non-zero length. The timestamp and size come from the file
     * itself, not from MediaStore.
     */
    public static ArrayList<MediaItem2> queryMedia(Context context, int mediaType) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri;
        String[] projection;
        // 类型：1 视频，2 图片，3 音频
        if (mediaType == 1) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = VIDEO_PROJECTION;
        } else if (mediaType == 2) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = IMAGE_PROJECTION;
        } else if (mediaType == 3) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            projection = AUDIO_PROJECTION;
        } else {
            return null;
        }
        ArrayList<MediaItem2> arrayList = null;
        Cursor cursor = null;
        try {
            // The sort order string is passed straight to the provider; row order in the list
            // follows it.
            cursor = contentResolver.query(uri, projection, null, null, StringDecoder.decode("", ""));
            if (cursor == null) {
                return null;
            }
            // The cursor count is only a capacity hint, since many rows can be skipped below.
            arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                if (file.exists() && !file.isDirectory() && file.length() > 0) {
                    long lastModified = file.lastModified();
                    MediaItem2 mediaItem2 = new MediaItem2();
                    mediaItem2.setTimestamp(lastModified);
                    mediaItem2.setPath(path);
                    mediaItem2.setSize(file.length());
                    mediaItem2.setType(mediaType);
                    if (mediaType == 3) {
                        MediaDetail detail = new MediaDetail(cursor.getLong(1));
                        // getColumnIndexOrThrow throws if this column is not in AUDIO_PROJECTION;
                        // the catch below then returns whatever items were added before the
                        // failure.
                        detail.setValue(cursor.getLong(cursor.getColumnIndexOrThrow(StringDecoder.decode("", ""))));
                        mediaItem2.setDetail(detail);
                        // 跳过扩展名不符或时长小于 3000 的音频
                        if (!isAudioExtension(mediaItem2.getName()) || mediaItem2.getDuration() < 3000) {
                            continue;
                        }
                    } else {
                        // Images and videos share the width and height columns, which is why
                        // VIDEO_PROJECTION and IMAGE_PROJECTION must agree on indexes 1 and 2.
                        int width = cursor.getInt(1);
                        int height = cursor.getInt(2);
                        MediaDetail detail;
                        if (mediaType == 1) {
                            // Videos are filtered by extension only after the size and existence
                            // checks, and before duration is read.
                            if (!isVideoExtension(path)) {
                                continue;
                            }
                            long duration = cursor.getLong(3);
                            // 取值为 0 时从文件读取时长
                            if (duration == 0 && !TextUtils.isEmpty(path)) {
                                duration = (int) MediaFileUtils.getMediaDurationMillis(path);
                            }
                            detail = new MediaDetail(width, height, duration);
                        } else {
                            detail = new MediaDetail(width, height);
                        }
                        mediaItem2.setDetail(detail);
                    }
                    arrayList.add(mediaItem2);
                }
            }
        } catch (Exception e) {
            // Any failure while reading rows ends the loop; the list built so far is still
            // returned, not null.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on every path, including the early return
            // when it is null.
            IoUtils.closeQuietly(cursor);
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

        // Only one directory is listed, and files are not searched in subfolders. A missing
        // directory or a null listFiles result gives an empty list.
        ArrayList<VideoItem> videoList = new ArrayList<>();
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
                            // Only regular files whose name ends with this suffix are kept; the
                            // match is case-sensitive.
                            return (file != null && file.isFile() && file.getName().endsWith(StringDecoder.decode("", "")));
                        }
                    });
                    // 遍历过滤后的文件
                    if (null != listFiles && listFiles.length > 0) {
                        for (File file : listFiles) {
                            VideoItem itemSource = new VideoItem();

                            // 提取元数据
                            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                            // 解析提取到的元数据
                            long videoDuration = 0;
                            // An empty or missing metadata value becomes 0. A value that does not
                            // parse throws, and the outer catch then stops the scan with the items
                            // gathered so far.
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
                            videoList.add(itemSource);
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // Catching Throwable means even errors end the scan quietly; the finally block still
            // sorts the partial list and releases the retriever.
            th.printStackTrace();
        } finally {

            // 按修改时间降序排序，使最新的文件排在前面
            Collections.sort(videoList, NEWEST_FIRST);

            // release() is declared to throw IOException here, so it needs its own try so that the
            // sorted list is still returned.
            try {
                // 关闭 MediaMetadataRetriever，释放资源
                retriever.release();
            } catch (IOException e2) {
                // 如果在关闭过程中发生异常，打印堆栈信息
                e2.printStackTrace();
            }
        }
        // 返回包含所有 VideoItem 对象的列表
        return videoList;
    }

    /**
     * Primary receives the groups for the requested type and secondary the image groups;
     * ThreadSafeCallback calls both on the UI thread.
     */
    public interface MediaLoadCallback {
        void onPrimaryLoaded(List<FolderGroup<MediaItem2>> list);

        void onSecondaryLoaded(List<FolderGroup<MediaItem2>> list);
    }

    /**
     * Counterpart to MediaLoadCallback whose primary and secondary lists hold
     * app.media.VideoFolder entries instead of FolderGroup lists.
     */
    public interface MediaLoadListener {
        void onPrimaryListLoaded(List<app.media.VideoFolder> list);

        void onSecondaryListLoaded(List<app.media.VideoFolder> list);
    }
}
