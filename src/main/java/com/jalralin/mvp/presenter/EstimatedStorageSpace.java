package com.jalralin.mvp.presenter;

import android.content.Context;

import app.util.Logger;
import app.util3.StorageUtils;

import app.util3.StoragePaths;

import com.jalralin.instashot.videoengine.VideoProject;

public class EstimatedStorageSpace {
    /**
     * Space estimate in MB: seconds × (vw+vh) × 1.2 / 1024 / 8 + 10 MB, rounded and doubled. For
     * example, 60 s at 1.92+1.08 works out to 20 MB.
     */
    public static int estimateSpaceMb(int vw, int vh, long duration) {
        final float Mb = 1024;
        float durationS = duration / 1000000f;

        float totalMb = durationS * (vw + vh) * 1.2f / Mb / 8 + 10;

        return Math.round(totalMb) * 2;
    }

    /**
     * Space in MB that a save needs: the output at the given bit rate for the duration (ms) plus a
     * copy of the source (KB), rounded up. For example, 60,000 ms at 8,000,000 bps with a 10,240 KB
     * source needs 58 + 10 = 68 MB.
     */
    public static long estimateSpaceMb(long durationMs, long sourceSizeKb, int bitRate) {
        double outputMb = durationMs / 1000.0 * bitRate / 8 / 1024 / 1024;
        return (long) Math.ceil(outputMb + sourceSizeKb / 1024.0);
    }

    /**
     * Width and height are divided by 1000 using integer division, so any size below 1000
     * contributes 0. Reusable space is subtracted, so the result can be negative.
     */
    public static long estimateNeededSpace(VideoProject config) {
        int vw = config.width / 1000;
        int vh = config.height / 1000;
        long reusableSize = config.getStorageSize();

        int spaceMb = estimateSpaceMb(vw, vh, config.duration);
        return spaceMb - reusableSize;
    }

    public static boolean hasEnoughSpace(Context context, VideoProject config) {
        long spaceMb = estimateNeededSpace(config);

        String path = StoragePaths.getMoviesDirectory(context);
        boolean hasEnoughSpace = StorageUtils.hasEnoughSpace(path, spaceMb);
        if (!hasEnoughSpace) {
            Logger.error("EstimatedStorageSpace", "NoEnoughSpace" +
                    "/NeededSpace=" + spaceMb + "M" +
                    ", AvailableSpace=" + StorageUtils.getAvailableSpace(path) / 1024 / 1024 + "M");
        }
        return hasEnoughSpace;
    }
}
