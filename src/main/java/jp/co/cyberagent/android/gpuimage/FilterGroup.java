/*
 * Chains child filters so each draws from the texture the one before it produced, and presents the
 * chain as one filter. Children sit in filters in draw order, and flatFilters is a separate list
 * with nested groups expanded, rebuilt by updateFlatFilters after each addFilter. Drawing is gated
 * on flatFilters being non-empty but walks filters, passing intermediate results through frame
 * buffers taken from LruTextureCache. Init, size changes, destruction and the MVP matrix are
 * forwarded to the direct children.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.image.FrameBuffer;
import app.image.LruTextureCache;
import app.image.QuadBuffers;
import app.image.TextureCache;
import strings.StringDecoder;

public class FilterGroup
        extends GPUImageFilter {
    /**
     * Direct children in draw order; may hold nested FilterGroups.
     */
    protected List<GPUImageFilter> filters;
    /**
     * Flattened leaf filters; null until updateFlatFilters first runs.
     */
    protected List<GPUImageFilter> flatFilters;

    public FilterGroup(Context paramContext) {
        this(paramContext, null);
    }

    public FilterGroup(Context paramContext, List<GPUImageFilter> paramList) {
        super(paramContext);
        this.filters = paramList;
        // A null list gets a fresh empty one and returns early, so flatFilters stays null until
        // addFilter triggers a flatten; onDraw treats null as nothing to draw.
        if (this.filters == null) {
            this.filters = new ArrayList();
            return;
        }
        updateFlatFilters();
    }

    // Every filter but the last draws into a cached frame buffer; the last draws into the output frame buffer.
    private void renderFilters(int paramInt, FloatBuffer paramFloatBuffer1, FloatBuffer paramFloatBuffer2) {
        TextureCache localTextureCache = LruTextureCache.getInstance(this.mContext);
        FrameBuffer localFrameBuffer1 = null;
        int i = 0;
        // Loops over all but the last filter; with one filter the loop is skipped and it draws
        // straight into the output.
        while (i < this.filters.size() - 1) {
            GPUImageFilter localGPUImageFilter = (GPUImageFilter) this.filters.get(i);
            // Each intermediate stage gets a buffer the size of the group output, so every stage
            // renders at that size.
            FrameBuffer localFrameBuffer2 = localTextureCache.get2(this.mOutputWidth, this.mOutputHeight);
            localGPUImageFilter.setOutputFrameBuffer(localFrameBuffer2.getFramebufferId());
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, localFrameBuffer2.getFramebufferId());
            GLES20.glViewport(0, 0, localFrameBuffer2.getWidth(), localFrameBuffer2.getHeight());
            OpenGlUtils.checkGlError(StringDecoder.decode("", ""));
            // Intermediate stages use the shared full-quad buffers; only the last stage gets the
            // caller's vertex and texture coordinates.
            localGPUImageFilter.onDraw(paramInt, QuadBuffers.vertexBuffer, QuadBuffers.textureBuffer);
            // The texture just written becomes the next stage's input.
            paramInt = localFrameBuffer2.getTextureId();
            // The buffer this stage read from is released only after the stage has drawn from it,
            // so at most two are held. E.g. three filters: A writes fb1; B reads fb1, writes fb2,
            // then fb1 is released; C reads fb2 into the output, then fb2 is released.
            if (localFrameBuffer1 != null) {
                localFrameBuffer1.release();
            }
            i += 1;
            localFrameBuffer1 = localFrameBuffer2;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mOutputFrameBuffer);
        GPUImageFilter lastFilter = (GPUImageFilter) this.filters.get(this.filters.size() - 1);
        GLES20.glViewport(0, 0, this.mOutputWidth, this.mOutputHeight);
        // Re-applies the last filter's own stored matrix before it draws into the group's output.
        lastFilter.setMvpMatrix(lastFilter.mMvpMatrix);
        lastFilter.setOutputFrameBuffer(this.mOutputFrameBuffer);
        lastFilter.onDraw(paramInt, paramFloatBuffer1, paramFloatBuffer2);
        // Releases the final intermediate buffer after the last stage has sampled it.
        if (localFrameBuffer1 != null) {
            localFrameBuffer1.release();
        }
    }

    public void addFilter(GPUImageFilter paramGPUImageFilter) {
        if (paramGPUImageFilter == null) {
            return;
        }
        // Each add rebuilds the whole flat list.
        this.filters.add(paramGPUImageFilter);
        updateFlatFilters();
    }

    /**
     * Empties both lists without destroying the removed filters.
     */
    protected void clearFilters() {
        if (this.flatFilters != null) {
            this.flatFilters.clear();
        }
        if (this.filters != null) {
            this.filters.clear();
        }
    }

    public List<GPUImageFilter> getFlatFilters() {
        return this.flatFilters;
    }

    // Nested groups are expanded into their own flattened filters.
    public void updateFlatFilters() {
        if (this.filters == null) {
            return;
        }
        // Reuses the existing list, so callers holding the result of getFlatFilters see the new
        // contents.
        if (this.flatFilters == null) {
            this.flatFilters = new ArrayList();
        } else {
            this.flatFilters.clear();
        }
        Iterator localIterator = this.filters.iterator();
        while (localIterator.hasNext()) {
            GPUImageFilter localGPUImageFilter = (GPUImageFilter) localIterator.next();
            // Nested groups are flattened first so their list is current; empty ones add nothing.
            // E.g. [A, G[B, C], D] gives [A, B, C, D].
            if ((localGPUImageFilter instanceof FilterGroup)) {
                ((FilterGroup) localGPUImageFilter).updateFlatFilters();
                List localList = ((FilterGroup) localGPUImageFilter).getFlatFilters();
                if ((localList == null) || (localList.isEmpty())) {
                    continue;
                }
                this.flatFilters.addAll(localList);
                continue;
            }
            this.flatFilters.add(localGPUImageFilter);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Destroys each direct child after the superclass cleanup.
        Iterator localIterator = this.filters.iterator();
        while (localIterator.hasNext()) {
            ((GPUImageFilter) localIterator.next()).destroy();
        }
    }

    public void onDraw(int paramInt, FloatBuffer paramFloatBuffer1, FloatBuffer paramFloatBuffer2) {
        if (!isInitialized()) {
            return;
        }
        // Gated on flatFilters, yet renderFilters walks filters; onDrawArraysPre runs once for the
        // whole group before any child draws.
        if ((this.flatFilters != null) && (this.flatFilters.size() != 0)) {
            onDrawArraysPre();
            renderFilters(paramInt, paramFloatBuffer1, paramFloatBuffer2);
        }
    }

    public void onInit() {
        // Initializes direct children only and sets the flag directly instead of running the
        // superclass onInit.
        Iterator localIterator = this.filters.iterator();
        while (localIterator.hasNext()) {
            ((GPUImageFilter) localIterator.next()).init();
        }
        this.mIsInitialized = true;
    }

    public void onOutputSizeChanged(int paramInt1, int paramInt2) {
        super.onOutputSizeChanged(paramInt1, paramInt2);
        // Children get the group's size, matching the size of the intermediate buffers in
        // renderFilters.
        int j = this.filters.size();
        int i = 0;
        while (i < j) {
            ((GPUImageFilter) this.filters.get(i)).onOutputSizeChanged(paramInt1, paramInt2);
            i += 1;
        }
    }

    // Only the first filter gets the given matrix; the others get the identity.
    public void setMvpMatrix(float[] paramArrayOfFloat) {
        float[] arrayOfFloat;
        // With no filters the matrix is dropped.
        if ((this.filters != null) && (!this.filters.isEmpty())) {
            // One identity matrix instance is shared by every filter other than the first.
            arrayOfFloat = new float[16];
            Matrix.setIdentityM(arrayOfFloat, 0);
            Iterator localIterator = this.filters.iterator();
            while (localIterator.hasNext()) {
                GPUImageFilter localGPUImageFilter = (GPUImageFilter) localIterator.next();
                if (localGPUImageFilter == null) {
                    continue;
                }
                // Matched by identity, so the first filter appearing again later in the list also
                // gets the given matrix.
                if (localGPUImageFilter == this.filters.get(0)) {
                    localGPUImageFilter.setMvpMatrix(paramArrayOfFloat);
                } else {
                    localGPUImageFilter.setMvpMatrix(arrayOfFloat);
                }
            }
        }
    }
}
