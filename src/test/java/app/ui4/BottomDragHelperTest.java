/*
 * Checks the drag range and the top clamp of a drag helper. An anonymous subclass fixes its top
 * bar, bottom bar, content and drag views. Each view is laid out directly at a chosen height, so
 * the helper reads real heights without a layout pass.
 */
package app.ui4;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.jalralin.graphicproc.graphicsitems.ItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The drag bounds of a panel in the middle of a screen with a top and a bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomDragHelperTest {

    /**
     * layout() sets the bounds outright, so getHeight() returns the given height without a measure
     * pass.
     */
    private static View viewOfHeight(Context context, int height) {
        View view = new View(context);
        view.layout(0, 0, 500, height);
        return view;
    }

    @Test
    public void dragBoundsUseTheMiddleHeightLeftBetweenTheBars() {
        Context context = RuntimeEnvironment.getApplication();
        View top = viewOfHeight(context, 100);
        View bottom = viewOfHeight(context, 200);
        View content = viewOfHeight(context, 1000);
        View drag = viewOfHeight(context, 900);
        // The overrides hand the helper the four views built above. getItemView returns null, and
        // the checks pass without an item view.
        BottomDragHelper helper = new BottomDragHelper(context) {
            @Override public View getTopBarView() { return top; }
            @Override public View getBottomBarView() { return bottom; }
            @Override public View getContentView() { return content; }
            @Override public View getDragView() { return drag; }
            @Override public ItemView getItemView() { return null; }
        };

        // 1000 - 100 - 200 = 700 left in the middle for a 900 high panel: 200 overflow.
        assertEquals(100, helper.getDragRange());
        // With 700 left in the middle and a 900 high panel, a requested top of -1000 is limited to
        // -200, the overflow. The range of 100 asserted above equals the top bar's height here.
        assertEquals(-200, helper.clampTop(-1000, -10));
    }
}
