/*
 * Fans item events out to a list of registered listeners and passes selection changes to one
 * separate callback. Callers register with addListener and unregister with removeListener. Each
 * dispatch method calls one fixed listener callback on every registered listener, walking the list
 * from newest to oldest. The listener list and the selection callback are the only state, and no
 * dispatch method changes either one.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;
import android.view.View;

import alrevia.ItemFlags;

import java.util.ArrayList;
import java.util.List;

public class ItemEventDispatcher {
    /**
     * Keeps listeners in the order they were added and allows duplicates; every dispatch loop
     * below reads it from the last index down to 0.
     */
    private final List<ItemEventListener> listeners = new ArrayList<>();
    /**
     * A single slot rather than a list; while it is null, notifySelectionChanged does nothing.
     */
    private OnResultListener selectionCallback;

    /**
     * Null is dropped, but duplicates are not checked, so a listener added twice receives every
     * event twice.
     */
    void addListener(ItemEventListener itemEventListener) {
        if (itemEventListener != null) {
            this.listeners.add(itemEventListener);
        }
    }

    /**
     * Passes state and pressed to the callback unchanged.
     */
    void notifySelectionChanged(ItemFlags state, boolean pressed) {
        if (this.selectionCallback != null) {
            this.selectionCallback.onResult(state, pressed);
        }
    }

    /**
     * Walks from the end, so with listeners A, B, C added in that order, C is called first, then
     * B, then A. The start index is read once, so a listener added during the callback is appended
     * past i and misses this pass, while a listener that removes itself at index i leaves the
     * lower indices untouched.
     */
    public void dispatchItemDown(View view, GraphicItem item) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemPressed(view, item);
            }
        }
    }

    void dispatchItemMove(View view, GraphicItem item) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemDragged(view, item);
            }
        }
    }

    /**
     * Calls onItemScaled. Each dispatch method is tied to the one callback in its body, not to a
     * callback of a similar name, so a change to this pairing must follow the body.
     */
    void dispatchItemUp(View view, GraphicItem item) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemScaled(view, item);
            }
        }
    }

    /**
     * item1 and item2 reach onItemReplaced in the order given here.
     */
    void dispatchItemSwap(View view, GraphicItem item1, GraphicItem item2) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemReplaced(view, item1, item2);
            }
        }
    }

    /**
     * The offset point is forwarded as is, with no copy, to onItemPositionChanged.
     */
    void dispatchItemOffset(View view, GraphicItem item, PointF off) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemPositionChanged(view, item, off);
            }
        }
    }

    void dispatchItemRotate(View view, GraphicItem item) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemRotated(view, item);
            }
        }
    }

    public void dispatchItemFlip(View view, GraphicItem item) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemCopied(view, item);
            }
        }
    }

    /**
     * Forwards both items, in the same order, to onItemSwapped.
     */
    void dispatchItemMerge(View view, GraphicItem item1, GraphicItem item2) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemSwapped(view, item1, item2);
            }
        }
    }

    void dispatchItemSelect(View view, GraphicItem item) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemFlipped(view, item);
            }
        }
    }

    void dispatchItemEnter(View view, GraphicItem item) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemTapped(view, item);
            }
        }
    }

    void dispatchItemCancel(View view, GraphicItem item) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemEditClick(view, item);
            }
        }
    }

    /**
     * Takes no view or item and calls onCanvasClicked on each listener, newest first.
     */
    public void dispatchAllDone() {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onCanvasClicked();
            }
        }
    }

    void dispatchItemFocus(View view, GraphicItem item) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemDeleted(view, item);
            }
        }
    }

    /**
     * Passes item and then cur to onItemMoved.
     */
    void dispatchItemReplace(View view, GraphicItem item, GraphicItem cur) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemMoved(view, item, cur);
            }
        }
    }

    /**
     * Has no view argument, so listeners get only the item through onItemCleared.
     */
    void dispatchItemRemove(GraphicItem item) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemCleared(item);
            }
        }
    }

    /**
     * Also has no view argument; both items go to onItemChanged in argument order.
     */
    void dispatchItemTransform(GraphicItem item, GraphicItem item2) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemChanged(item, item2);
            }
        }
    }

    void dispatchItemResize(View view, GraphicItem item) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemLongPressed(view, item);
            }
        }
    }

    public void dispatchItemClick(View view, GraphicItem item) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemSelected(view, item);
            }
        }
    }

    public void dispatchItemExit(View view, GraphicItem item) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemFocused(view, item);
            }
        }
    }

    void dispatchItemHover(View view, GraphicItem item) {
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            ItemEventListener itemEventListener = this.listeners.get(i);
            if (itemEventListener != null) {
                itemEventListener.onItemDoubleTapped(view, item);
            }
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first entry equal to the argument, so a listener
     * added twice needs two calls. Null is ignored.
     */
    void removeListener(ItemEventListener itemEventListener) {
        if (itemEventListener != null) {
            this.listeners.remove(itemEventListener);
        }
    }

    /**
     * Replaces any earlier callback; passing null turns off selection notifications.
     */
    void setSelectionCallback(OnResultListener onResultListener) {
        this.selectionCallback = onResultListener;
    }
}
