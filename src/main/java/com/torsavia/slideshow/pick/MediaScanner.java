/*
 * Queries the MediaStore for videos, images or audio, keeps only rows that point to existing
 * non-empty files that pass type checks, and groups them by parent folder behind a leading group
 * of all items. loadMediaAsync runs the query and grouping on a new thread and reports through a
 * CallbackDispatcher, with an optional second pass for images. listLocalVideos separately scans
 * the app's save directory for files with one suffix and sorts them newest first. queryMedia reads
 * columns by position, so the order within each column array matters.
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

import app.util3.StoragePaths;

import slideshow.videomaker.music.photoslideshow.R;

import media.MediaDetail;
import model.FolderGroup;
import model.MediaItem2;

import app.ui3.CommonUtils;
import app.ui3.MediaFileUtils;

import strings.StringDecoder;

import video.VideoItem;

/**
 * 相册媒体文件的扫描和加载类 <br/>
 */
public class MediaScanner {

    // ------------------查询列------------------
    private static final String[] VIDEO_COLUMNS = new String[]{
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };

    /**
     * Image rows are read by position: 0 is the path, 1 and 2 are width and height; the video
     * array adds duration at index 3.
     */
    private static final String[] IMAGE_COLUMNS = new String[]{
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };

    /**
     * Audio rows give the path at 0 and, at 1, a long passed to the MediaDetail constructor; the
     * third value is looked up by name.
     */
    private static final String[] AUDIO_COLUMNS = new String[]{
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };


