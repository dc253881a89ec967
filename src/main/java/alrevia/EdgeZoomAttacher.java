package alrevia;

import android.graphics.RectF;

import java.util.Arrays;
import java.util.List;

/**
 * A helper class to handle edge-based zoom attachments for four directions (Left, Right, Top,
 * Bottom). It computes whether the user's pinch zoom should "snap" to a certain edge, by using
 * an {@link AttachHelper} for each edge.
 */
public class EdgeZoomAttacher
{
    private final String tag = "AttachEdgeAtZoom";

    /**
     * Represents any of the four edges (Left, Right, Top, Bottom), along with references to the
     * specific {@link AttachHelper}, as well as offsets, translations, and other reference values.
     */
    private static class EdgeZoomItem
    {
        float                translation;       // amount to compare with AttachHelper
        float                offsetCanvas;      // offset from zoom and canvas
        float                sizeReference;     // reference size, typically width or height
        int                  edge;              // which edge (1=left, 2=right, 4=top, 8=bottom)
        AttachHelper         helper;            // the helper controlling lock/unlock

        EdgeZoomItem(int edge, AttachHelper helper)
        {
            this.edge   = edge;
            this.helper = helper;
        }

        @Override
        public String toString() {
            return "EdgeZoomItem{" +
                    "mEdge=" + edge +
                    ", mTranslationReferenceZoom=" + translation +
                    ", mOffsetReferenceCanvas=" + offsetCanvas +
                    ", mSizeReferenceCalculation=" + sizeReference +
                    '}';
        }
    }

    private final List<EdgeZoomItem> items;
    private EdgeZoomItem             selectedItem;

    /**
     * Initializes edges and their corresponding attach helpers.
     */
    public EdgeZoomAttacher(int canvasWidth, int canvasHeight)
    {
        // The list has a fixed size; edge codes are bit values 1 left, 2 right, 4 top, 8 bottom.
        // Each helper gets the canvas width as its snap threshold and the height as its release
        // threshold.
        items = Arrays.asList(
                new EdgeZoomItem(1, new AttachHelper(canvasWidth, canvasHeight)),  // left
                new EdgeZoomItem(4, new AttachHelper(canvasWidth, canvasHeight)),  // top
                new EdgeZoomItem(2, new AttachHelper(canvasWidth, canvasHeight)),  // right
                new EdgeZoomItem(8, new AttachHelper(canvasWidth, canvasHeight))   // bottom
        );
    }

    /**
     * If there's a currently selected edge zoom item, this method locks every other edge that
     * also lines up at the given zoom and releases the rest.
     *
     * @param canvasRect    bounding rectangle for the canvas area
     * @param viewRect      the "base" rectangle before zoom
     * @param currentZoom   current zoom factor
     * @param scaledRect    the scaled rectangle after applying the zoom factor
     */
    private void applyOffsetsToOthers(RectF canvasRect,
                                      RectF viewRect,
                                      float currentZoom,
                                      RectF scaledRect)
    {
        if (selectedItem == null) {
            return;
        }

        for (EdgeZoomItem item : items)
        {
            // compare only items not 'selected'
            if (item == selectedItem) {
                continue;
            }

            // recalculate offsets
            computeEdgeOffset(canvasRect, scaledRect, viewRect, item);

            // distance of this edge from the canvas edge at the given zoom
            double distance = item.offsetCanvas + ((1f - currentZoom) * item.sizeReference / 2f);
            double offsetThreshold = 0.01;
            if (Math.abs(distance) < offsetThreshold) {
                item.helper.lock();
            } else {
                item.helper.reset();
            }
        }
    }

    /**
     * Loops over the four edges, finds which one is closest to the user's scaled bounding box,
     * and returns the corresponding {@link EdgeZoomItem}.
     */
    private EdgeZoomItem findBestEdge(RectF canvasRect, RectF scaledRect, RectF viewRect)
    {
        EdgeZoomItem bestEdge   = null;
        float        minOffset  = Float.MAX_VALUE;
        // For a square view both flags are false, so on a tie the first edge in list order wins.
        boolean      isWideCanvas = (viewRect.width() / viewRect.height()) > 1f;
        boolean      isTallCanvas = (viewRect.width() / viewRect.height()) < 1f;

        for (EdgeZoomItem item : items)
        {
            computeEdgeOffset(canvasRect, scaledRect, viewRect, item);
            float absOffset    = Math.abs(item.offsetCanvas);
            double offsetDelta = minOffset - absOffset;

            // If it's closer, choose that edge. If they're nearly the same offset,
            // pick whichever is most relevant to the orientation (wide vs tall).
            if (minOffset > absOffset
                    || (Math.abs(offsetDelta) < 0.01
                        && ((isWideCanvas && (item.edge == 4 || item.edge == 8))
                            || (isTallCanvas && (item.edge == 1 || item.edge == 2))))) {
                minOffset = absOffset;
                bestEdge  = item;
            }
        }

        return bestEdge;
    }

    /**
     * Checks if a particular edge is currently attached/locked.
     */
    private boolean isEdgeAttached(int edge)
    {
        for (EdgeZoomItem item : items) {
            if (item.edge == edge) {
                return item.helper.isLocked();
            }
        }
        return false;
    }

