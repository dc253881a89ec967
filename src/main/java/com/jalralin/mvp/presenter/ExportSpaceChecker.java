/*
 * Estimates the storage an export needs from the project's output size and total duration, and
 * checks that figure against free space in the movies directory. When space is short it logs the
 * required figure and the available space.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import app.util.AppLog;
import app.util.StorageInfo;
import app.util3.StoragePaths;

import com.jalralin.instashot.videoengine.VideoProject;

import strings.StringDecoder;

public class ExportSpaceChecker
{
    private static final String TAG = StringDecoder.decode("", "");

    public static boolean hasEnoughSpace(Context context, VideoProject project)
    {
        long requiredSpace = calculateRequiredSpace(project);
        String exportDir = StoragePaths.getMoviesDirectory(context);
        boolean freeStorage = StorageInfo.hasEnoughSpace(exportDir, requiredSpace);
        if(!freeStorage)
        {
            // Available space is logged divided by 1048576, that is in mebibytes, while the
            // required figure is logged as computed.
            AppLog.info(TAG, StringDecoder.decode("", "") + requiredSpace + StringDecoder.decode("", "") + StorageInfo.getAvailableBytes(exportDir) / 1048576L + StringDecoder.decode("", ""));
        }
        return freeStorage;
    }

    public static long calculateRequiredSpace(VideoProject project)
    {
        // Integer division by 1000 turns each dimension into a whole count, so 1920 gives 1 and
        // 720 gives 0. With width 1, height 1 and a duration of 60000000, estimateFileSize gives
        // round(60*2*1.2/1024/8+10)*2 = 20, and getStorageSize is subtracted from that.
        int width = project.outputWidth / 1000;
        int height = project.outputHeight / 1000;
        long duration = project.totalDuration;
        long publicSpace = project.getStorageSize();
        return (long) estimateFileSize(width, height, duration) - publicSpace;
    }

    // Size estimate with a safety margin, doubled.
    public static int estimateFileSize(int width, int height, long bytes)
    {
        return Math.round(bytes / 1E06F * (width + height) * 1.2F / 1024.0F / 8.0F + 10.0F) * 2;
    }
}
