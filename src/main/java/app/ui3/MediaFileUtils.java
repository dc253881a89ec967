/*
 * Classifies files by name and reads media metadata. The image check compares the end of the path
 * with decoded suffixes as given. The audio and video checks take the text after the last dot,
 * lower-case it and look it up in sets that the static block fills once when the class loads.
 * getMediaDurationMillis reads the duration through MediaMetadataRetriever, and notifyMediaScanner
 * sends a broadcast for a file path.
 */
package app.ui3;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import strings.StringDecoder;

public class MediaFileUtils
{
    /**
     * Returns the duration metadata parsed as milliseconds, or -1 when anything fails. That
     * includes a missing value, since Long.parseLong(null) throws NumberFormatException.
     */
    public static long getMediaDurationMillis(String filepath)
    {
        MediaMetadataRetriever retriever=null;
        try
        {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filepath);
            String sDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong(sDuration);
        }
        catch (Exception e)
        {
            return -1;
        }
        finally
        {
            // Release runs on success and on failure, and any error from it is swallowed so the
            // result already chosen is still returned.
            if (retriever != null)
            {
                try
                {
                    retriever.release();
                }
                catch (Exception e)
                {

                }
            }
        }
    }

    // Checks if file is image
    public static boolean isImageFile(String filepath)
    {
        if (filepath == null)
        {
            return false;
        }
        // endsWith is case-sensitive and runs on the whole path, unlike the lower-cased lookups
        // below.
        return filepath.endsWith(StringDecoder.decode("", "")) || filepath.endsWith(StringDecoder.decode("", "")) || filepath.endsWith(StringDecoder.decode("", ""));
    }

    private static Set<String> videoExtensions;
    private static Set<String> imageExtensions;
    private static Set<String> audioExtensions;
    /**
     * Set lookups compare exactly, so only lower-case entries can match the lower-cased extensions
     * the checks produce; duplicate adds collapse into one entry.
     */
    static
    {
        videoExtensions = new HashSet<String>();
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));
        videoExtensions.add(StringDecoder.decode("", ""));

        imageExtensions = new HashSet<String>();
        audioExtensions = new HashSet<String>();
        imageExtensions.add(StringDecoder.decode("", ""));
        imageExtensions.add(StringDecoder.decode("", ""));
        imageExtensions.add(StringDecoder.decode("", ""));
        imageExtensions.add(StringDecoder.decode("", ""));

        audioExtensions.add(StringDecoder.decode("", ""));
        audioExtensions.add(StringDecoder.decode("", ""));

    }

    // Checks if file is audio
    public static boolean isAudioFile(String filepath)
    {
        if (filepath == null)
        {
            return false;
        }

        // Figure out extension if any
        int dot = filepath.lastIndexOf('.');
        if (dot >= 0)
        {
            // For example, "/music/Song.MP3" yields "MP3", which is looked up as "mp3".
            filepath = filepath.substring(dot + 1);
        } else
        {
            // A path with no dot anywhere is never classed as audio.
            return false;
        }

        // Locale.ENGLISH keeps lower-casing independent of the device locale, where Turkish rules,
        // for example, change the letter I.
        return audioExtensions.contains(filepath.toLowerCase(Locale.ENGLISH));
    }

    // Checks if file is video
    public static boolean isVideoFile(String filepath)
    {
        if (filepath == null)
        {
            return false;
        }

        // Figure out extension if any
        int dot = filepath.lastIndexOf('.');
        // Uses the same extension rule as isAudioFile, checked against the video set.
        if (dot >= 0)
        {
            filepath = filepath.substring(dot + 1);
        } else
        {
            return false;
        }

        return videoExtensions.contains(filepath.toLowerCase(Locale.ENGLISH));
    }



    public static void notifyMediaScanner(Context context, String path)
    {
        // The action string comes from StringDecoder, and the file becomes a file URI as the
        // Intent data. path must not be null, since new File(null) throws.
        context.sendBroadcast(new Intent(StringDecoder.decode("", ""), Uri.fromFile(new File(path))));
    }
}