    /**
     * Computes the offset/translation difference between the user’s scaled rect and the “base”
     * canvas rect at a given edge. This offset is stored in the {@link EdgeZoomItem} so it can be
     * used to decide whether the AttachHelper should lock the zoom.
     */
    private void computeEdgeOffset(
            RectF canvasRect,   // bounding rectangle for the current canvas
            RectF scaledRect,   // user's scaled (zoomed) rectangle
            RectF viewRect,     // base rectangle before zoom
            EdgeZoomItem item   // the item storing results
    ) {
        float translationDelta;
        float offsetDelta;
        float size;

        switch (item.edge)
        {
            case 4: // top edge
                size             = viewRect.height();  // reference size for the top edge
                // translation is how far the scaled edge has moved inward; offsetCanvas is the gap
                // between the view edge and the canvas edge at zoom 1.
                translationDelta = scaledRect.top    - viewRect.top;
                offsetDelta      = viewRect.top      - canvasRect.top;
                break;

            case 8: // bottom edge
                size             = viewRect.height();
                translationDelta = viewRect.bottom   - scaledRect.bottom;
                offsetDelta      = canvasRect.bottom - viewRect.bottom;
                break;

            case 1: // left edge
                size             = viewRect.width();
                translationDelta = scaledRect.left   - viewRect.left;
                offsetDelta      = viewRect.left     - canvasRect.left;
                break;

            case 2: // right edge
                size             = viewRect.width();
                translationDelta = viewRect.right    - scaledRect.right;
                offsetDelta      = canvasRect.right  - viewRect.right;
                break;

            default:
                translationDelta = 0f;
                offsetDelta      = 0f;
                size             = 0f;
                break;
        }

        item.translation = translationDelta;
        item.offsetCanvas = offsetDelta;
        item.sizeReference = size;
    }

    /**
     * Releases all edges except the selected one.
     */
    private void detachOthers()
    {
        for (EdgeZoomItem item : items)
        {
            // equals here is identity, so with no selection every helper is reset.
            if (!item.equals(selectedItem)) {
                item.helper.reset();
            }
        }
    }

    /**
     * Main entry point for determining how the user's zoom "snaps" to one of the edges if close
     * enough. The final returned zoom value might be the user’s current zoom if there's no edge
     * being attached, or a recalculated zoom that corresponds to the snapping.
     *
     * @param zoom       the user’s current pinch zoom factor
     * @param canvasRect the bounding rectangle of the canvas
     * @param viewRect   the base bounding rectangle BEFORE zoom
     * @return the possibly adjusted zoom factor
     */
    public float attachAtZoom(float zoom,
                              RectF canvasRect, RectF viewRect)
    {
        // Build the scaled rect from the base rect by shrinking its width/height
        RectF scaledRect = new RectF(viewRect);
        // A zoom below 1 gives positive insets and shrinks the rect. Example: width 200 at zoom
        // 0.9 gives an inset of 10 per side.
        float diffWidth  = (viewRect.width()  * (1f - zoom)) / 2f;
        float diffHeight = (viewRect.height() * (1f - zoom)) / 2f;
        scaledRect.inset(diffWidth, diffHeight);

        // If there's already a selected item, see if we can keep using it
        if (selectedItem != null)
        {
            // Recompute the offset for that item
            computeEdgeOffset(canvasRect, scaledRect, viewRect, selectedItem);

            // Let the AttachHelper do the "filterMove" test
            float filteredMove = selectedItem.helper.filterMove(
                    selectedItem.translation,
                    selectedItem.offsetCanvas
            );

            // Now compute the new zoom needed based on that filtered offset
            float nextZoom = 1f - (filteredMove * 2f) / selectedItem.sizeReference;

            // If it’s still attached, we keep it
            if (selectedItem.helper.isAttached())
            {
                if (!selectedItem.helper.isLocked()) {
                    detachOthers();
                }
                // While attached, the zoom follows the snapped move, not the user's pinch.
                zoom = nextZoom;
            }
            else
            {
                // Releasing clears selectedItem, so the search below runs in this same call.
                releaseAll();
            }
        }

        // If there's no currently selected item (or we just released everything),
        // search for the best new edge to attach
        if (selectedItem == null)
        {
            EdgeZoomItem bestEdge = findBestEdge(canvasRect, scaledRect, viewRect);
            if (bestEdge == null) {
                return zoom;
            }

            // compute zoom for best edge
            float filteredMove = bestEdge.helper.filterMove(
                    bestEdge.translation,
                    bestEdge.offsetCanvas
            );
            float nextZoom = 1f - (filteredMove * 2f) / bestEdge.sizeReference;

            if (bestEdge.helper.isAttached())
            {
                selectedItem = bestEdge;
                // Other edges are checked against the snapped zoom, so corners that line up lock
                // together.
                applyOffsetsToOthers(canvasRect, viewRect, nextZoom, scaledRect);
                zoom         = nextZoom;
            }
        }

        return zoom;
    }

    /**
     * @return true if the bottom edge is currently attached
     */
    public boolean isBottomAttached() {
        return isEdgeAttached(8);
    }

    /**
     * @return true if the right edge is currently attached
     */
    public boolean isRightAttached() {
        return isEdgeAttached(2);
    }

    /**
     * @return true if the left edge is currently attached
     */
    public boolean isLeftAttached() {
        return isEdgeAttached(1);
    }

    /**
     * @return true if the top edge is currently attached
     */
    public boolean isTopAttached() {
        return isEdgeAttached(4);
    }

    /**
     * Resets all edges back to "normal" (unlocked/unattached) and clears the selection.
     */
    public void releaseAll()
    {
        for (EdgeZoomItem item : items) {
            item.helper.reset();
        }
        selectedItem = null;
    }
}
