/*
 * Receives the reordered list of material paths along with the path that was just added or moved
 * to the front.
 */
package app.material;

import java.util.List;

public interface MaterialListener {

    void onMaterialChanged(List<String> materials, String current);
}
