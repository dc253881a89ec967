/*
 * Holds the items of one folder under a display name and a path, kept in the order they were
 * added, plus a flag that says whether loading the folder has finished. The cover is the first
 * item, so the order in which items are added decides which one is shown.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/**
 * The media items of one folder (bucket), under its display name and its path.
 */
public class FolderGroup<T extends MediaItem2> {
    private String name;
    private String path;
    /**
     * Starts as an empty list, so add, size and isEmpty work before setItems is called. setItems
     * keeps the caller's list itself, so a change made through either reference shows in both.
     */
    private List<T> items = new ArrayList<>();
    private boolean loadingComplete;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void add(T item) {
        items.add(item);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    /**
     * The first item, or null for an empty folder.
     */
    public T getCoverItem() {
        return items.isEmpty() ? null : items.get(0);
    }

    public boolean isLoadingComplete() {
        return loadingComplete;
    }

    public void setLoadingComplete(boolean loadingComplete) {
        this.loadingComplete = loadingComplete;
    }

    @Override
    public String toString() {
        return "FolderGroup{name=" + name + ", path=" + path + ", count=" + items.size() + '}';
    }
}
