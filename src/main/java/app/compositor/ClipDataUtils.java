/*
 * Helpers that read the VideoClipProperty attached to a SurfaceHolder and extract its clip, its
 * picture-in-picture item, a transform matrix or an output size. Every getter goes through
 * getClipProperty, so a null holder gives null or the shared identity matrix. The property's mData
 * can hold either a VideoClip directly or a PipItem that wraps one.
 */
package app.compositor;

import app.geometry.Size2;
import app.util.MatrixUtil;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;

public class ClipDataUtils {
    public static VideoClip getClipData(SurfaceHolder holder) {
        if (holder == null) {
            return null;
        } else {
            VideoClipProperty p = getClipProperty(holder);
            if (p != null && p.mData != null) {
                if (p.mData instanceof VideoClip) {
                    return (VideoClip) p.mData;
                } else if (p.mData instanceof PipItem) {
                    // A PipItem is unwrapped to its clip, so both kinds of data give back a
                    // VideoClip.
                    return ((PipItem) p.mData).getClip();
                }
            }

            return null;
        }
    }

    public static PipItem getMediaClip(SurfaceHolder holder) {
        if (holder == null) {
            return null;
        } else {
            VideoClipProperty p = getClipProperty(holder);
            // Unlike getClipData, a bare VideoClip in mData gives null here; only PipItem data is
            // returned.
            return p != null && p.mData != null && p.mData instanceof PipItem ? (PipItem) p.mData : null;
        }
    }

    public static float[] getTransformMatrix(SurfaceHolder holder) {
        if (holder == null) {
            return MatrixUtil.identityMatrix;
        } else {
            VideoClipProperty p = getClipProperty(holder);
            if (p != null && p.mData != null && p.mData instanceof PipItem) {
                // The 16 cached values are copied into a new array while the item's lock is held,
                // so the caller's array keeps that snapshot even if the item changes later.
                float[] matrix = new float[16];
                synchronized(p.mData) {
                    System.arraycopy(((BorderedGraphicItem) p.mData).getCachedValues(), 0, matrix, 0, 16);
                    return matrix;
                }
            } else {
                // Any data that is not a PipItem, or no data at all, gets the shared identity
                // matrix itself, so callers must not write into the returned array.
                return MatrixUtil.identityMatrix;
            }
        }
    }

    public static Size2 getOutputSize(SurfaceHolder holder) {
        VideoClip clip = ClipDataUtils.getClipData(holder);
        int width = clip.getMediaInfo().getWidth();
        int height = clip.getMediaInfo().getHeight();
        // For image clips the media dimensions are replaced by the holder's surface size; video
        // clips keep their media width and height.
        if (clip.isImage()) {
            width = holder.getSurfaceWidth();
            height = holder.getSurfaceHeight();
        }
        return new Size2(width, height);
    }

    public static VideoClipProperty getClipProperty(SurfaceHolder holder) {
        return holder == null ? null : (VideoClipProperty) holder.getProperty();
    }
}
