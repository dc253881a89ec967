/*
 * Places a grid cell's masked texture in the output frame. render fits the texture to the canvas
 * aspect, finds the cell's crop-path centre (scaled about the viewport middle when the item's
 * scale2 is set) and turns it into clip-space offsets. It then scales about that offset, shifts
 * back to the path centre, adds the item's drag, and draws through the given blend filter.
 * setOutputSize must run first, since width and height feed every offset.
 */
package app.fx;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;

import app.filter2.ShaderFilter;
import app.gl.GlBuffers;
import app.gl.TextureFrameBuffer;
import app.util.MatrixUtils;

import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.MaskPathItem;

import jp.co.cyberagent.android.gpuimage.BlendFilter;

/**
 * Draws a grid cell's masked texture into the output frame, centred on the cell's crop path and
 * moved and scaled by the item's drag values (colour vector: x offset, y offset, scale). The grid
 * twin of app.render2.OverlayRenderer.drawItem.
 */
public class EffectEngine {
    private int width, height;
    private final ShaderFilter baseFilter;
    private float[] matrix = new float[16];

    public EffectEngine(Context context) {
        baseFilter = new ShaderFilter(context);
        baseFilter.init();
    }

    private float[] computeCenter(GridImageItem item) {
        MaskPathItem viewport = item.getCropViewport();
        PointF outer = viewport.getPathCenter();
        // A scale2 of 0 counts as 1, so an unscaled item returns its path centre unchanged.
        float scale = item.getScale2() == 0 ? 1.0f : item.getScale2();
        if (scale == 1) {
            return new float[]{outer.x, outer.y};
        }
        Matrix m = new Matrix();
        // Scales about the viewport's middle; for example, a 200x100 viewport at scale 2 maps a
        // centre of (150, 50) to (200, 50).
        m.postScale(scale, scale, viewport.getWidth() / 2, viewport.getHeight() / 2);
        float[] points = new float[2];
        m.mapPoints(points, new float[]{outer.x, outer.y});
        return points;
    }

    private float[] computeOffset(float viewAspectRatio, float textureAspectRatio, float[] centered, float scaledWidth, float scaledHeight) {
        float[] transform = new float[2];
        // Only the axis along which the texture is letterboxed gets the half-gap term. Results are
        // in clip units (-1 to 1) with x mirrored; e.g. centre x 250 of width 1000 in the else
        // branch gives 2*(0.5-0.25) = 0.5.
        if (viewAspectRatio > textureAspectRatio) {
            transform[0] = 2 * (0.5f - (centered[0] + (width - scaledWidth) / 2) / width);
            transform[1] = 2 * (centered[1] / height - 0.5f);
        } else {
            float offsetY = centered[1] + (height - scaledHeight) / 2;
            transform[0] = 2 * (0.5f - centered[0] / width);
            transform[1] = 2 * (offsetY / height - 0.5f);
        }
        return transform;
    }

    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
        baseFilter.onOutputSizeChanged(width, height);
    }

    public void render(TextureFrameBuffer source, GridImageItem item, BlendFilter renderer, int framebuffer) {
        MatrixUtils.setIdentity(matrix);
        float scaledWidth = source.getWidth();
        float scaledHeight = source.getHeight();
        float canvasRatio = width * 1.0f / height;
        float textureRatio = scaledWidth / scaledHeight;
        matrix = MatrixUtils.scaleToFit(canvasRatio, textureRatio, false, matrix);
        float[] centered = computeCenter(item);
        float[] transform = computeOffset(canvasRatio, textureRatio, centered, scaledWidth, scaledHeight);
        float[] drag = item.getColorVector();
        float scaleX = item.getScale2() == 0 ? 1.0f : item.getScale2();
        // drag[2] is the drag scale, combined with the item's own scale2.
        float scale = drag[2] * scaleX;
        PointF pathCenter = item.getCropViewport().getPathCenter();
        // Translate, scale, translate back scales about the offset point divided by scaleX rather
        // than about the origin.
        MatrixUtils.translate(matrix, transform[0] / scaleX, transform[1] / scaleX, 0);
        MatrixUtils.scale(matrix, scale, scale, 1);
        MatrixUtils.translate(matrix, -transform[0] / scaleX, -transform[1] / scaleX, 0);
        // Moves from the scaled centre back to the path centre; y is flipped because screen y
        // grows down and clip y grows up.
        MatrixUtils.translate(matrix, (centered[0] - pathCenter.x) * 2 / width, (pathCenter.y - centered[1]) * 2 / height, 0);
        // Drag x and y are pixel values divided by the output size, e.g. a drag of 100 on a width
        // of 1000 shifts by 0.1.
        MatrixUtils.translate(matrix, drag[0] / width, drag[1] / height, 0);
        baseFilter.setMvpMatrix(matrix);
        renderer.renderFilter(baseFilter, source.getTextureId(), framebuffer, 0,
                GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
    }
}
