/*
 * Chains child filters so each one's output feeds the next, and flattens nested groups into a
 * separate merged list. Every child but the last draws into a pooled frame buffer at the group's
 * output size. Its texture is passed on, and the buffer is recycled once the next child has drawn
 * from it. The last child draws straight into the group's own output frame buffer. Init, resize
 * and destroy go to the direct children, and only the first child keeps the caller's MVP matrix.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.gl.FrameBufferCache;
import app.gl.FrameBufferPool;
import app.gl.GlBuffers;
import app.gl.TextureFrameBuffer;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class FilterGroupBase extends GPUImageFilter {
    protected List<GPUImageFilter> filters;
    /**
     * Flat list built by updateMergedFilters. It stays null for a group built without filters
     * until one is added, and onDraw draws nothing while it is null or empty.
     */
    protected List<GPUImageFilter> mergedFilters;

    public FilterGroupBase(Context context, List<GPUImageFilter> filters) {
        super(context);

        this.filters = filters;
        if (this.filters == null) {
            this.filters = new ArrayList<>();
        } else {
            updateMergedFilters();
        }
    }

    public FilterGroupBase(Context context) {
        this(context, null);
    }

    private void renderFilters(int sourceTexId, FloatBuffer vertexBuf, FloatBuffer texCoordBuf) {
        FrameBufferPool pool = FrameBufferCache.getInstance(mContext);
        // Example with three children: the first draws into buffer A, and the second reads A and
        // draws into B, after which A is recycled. The last reads B into the output, and then B is
        // recycled.
        TextureFrameBuffer previousFrameBuffer = null;
        int currentTexId = sourceTexId;

        // Every filter but the last renders into a pooled frame buffer that feeds the next one
        for (int i = 0; i < filters.size() - 1; i++) {
            GPUImageFilter filter = filters.get(i);
            TextureFrameBuffer nextFrameBuffer = pool.get2(mOutputWidth, mOutputHeight);
            filter.setOutputFrameBuffer(nextFrameBuffer.getFramebufferId());
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, nextFrameBuffer.getFramebufferId());
            GLES20.glViewport(0, 0, nextFrameBuffer.getWidth(), nextFrameBuffer.getHeight());
            OpenGlUtils.checkGlError("onDraw1");
            // Intermediate passes use the shared full-screen buffers, and only the last child gets
            // the caller's vertex and texture coordinates.
            filter.onDraw(currentTexId, GlBuffers.vertexBuffer, GlBuffers.textureBuffer);
            currentTexId = nextFrameBuffer.getTextureId();
            if (previousFrameBuffer != null) {
                previousFrameBuffer.recycle();
            }

            previousFrameBuffer = nextFrameBuffer;
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOutputFrameBuffer);
        GPUImageFilter lastFilter = filters.get(filters.size() - 1);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);

        // The last child draws with the matrix it already holds, which setMvpMatrix left as
        // identity unless it is also the first child.
        lastFilter.setMvpMatrix(lastFilter.mMvpMatrix);
        lastFilter.setOutputFrameBuffer(mOutputFrameBuffer);
        lastFilter.onDraw(currentTexId, vertexBuf, texCoordBuf);
        if (previousFrameBuffer != null) {
            previousFrameBuffer.recycle();
        }
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }

        filters.add(filter);
        // Rebuilt on every add so the emptiness check in onDraw sees the new child.
        updateMergedFilters();
    }

    protected void clearFilterLists() {
        if (mergedFilters != null) {
            mergedFilters.clear();
        }

        if (filters != null) {
            filters.clear();
        }
    }

    public List<GPUImageFilter> getMergedFilters() {
        return mergedFilters;
    }

    public void updateMergedFilters() {
        if (filters == null) {
            return;
        }

        if (mergedFilters == null) {
            mergedFilters = new ArrayList<>();
        } else {
            mergedFilters.clear();
        }

        List<GPUImageFilter> childFilters;

        for (GPUImageFilter filter : filters) {
            // Nested groups are refreshed first and contribute their own flattened children, and a
            // nested group with no filters adds nothing.
            if (filter instanceof FilterGroupBase) {
                FilterGroupBase groupFilter = (FilterGroupBase) filter;
                groupFilter.updateMergedFilters();
                childFilters = groupFilter.getMergedFilters();
                if (childFilters == null || childFilters.isEmpty())
                    continue;
                mergedFilters.addAll(childFilters);
            } else {
                mergedFilters.add(filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureCoordinateBuffer) {
        // Nothing is drawn before onInit has run.
        if (!isInitialized()) {
            return;
        }

        if (mergedFilters != null && mergedFilters.size() != 0) {
            onDrawArraysPre();
            renderFilters(textureId, vertexBuffer, textureCoordinateBuffer);
        }
    }

    @Override
    public void onInit() {
        // super.onInit is not called, so the group builds no program of its own. It only
        // initialises each direct child and marks itself ready.
        for (GPUImageFilter filter : filters) {
            filter.init();
        }
        mIsInitialized = true;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        // The pooled intermediate buffers used while drawing take this same group size.
        for (int i = 0, size = filters.size(); i < size; i++) {
            filters.get(i).onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void setMvpMatrix(float[] mvpMatrix) {
        // An empty group ignores the matrix.
        if (filters == null || filters.isEmpty()) {
            return;
        }

        float[] identityMatrix = new float[16];
        Matrix.setIdentityM(identityMatrix, 0);

        for (GPUImageFilter filter : filters) {
            if (filter == null) {
                continue;
            }

            // Only the child at index 0 maps its geometry with the caller's matrix, and all later
            // children draw with identity.
            if (filter == filters.get(0)) {
                filter.setMvpMatrix(mvpMatrix);
            } else {
                filter.setMvpMatrix(identityMatrix);
            }
        }
    }

}
