/*
 * Classifies media files by path suffix, reads a video's duration through MediaMetadataRetriever,
 * and asks the system media scanner to index a file. The audio and exportable-video checks compare
 * the text after the last dot, lowercased, against fixed sets. None of the checks open the file.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MediaUtils {
    /**
     * Returns the duration in milliseconds, or -1 on any failure. A missing duration entry also
     * gives -1, because parsing null throws. The retriever is released in every case.
     */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();
            media.setDataSource(path);
            return Long.parseLong(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
        } finally {
            if (media != null) {
                try {
                    media.release();
                } catch (Exception e) {
                }
            }
        }
        return -1;
    }

    /**
     * Extensions are stored lowercase without the dot; lookups lowercase the input before
     * matching.
     */
    private static Set<String> VIDEO_EXTENSIONS = new HashSet<String>();
    private static Set<String> AUDIO_EXTENSIONS = new HashSet<String>();
    private static Set<String> EXPORTABLE_VIDEO_EXTENSIONS = new HashSet<String>();

    static {
        VIDEO_EXTENSIONS.add("mp4");
        VIDEO_EXTENSIONS.add("mov");
        VIDEO_EXTENSIONS.add("qt");
        VIDEO_EXTENSIONS.add("rmvb");
        VIDEO_EXTENSIONS.add("rm");
        VIDEO_EXTENSIONS.add("asf");
        VIDEO_EXTENSIONS.add("wmv");
        VIDEO_EXTENSIONS.add("avi");
        VIDEO_EXTENSIONS.add("swf");
        VIDEO_EXTENSIONS.add("flv");
        VIDEO_EXTENSIONS.add("mkv");
        VIDEO_EXTENSIONS.add("3gp");
        VIDEO_EXTENSIONS.add("ts");
        VIDEO_EXTENSIONS.add("mpg");
        VIDEO_EXTENSIONS.add("mpeg");
        VIDEO_EXTENSIONS.add("m4v");
        VIDEO_EXTENSIONS.add("m2v");
        VIDEO_EXTENSIONS.add("f4v");
        VIDEO_EXTENSIONS.add("vob");
        VIDEO_EXTENSIONS.add("ogv");
        VIDEO_EXTENSIONS.add("3g2");
        VIDEO_EXTENSIONS.add("h264");
        VIDEO_EXTENSIONS.add("webm");

        AUDIO_EXTENSIONS.add("mp3");
        AUDIO_EXTENSIONS.add("m4a");
        AUDIO_EXTENSIONS.add("wav");
        AUDIO_EXTENSIONS.add("wma");

        EXPORTABLE_VIDEO_EXTENSIONS.add("mp4");
        EXPORTABLE_VIDEO_EXTENSIONS.add("mkv");
    }

    public static boolean isImageFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        // A case-sensitive suffix match: "a.jpg" passes but "a.JPG" does not.
        return filePath.endsWith(".jpg") || filePath.endsWith(".jpeg") || filePath.endsWith(".png");
    }

    public static boolean isAudioFile(String path) {
        if (path == null) {
            return false;
        }
        // The last dot decides, so "clip.v2.mp3" yields "mp3". A dot in a folder name with none in
        // the file name, as in "a.b/song", yields "b/song", which matches nothing.
        int extensionIndex = path.lastIndexOf('.');
        if (extensionIndex < 0) {
            return false;
        }
        String extension = path.substring(extensionIndex + 1);
        // Locale.ENGLISH keeps lowercasing the same on every device locale, so "SONG.MP3" matches
        // "mp3".
        return AUDIO_EXTENSIONS.contains(extension.toLowerCase(Locale.ENGLISH));
    }

    public static boolean isExportableVideo(String path) {
        if (path == null) {
            return false;
        }
        int extensionIndex = path.lastIndexOf('.');
        if (extensionIndex < 0) {
            return false;
        }
        String extension = path.substring(extensionIndex + 1);
        // Only mp4 and mkv pass.
        return EXPORTABLE_VIDEO_EXTENSIONS.contains(extension.toLowerCase(Locale.ENGLISH));
    }

    public static void scanMediaFile(Context context, String path) {
        // Broadcasts a scan request carrying a file URI, so the system media scanner indexes the
        // file at this path.
        Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScan.setData(contentUri);
        context.sendBroadcast(mediaScan);
    }
}
