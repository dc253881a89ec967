package media.loader;

import java.util.ArrayList;
import java.util.List;

import app.util.FileUtils2;

/**
 * The paths of the picked media files, in the order they were picked, and who is told of changes.
 */
public class MediaSelector {
    private final List<String> selectedPaths = new ArrayList<>();
    private final List<SelectionListener> listeners = new ArrayList<>();

    /**
     * The folders that hold at least one picked file.
     */
    public List<String> getSelectedBucketPaths() {
        List<String> buckets = new ArrayList<>();
        for (String path : selectedPaths) {
            String bucket = FileUtils2.getParentPath(path);
            if (!buckets.contains(bucket)) {
                buckets.add(bucket);
            }
        }
        return buckets;
    }

    public boolean isSelected(String path) {
        return selectedPaths.contains(path);
    }

    /**
     * Picks the path, or drops it when already picked; returns whether it is picked now.
     */
    public boolean toggle(String path) {
        if (selectedPaths.remove(path)) {
            return false;
        }
        selectedPaths.add(path);
        return true;
    }

    public void setSelectedPaths(List<String> paths) {
        selectedPaths.clear();
        if (paths != null) {
            selectedPaths.addAll(paths);
        }
    }

    public void clear() {
        selectedPaths.clear();
    }

    public void addListener(SelectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    public void select(int type, String path, int position) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onItemSelected(type, path, position);
        }
    }

    public void deselect(int type, String path, int position) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onItemDeselected(type, path, position);
        }
    }

    public void notifySelectionChanged(String path, int position, boolean isSelected) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onSelectionChanged(path, position, isSelected);
        }
    }
}
