/*
 * Checks that FrameRenderer does not carry one clip's rotation into the next. It draws a frame
 * whose media is rotated 90 degrees, then a frame whose media is not rotated, and the private
 * modelMatrix must then be the identity. Both frames come from 64 by 64 media wrapped in a clip, a
 * clip property and a surface holder.
 */
package app.playback;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.opengl.Matrix;

import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.SurfaceHolder;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoClip2;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameRendererTest {

    /**
     * Builds a frame at time 0 whose surface holds a property pointing at a clip with 64 by 64
     * media of the given rotation; the remaining FrameInfo arguments are null.
     */
    private static FrameInfo frameOf(int mediaRotation) {
        MediaInfo media = new MediaInfo();
        media.setWidth(64);
        media.setHeight(64);
        media.setRotation(mediaRotation);
        VideoClip2 clip = new VideoClip2();
        clip.setMediaInfo(media);
        VideoClipProperty property = new VideoClipProperty();
        property.mData = clip;
        // The surface's task callback returns true for every task.
        SurfaceHolder surface = new SurfaceHolder(task -> true);
        surface.setProperty(property);
        return new FrameInfo(0, surface, null, null, null, null, null, null, null, null, null);
    }

    @Test
    public void unrotatedClipAfterRotatedOneIsDrawnUnrotated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FrameRenderer renderer = new FrameRenderer(context);
        // Drawing the rotated frame first leaves whatever rotation it sets in the matrix, so the
        // second draw has to replace it.
        renderer.drawFrame(frameOf(90), 64, 64);
        renderer.drawFrame(frameOf(0), 64, 64);

        // modelMatrix is private, so it is read through reflection.
        Field field = FrameRenderer.class.getDeclaredField("modelMatrix");
        field.setAccessible(true);
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        // The tolerance of 1e-6 allows for float rounding left by the earlier rotation.
        assertArrayEquals(identity, (float[]) field.get(renderer), 1e-6f);
    }
}
