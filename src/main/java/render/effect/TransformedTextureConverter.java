/*
 * Texture converter that computes its crop projection once, in onOutputSizeChanged, and passes it
 * with transformMatrix to MatrixUtil.copyMatrix. Its drawTexture then uploads transformMatrix
 * directly as the MVP uniform, with no per-draw multiplication. updateRegion only stores the
 * region, so the projection changes at the next size change. draw uses the same centred square
 * viewport of the larger side.
 */
package render.effect;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.opengl.GLES20;

import app.crop2.CropInfo;
import app.gl.GlBuffers;
import app.util.MatrixUtil;


public class TransformedTextureConverter extends VideoRenderEffect {

    private CropInfo cropRegion = new CropInfo();
    /**
     * Scratch matrix rebuilt on each size change.
     */
    private float[] projectionMatrix = new float[16];

    public TransformedTextureConverter(Context appContext) {
        super(appContext);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        MatrixUtil.setIdentity(projectionMatrix);
        // Same formula as the region scale: for 800x800 and a region of 0.25..0.75 on both axes, w
        // and h are 1600 and main is 800. That gives a scale of (2, 2) and a translation of (0,
        // 0), so the middle half fills the view.
        float w = width / (cropRegion.maxX - cropRegion.minX);
        float h = height / (cropRegion.maxY - cropRegion.minY);

        float main = Math.max(width, height);
        MatrixUtil.scale(projectionMatrix, w / main, h / main, 1.f);

        float x = -2 * w * (cropRegion.minX + (cropRegion.maxX - cropRegion.minX) / 2 - .5f) / main;
        float y = 2 * h * (cropRegion.minY + (cropRegion.maxY - cropRegion.minY) / 2 - .5f) / main;

        MatrixUtil.translate(projectionMatrix, x, y, 0.f);

        // Runs after every rebuild, so whatever transformMatrix held before is replaced by the
        // projection.
        MatrixUtil.copyMatrix(projectionMatrix, transformMatrix);
    }

    @Override
    public boolean draw(int textureId, int frameBufferId) {
        int max = Math.max(width, height);
        // For 500x1000, max is 1000, vp_x is -250 and vp_y is 0.
        int vp_x = (width - max) / 2, vp_y = (height - max) / 2;

        drawTexture(textureId, frameBufferId, vp_x, vp_y, max, max);
        return true;
    }


    /**
     * Draws the texture into the given frame buffer using the given viewport and the precomputed
     * transform matrix.
     */
    @Override
    protected void drawTexture(int texture_id, int frameBufferId,
            int vp_x, int vp_y, int width, int height) {

        glBindFramebuffer(GL_FRAMEBUFFER, frameBufferId);
        glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        glClear(GL_COLOR_BUFFER_BIT);
        glViewport(vp_x, vp_y, width, height);

        glUseProgram(programId);

        glActiveTexture(GL_TEXTURE0);
        glBindTexture(getTextureTarget(), texture_id);

        GlBuffers.vertexBuffer.position(0);
        glVertexAttribPointer(positionLocation, 2, GL_FLOAT, false, 0, GlBuffers.vertexBuffer);
        glEnableVertexAttribArray(positionLocation);

        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 0, GlBuffers.textureBuffer);
        glEnableVertexAttribArray(texCoordLocation);

        // The precomputed matrix is sent as is; the crop region is not re-read here.
        glUniformMatrix4fv(mvpMatrixLocation, 1, false, transformMatrix, 0);
        glUniformMatrix4fv(stMatrixLocation, 1, false, getTextureTransform(), 0);

        onBeforeDraw();
        int count = 4;
        glDrawArrays(GL_TRIANGLE_STRIP, 0, count);

        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);

        setViewport(this.width, this.height);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    public void updateRegion(CropInfo region) {
        // region must be non-null; an equal region returns early and keeps the current copy.
        if (region.equals(this.cropRegion)){
          return;
        }
        try {
            // The clone keeps later changes by the caller out of this converter; if cloning is
            // refused, the caller's object itself is kept.
            this.cropRegion = (CropInfo) region.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            this.cropRegion = region;
        }
    }
}
