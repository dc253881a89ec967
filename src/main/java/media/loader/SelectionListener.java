/*
 * Receives selection events for single items, by type, bucket string and position, and for overall
 * changes.
 */
package media.loader;

public interface SelectionListener {
    void onItemSelected(int type, String bucket, int pos);

    void onItemDeselected(int type, String bucket, int pos);

    void onSelectionChanged(String bucket, int pos, boolean isSelected);
}