    /**
     * The parameters are named in reverse, so comparing o1 to o2 sorts by lastModified descending:
     * 200 comes before 100.
     */
    public static final Comparator<VideoItem> DESCENDING_ORDER = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem o2, VideoItem o1) {
            return Long.compare(o1.getLastModified(),o2.getLastModified());
        }
    };

    /**
     * 检测文件是否为音频 <br/>
     */
    private static boolean isAudioFile(String filePath) {

        final String ext = IoUtils.getFileExtension(filePath);
        // A missing extension, or one longer than 5 characters, is rejected before any comparison.
        if (ext == null || ext.length() > 5) {
            return false;
        }

        // Locale.ENGLISH keeps lowercasing from depending on the device locale.
        String mime = ext.toLowerCase(Locale.ENGLISH);

        // Audio accepts any short extension except the one excluded value, whereas video must
        // match one of four values.
        return !StringDecoder.decode("", "").equals(mime);
    }

    /**
     * 判断文件是否为目标视频 <br/>
     *
     * @param filePath 文件路径
     */
    private static boolean isVideoFile(String filePath) {
        final String ext = IoUtils.getFileExtension(filePath);
        if (ext == null || ext.length() > 5) {
            return false;
        }

        String mime = ext.toLowerCase(Locale.ENGLISH);

        return StringDecoder.decode("", "").equals(mime)
                || StringDecoder.decode("", "").equals(mime)
                || StringDecoder.decode("", "").equals(mime)
                || StringDecoder.decode("", "").equals(mime);
    }

    public interface LoadCallback {
        void onMediaLoaded(List<FolderGroup<MediaItem2>> list);

        void onSecondaryMediaLoaded(List<FolderGroup<MediaItem2>> list);
    }

    /**
     * 分目录类别，类别需要本地化，在第一个位置插入所有媒体，不分目录的视图 <br/>
     * 1. 列表可能为null <br/>
     */
    private static List<FolderGroup<MediaItem2>> groupByFolder(final ArrayList<MediaItem2> itemList, Context context) {

        // The all-items group is built first and shares itemList itself.
        final FolderGroup<MediaItem2> allFolder = new FolderGroup<>();
        allFolder.setName(context.getString(R.string.all_media));
        allFolder.setItems(itemList);

        // A null list, from an unknown type or a failed query, yields only the all-items group
        // with null items.
        if (itemList == null) {
            return Collections.singletonList(allFolder);
        }

        // 分组
        HashMap<String, List<MediaItem2>> groupMap = new HashMap<>();
        String parent;
        List<MediaItem2> list;

        for (MediaItem2 mi : itemList) {
            parent = IoUtils.getParentPath(mi.getPath());

            list = groupMap.get(parent);
            if (list == null) {
                list = new ArrayList<>();
                groupMap.put(parent, list);
            }

            list.add(mi);
        }

        // With no items, no groups are returned at all, not even the all-items group.
        if (groupMap.isEmpty()) {
            return Collections.emptyList();
        }

        // One extra slot is reserved for the all-items group inserted later.
        ArrayList<FolderGroup<MediaItem2>> folderList = new ArrayList<>(groupMap.size() + 1);

        FolderGroup<MediaItem2> folder;
        for (Map.Entry<String, List<MediaItem2>> kv : groupMap.entrySet()) {
            folder = new FolderGroup<>();
            // Each group is named after the last segment of its parent path, and its items keep
            // query order.
            folder.setName(IoUtils.getFileNameFromPath(kv.getKey()));

            // 修正空的名称
            if (TextUtils.isEmpty(folder.getName())) {
                folder.setName("");
            }

            folder.setItems(kv.getValue());

            folderList.add(folder);
        }

        //目录排序
        Collections.sort(folderList, new Comparator<FolderGroup<MediaItem2>>() {
            @Override
            public int compare(FolderGroup<MediaItem2> lhs, FolderGroup<MediaItem2> rhs) {
                // String.compareTo is case-sensitive, so "Zoo" sorts before "alpha".
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // Inserted after sorting, so the all-items group always stays first.
        folderList.add(0, allFolder);

        return folderList;
    }

    public static void loadMediaAsync(final Context context, final int mediaType, LoadCallback callback, final boolean loadSecondary) {

        // Results reach the caller through a post and a weak reference, never directly from the
        // worker thread.
        final LoadCallback dispatcher = new CallbackDispatcher(callback);

        new Thread() {
            @Override
            public void run() {

                // The query uses the application context, but the original context is kept by the
                // thread for reading the group name.
                List<FolderGroup<MediaItem2>> list = groupByFolder(queryMedia(context.getApplicationContext(), mediaType), context);
                dispatcher.onMediaLoaded(list);

                if (loadSecondary) {
                    // The second pass always loads images (type 2), whatever mediaType was.
                    List<FolderGroup<MediaItem2>> list2 = groupByFolder(queryMedia(context.getApplicationContext(), 2), context);
                    dispatcher.onSecondaryMediaLoaded(list2);
                }
            }
        }.start();
    }

    /**
     * 查询媒体库 <br/>
     *
     * @param mediaType 1 视频，2 图片，3 音频
     */
    public static ArrayList<MediaItem2> queryMedia(Context context, int mediaType) {
        ContentResolver cr = context.getContentResolver();

        Uri uri;
        String[] columns;
        switch (mediaType) {
            case 1:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                columns = VIDEO_COLUMNS;
                break;
            case 2:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                columns = IMAGE_COLUMNS;
                break;
            case 3:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                columns = AUDIO_COLUMNS;
                break;
            default:
                // Other type values return null, which groupByFolder turns into a lone all-items
                // group.
                return null;
        }

        ArrayList<MediaItem2> mediaList = null;

        Cursor cursor = null;

        try {

            cursor = cr.query(uri, columns, null, null, StringDecoder.decode("", ""));

            if (cursor != null) {

                // Capacity comes from the row count, and skipped rows leave the list shorter.
                mediaList = new ArrayList<>(cursor.getCount());

                MediaItem2 mi;
                File file;
                while (cursor.moveToNext()) {

                    String path = cursor.getString(0);

                    // Rows are skipped when the path is empty, the file is missing, the path is a
                    // directory or the file is empty.
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }

                    file = new File(path);
                    if (file.exists() && !file.isDirectory() && file.length() > 0) {

                        final long fileDate = file.lastModified();

                        mi = new MediaItem2();
                        mi.setLastModified(fileDate);
                        mi.setPath(path);
                        mi.setSize(file.length());
                        mi.setType(mediaType);

                        if (mediaType == 3) {
                            // Audio items are dropped when the name's extension fails isAudioFile
                            // or getDuration is under 3000.
                            MediaDetail detail = new MediaDetail(cursor.getLong(1));
                            detail.setValue(cursor.getLong(cursor.getColumnIndexOrThrow(StringDecoder.decode("", ""))));
                            mi.setDetail(detail);
                            if (!isAudioFile(mi.getName()) || mi.getDuration() < 3000) {
                                continue;
                            }
                        } else {
                            final int width = cursor.getInt(1);
                            final int height = cursor.getInt(2);

                            MediaDetail detail;
                            if (mediaType == 1) {
                                // Video rows are filtered by the extension of the full path.
                                if (!isVideoFile(path)) {
                                    continue;
                                }

                                long duration = cursor.getLong(3);
                                // A stored duration of 0 falls back to reading it from the file
                                // itself.
                                if (duration == 0 && !TextUtils.isEmpty(path)) {
                                    duration = (int) MediaFileUtils.getMediaDurationMillis(path);
                                }
                                detail = new MediaDetail(width, height, duration);
                            } else {
                                detail = new MediaDetail(width, height);
                            }

                            mi.setDetail(detail);

                        }

                        mediaList.add(mi);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and the method returns what was collected so far, or
            // null if the cursor was never read.
            e.printStackTrace();

        } finally {
            // The cursor is closed on every path, including failures.
            IoUtils.closeQuietly(cursor);
        }

        return mediaList;
    }


    public static ArrayList<VideoItem> listLocalVideos(final Context context) {

        ArrayList<VideoItem> videos = new ArrayList<>();

        final List<File> dirList = new ArrayList<>();

        final String saveDir= StoragePaths.getSaveDirectory(InstashotApplication.getAppContext());
        dirList.add(new File(saveDir));


        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The loop handles any number of directories, though only the save directory is added.
            for (int i = 0; i < dirList.size(); i++) {
                if (dirList.get(i).exists()) {
                    File[] files = dirList.get(i).listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            // Only plain files whose name ends with one suffix are taken.
                            return pathname != null && pathname.isFile() && pathname.getName().endsWith(StringDecoder.decode("",""));
                        }
                    });
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            VideoItem item=new VideoItem();


                            String durationText= retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String widthText= retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String heightText= retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                            // Empty or null text gives 0; text that fails to parse throws, and the
                            // Throwable handler ends the scan while keeping the items already
                            // added.
                            long duration=TextUtils.isEmpty(durationText)?0:Long.parseLong(durationText);
                            int width =TextUtils.isEmpty(widthText)?0:Integer.parseInt(widthText);
                            int height =TextUtils.isEmpty(heightText)?0:Integer.parseInt(heightText);

                            item.setDuration(duration);
                            item.setWidth(width);
                            item.setHeight(height);
                            item.setLastModified(file.lastModified());
                            item.setPath(file.toString());
                            item.setSize(file.length());

                            videos.add(item);

                        }
                    }
                }
            }
        }catch (Throwable e1){
            e1.printStackTrace();
        }finally {
            // Sorting here means even a partial list comes back newest first, and the retriever is
            // released either way.
            Collections.sort(videos, DESCENDING_ORDER);
            try {
                retriever.release();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return videos;
    }

}
