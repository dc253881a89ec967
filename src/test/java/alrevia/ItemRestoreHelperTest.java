/*
 * Checks that saving a copy of the graphic item state and then restoring it leaves an existing
 * grid container holding the very same cell object. The test builds one image cell with a square
 * viewport, puts it in a grid, and adds the grid to the store from getInstance. It then runs
 * saveInstanceCopy and restoreInstanceState, in that order, on the same context.
 */
package alrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.PointF;

import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemRestoreHelperTest {

    @Test
    public void restoringACopiedStateKeepsTheGridContainersItems() {
        Context context = RuntimeEnvironment.getApplication();
        GraphicItemStore store = GraphicItemStore.getInstance(context);
        GridContainerItem grid = new GridContainerItem(context);
        GridImageItem cell = new GridImageItem(context);
        List<PointF> square = Arrays.asList(new PointF(0f, 0f), new PointF(100f, 0f), new PointF(100f, 100f), new PointF(0f, 100f));
        // The viewport and the crop edit points get the same 100 by 100 square, so the cell has
        // both a viewport and crop points when it is saved.
        cell.setViewport(square, 0f, 0f, 100, 100);
        cell.getCropViewport().setEditPoints(square);
        grid.addItems(Collections.singletonList(cell));
        store.getItems().add(grid);

        ItemRestoreInfo info = ItemRestoreHelper.saveInstanceCopy(context);
        // The restore receives the same store instance that holds the grid, so any change it makes
        // lands on the grid checked below.
        ItemRestoreHelper.restoreInstanceState(context, store, info);

        assertEquals(1, grid.getItemList().size());
        // assertSame checks object identity, so a restore that put back an equal but new cell
        // would fail here even though the size check passes.
        assertSame(cell, grid.getItemList().get(0));
    }
}
