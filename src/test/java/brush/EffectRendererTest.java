/*
 * Checks that a renderer reused on a second, larger target returns a bitmap the size of that
 * target. Both calls share one 50 by 50 mask and the stroke path set before the first call.
 */
package brush;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Path;

import app.edit.model.ItemState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectRendererTest {

    @Test
    public void aLargerSecondTargetGetsAResultOfItsOwnSize() {
        ItemState state = ItemState.createDefault();
        state.mode = 0;
        EffectRenderer renderer = EffectRenderer.create(RuntimeEnvironment.getApplication(), state);
        renderer.strokePath = new Path();  // the stroke as the first detection left it
        Bitmap mask = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);

        renderer.process(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), mask);
        // The first call used a 100 by 100 target. A result sized from that call would report
        // width 100 rather than 200.
        Bitmap second = renderer.process(Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888), mask);

        assertEquals(200, second.getWidth());
        assertEquals(160, second.getHeight());
    }
}
