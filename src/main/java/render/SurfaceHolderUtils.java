/*
 * Reads clip data attached to a player SurfaceHolder, whose property is cast to VideoClipProperty,
 * with mData holding either a VideoClip2 or a PipItem. getVideoClip, getMediaClip and
 * getClipMatrix return null or the identity matrix when the holder or data is missing. getClipSize
 * requires a holder that resolves to a clip.
 */
package render;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;

import app.util.MatrixUtils;
import geometry.IntSize;

public class SurfaceHolderUtils {
    public static VideoClip2 getVideoClip(SurfaceHolder holder) {
        if (holder == null) {
            return null;
        }
        VideoClipProperty vcp = getClipProperty(holder);
        if (vcp != null && vcp.mData != null) {
            if (vcp.mData instanceof VideoClip2) {
                return (VideoClip2) vcp.mData;
            } else if (vcp.mData instanceof PipItem) {
                // A PipItem resolves to its base clip, so both kinds of data yield a VideoClip2.
                return ((PipItem) vcp.mData).getBaseClip();
            }
        }
        return null;
    }

    public static PipItem getMediaClip(SurfaceHolder holder) {
        if (holder == null) {
            return null;
        }
        VideoClipProperty vcp = getClipProperty(holder);
        if (vcp != null && vcp.mData != null && vcp.mData instanceof PipItem) {
            return (PipItem) vcp.mData;
        }
        return null;
    }

    /**
     * @return a copy of the float[16] matrix of a {@link PipItem}, otherwise the identity matrix
     */
    public static float[] getClipMatrix(SurfaceHolder holder) {
        if (holder == null) {
            // The shared identity array is returned as it is, so callers must not write into it.
            return MatrixUtils.identityMatrix;
        }
        VideoClipProperty vcp = getClipProperty(holder);
        if (vcp != null && vcp.mData instanceof PipItem) {
            BorderedGraphicItem mediaClip = (PipItem) vcp.mData;
            float[] matrix = new float[16];
            // Copies the 16 values while holding the item's monitor, so they are read together
            // with respect to other code that locks the same item.
            synchronized (mediaClip) {
                System.arraycopy(mediaClip.getMatrix(), 0, matrix, 0, 16);
                return matrix;
            }
        }
        return MatrixUtils.identityMatrix;
    }

    public static IntSize getClipSize(SurfaceHolder holder) {
        VideoClip2 clip = getVideoClip(holder);
        int width = clip.getMediaInfo().getWidth();
        int height = clip.getMediaInfo().getHeight();
        // Images take their size from the surface; videos take it from their media info.
        if (clip.isImageMedia()) {
            width = holder.getSurfaceWidth();
            height = holder.getSurfaceHeight();
        }
        return new IntSize(width, height);
    }

    public static VideoClipProperty getClipProperty(SurfaceHolder holder) {
        if (holder == null) {
            return null;
        }
        return (VideoClipProperty) holder.getProperty();
    }
}
