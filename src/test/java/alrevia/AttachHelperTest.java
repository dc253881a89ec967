package alrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The edge snap that a sticker's pinch (EdgeZoomAttacher) and a mosaic handle (ItemCtrlPointHandler) drag through. */
public class AttachHelperTest {

    @Test
    public void snappedItemHoldsUntilItsMovesPassTheReleaseThreshold() {
        // Snaps within 5 of the edge and lets go after 8 of movement, as ItemCtrlPointHandler sets it up.
        AttachHelper helper = new AttachHelper(5, 8);
        assertEquals(-3f, helper.filterMove(1f, 3f), 0f);
        assertTrue(helper.isLocked());

        // One step of 6 is past the snap range but not past the release threshold: the item stays held.
        assertEquals(0f, helper.filterMove(6f, 0f), 0f);
        assertTrue(helper.isLocked());
    }
}
