/*
 * Receives selection and deselection events with type, path and position, plus a combined toggle
 * notice.
 */
package media.loader;

public interface SelectionCallback {
    void onItemSelected(int type, String path, int position);

    void onItemDeselected(int type, String path, int position);

    void onSelectionChanged(String path, int type, boolean isSelected);
}
