// Stand-in for the native video engine's frame result: one decoded frame and its time.
package com.jalralin.instashot.videoengine;

import android.graphics.Bitmap;

public class FfmpegThumbnailInfo {
    public Bitmap bitmap;
    public long timestampUs;
}
