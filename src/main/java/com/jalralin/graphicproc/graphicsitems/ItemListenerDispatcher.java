/*
 * Fans item events out to a list of ItemActionListener objects and to one optional
 * ItemLoadCallback host. Each dispatch method walks the list from the last-added listener to the
 * first, skips null slots and calls exactly one callback with its arguments. Because the loop
 * counts down by index, a listener that removes itself during its callback does not cause another
 * listener to be skipped or called twice.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import alrevia.ItemFlags;

public class ItemListenerDispatcher {
    /**
     * Single optional host; while it is null, dispatchHostUpdate does nothing.
     */
    private ItemLoadCallback itemHost;
    /**
     * Kept in registration order; duplicates are allowed, and each copy is notified separately.
     */
    private final List<ItemActionListener> listeners = new ArrayList<>();

    /**
     * Null listeners are never stored.
     */
    void addListener(ItemActionListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    void dispatchHostUpdate(ItemFlags borderState, boolean flag) {
        if (itemHost != null) {
            itemHost.onLoaded(borderState, flag);
        }
    }

    /**
     * Calls onItemHide on every listener, newest first.
     */
    public void dispatchTouchDown(View view, GraphicItem item) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemHide(view, item);
            }
        }
    }

    /**
     * Calls onItemScale on every listener.
     */
    void dispatchDoubleTap(View view, GraphicItem item) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemScale(view, item);
            }
        }
    }

    /**
     * Calls onItemFlip on every listener.
     */
    void dispatchSingleTap(View view, GraphicItem item) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemFlip(view, item);
            }
        }
    }

    /**
     * Calls onItemSwap with both items in the order given.
     */
    void dispatchSwap(View view, GraphicItem item1, GraphicItem item2) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemSwap(view, item1, item2);
            }
        }
    }

    /**
     * Calls onItemTouchMove with the touch point.
     */
    void dispatchMove(View view, GraphicItem item, PointF pt) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemTouchMove(view, item, pt);
            }
        }
    }

    /**
     * Calls onItemMove on every listener.
     */
    void dispatchLongPress(View view, GraphicItem item) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemMove(view, item);
            }
        }
    }

    /**
     * Calls onItemLock on every listener.
     */
    public void dispatchFlingUp(View view, GraphicItem item) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemLock(view, item);
            }
        }
    }

    /**
     * Calls onItemMerged with both items.
     */
    void dispatchReplace(View view, GraphicItem item1, GraphicItem item2) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemMerged(view, item1, item2);
            }
        }
    }

    /**
     * Calls onItemEdit on every listener.
     */
    void dispatchFocusChange(View view, GraphicItem item) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemEdit(view, item);
            }
        }
    }

    /**
     * Calls onItemRelease on every listener.
     */
    void dispatchRotate(View view, GraphicItem item) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemRelease(view, item);
            }
        }
    }

    /**
     * Calls onItemDoubleClick on every listener.
     */
    void dispatchScale(View view, GraphicItem item) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemDoubleClick(view, item);
            }
        }
    }

    /**
     * Calls onClearSelection, which takes no arguments.
     */
    public void dispatchRelease() {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onClearSelection();
            }
        }
    }

    /**
     * Calls onItemRotate on every listener.
     */
    void dispatchUnlock(View view, GraphicItem item) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemRotate(view, item);
            }
        }
    }

    /**
     * Calls onItemDrop with both items.
     */
    void dispatchMerge(View view, GraphicItem item1, GraphicItem item2) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemDrop(view, item1, item2);
            }
        }
    }

    /**
     * Calls onItemSelected without a view.
     */
    void dispatchRemove(GraphicItem item) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemSelected(item);
            }
        }
    }

    /**
     * Calls onItemReplaced without a view.
     */
    void dispatchSwapItems(GraphicItem item1, GraphicItem item2) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemReplaced(item1, item2);
            }
        }
    }

    /**
     * Calls onItemCopy on every listener.
     */
    void dispatchVisibility(View view, GraphicItem item) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemCopy(view, item);
            }
        }
    }

    /**
     * Calls onItemUnlock on every listener.
     */
    public void dispatchSelect(View view, GraphicItem item) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemUnlock(view, item);
            }
        }
    }

    /**
     * Calls onItemTouchDown on every listener.
     */
    public void dispatchDeselect(View view, GraphicItem item) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemTouchDown(view, item);
            }
        }
    }

    /**
     * Calls onItemClick on every listener.
     */
    void dispatchEnter(View view, GraphicItem item) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            ItemActionListener cb = listeners.get(i);
            if (cb != null) {
                cb.onItemClick(view, item);
            }
        }
    }

    /**
     * ArrayList.remove drops only the first match, so a listener added twice stays registered
     * once.
     */
    void removeListener(ItemActionListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Replaces any earlier host; passing null turns host updates off.
     */
    void setItemHost(ItemLoadCallback cb) {
        itemHost = cb;
    }
}
