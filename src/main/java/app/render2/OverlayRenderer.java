/*
 * Draws a source texture into GL frame buffers, placed from a shape item's center, scale factor
 * and projection values. setSize must be called first, because width and height feed every offset
 * and scale and set both filters' output sizes. drawLayer copies the source into a second buffer
 * and blends another texture over it, while drawItem builds one mvp matrix and draws through
 * ShaderFilter.
 */
package app.render2;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.jalralin.graphicproc.graphicsitems.ShapeGraphicItem;

import app.filter2.ShaderFilter;
import app.image.FrameBuffer;
import app.image.QuadBuffers;
import app.util.MatrixUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.FilterFrameRenderer;

public class OverlayRenderer {
    private int width, height;
    private ShaderFilter baseFilter;
    private GPUImageFilter blendFilter;
    private float[] matrix = new float[16];

    public OverlayRenderer(Context context) {
        baseFilter = new ShaderFilter(context);
        baseFilter.init();
        blendFilter = new GPUImageFilter(context);
        blendFilter.init();
    }

    /**
     * Returns the shape center unchanged when the factor is 1; otherwise it scales the center
     * about the shape's half-size point, with 0 treated as 1. For a 200x100 shape, factor 2 and
     * center (0,0), the pivot is (100,50) and the result is (100 + 2 * (0 - 100), 50 + 2 * (0 -
     * 50)) = (-100,-50).
     */
    private float[] computeCenter(ShapeGraphicItem shapeItem) {
        PointF outer = shapeItem.getShape().getCenter();
        float left = outer.x;
        float top = outer.y;
        if (shapeItem.getScaleFactor2() == 1) {
            return new float[]{left, top};
        }

        float scaleX = shapeItem.getScaleFactor2() == 0 ? 1.0f : shapeItem.getScaleFactor2();
        float scaleY = shapeItem.getScaleFactor2() == 0 ? 1.0f : shapeItem.getScaleFactor2();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY, shapeItem.getShapeWidth() / 2, shapeItem.getShapeHeight() / 2);
        float[] points = new float[2];
        matrix.mapPoints(points, new float[]{left, top});
        return points;
    }

    //纹理轻微偏移
    private float[] computeOffset(float viewAspectRatio, float textureAspectRatio, float[] centered, float scaledWidth, float scaledHeight) {
        // Converts the pixel center to clip units, with X as 2 * (0.5 - x / width) and Y as 2 * (y
        // / height - 0.5), and adds half the spare space on whichever axis the texture leaves
        // free. For width 1000, source width 500 and x 250: 2 * (0.5 - (250 + 250) / 1000) = 0.
        float[] transform = new float[2];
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

    /**
     * Scales the quad by source over target size so the source keeps its pixel size.
     */
    private void drawTexture(FrameBuffer source, FilterFrameRenderer renderer, int framebuffer) {
        MatrixUtils.setIdentity(matrix);
        MatrixUtils.setIdentity(matrix);
        float scaleX = source.getWidth() * 1.0f / width;
        float scaleY = source.getHeight() * 1.0f / height;
        MatrixUtils.scale(matrix, scaleX, scaleY, 1);
        blendFilter.setMvpMatrix(matrix);
        renderer.renderFilter(blendFilter, source.getTextureId(), framebuffer, -14408668,
                QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
    }

    /**
     * Order matters: target2 is filled with the source first, and only then is target's texture
     * blended onto it.
     */
    public void drawLayer(FrameBuffer source, FrameBuffer target, FrameBuffer target2, FilterFrameRenderer renderer) {
        drawTexture(source, renderer, target2.getFramebufferId()); //写入 target2
        blendFilter.setMvpMatrix(MatrixUtils.identityMatrix);
        renderer.drawBlend(target.getTextureId(), target2, blendFilter, 1, 771); // GL_ONE,  GL_ONE_MINUS_SRC_ALPHA
    }

    //自动偏移 然后绘制纹理
    public void drawItem(FrameBuffer source, ShapeGraphicItem shapeItem, FilterFrameRenderer renderer, int framebuffer) {
        MatrixUtils.setIdentity(matrix);
        float scaledWidth = source.getWidth();
        float scaledHeight = source.getHeight();
        float canvasRatio = width * 1.0f / height;
        float textureRatio = scaledWidth * 1.0f / scaledHeight;
        // scaleToFit's return replaces the matrix field, so later steps build on the fitted
        // matrix.
        matrix = MatrixUtils.scaleToFit(canvasRatio, textureRatio, false, matrix);
        float []centered =computeCenter(shapeItem);   //中心点
        float[] transform = computeOffset(canvasRatio, textureRatio, centered, scaledWidth, scaledHeight);
        float[] projection = shapeItem.getProjectionMatrix();
        float scaleX = shapeItem.getScaleFactor2() == 0 ? 1.0f : shapeItem.getScaleFactor2();
        // projection[2] acts as an extra scale, and projection[0] and projection[1] as pixel
        // offsets divided by the target size.
        float scale = projection[2] * scaleX;
        // Translate, scale, translate back: this scales about the point transform / scaleX instead
        // of the quad's origin.
        MatrixUtils.translate(matrix, transform[0] / scaleX, transform[1] / scaleX, 0);
        MatrixUtils.scale(matrix, scale, scale, 1);
        MatrixUtils.translate(matrix, -transform[0] / scaleX, -transform[1] / scaleX, 0);
        // Corrects by the gap between the scaled and raw centers, times 2 / size to get clip
        // units; Y is reversed because pixel Y grows downward.
        MatrixUtils.translate(matrix, (centered[0] - shapeItem.getShape().getCenter().x) * 2 / width, (shapeItem.getShape().getCenter().y - centered[1]) * 2 / height, 0);
        MatrixUtils.translate(matrix, projection[0] / width, projection[1] / height, 0);
        baseFilter.setMvpMatrix(matrix);
        renderer.renderFilter(baseFilter, source.getTextureId(), framebuffer, 0,
                QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        baseFilter.onOutputSizeChanged(width, height);
        blendFilter.onOutputSizeChanged(width, height);
    }
}
