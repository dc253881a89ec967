/*
 * Fans seek bar events out to the registered OnSeekListeners, and RecyclerView scroll events out
 * to the registered ItemViewHolders, which are used as RecyclerView.OnScrollListener. Both lists
 * are plain ArrayLists with no locking. Every dispatch method walks its list from the last entry
 * to the first, so the most recently added listener hears each event first. If a listener removes
 * itself during its callback, the lower indexes still to be visited do not move. A listener added
 * during a dispatch sits above the current index and is not called until the next event. Null
 * entries are skipped.
 */
package com.jalralin.track.seekbar;

import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.timeline.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

class TimelineSeekBarDispatcher {
    /**
     * add and remove ignore null, and duplicates are allowed, so a listener added twice receives
     * each event twice.
     */
    private List<TimelineSeekBar.OnSeekListener> seekBarListeners = new ArrayList<>();
    /**
     * Nulls are not filtered here; the scroll dispatch loops skip them instead.
     */
    private List<ItemViewHolder> scrollListeners = new ArrayList<>();

    void addSeekBarListener(TimelineSeekBar.OnSeekListener listener) {
        if (null != listener) {
            seekBarListeners.add(listener);
        }
    }

    void removeSeekBarListener(TimelineSeekBar.OnSeekListener listener) {
        if (null != listener) {
            // List.remove(Object) drops only the first equal entry, so one call undoes one add.
            seekBarListeners.remove(listener);
        }
    }

    public void addScrollListener(ItemViewHolder callback) {
        // Unlike seek listeners, the same holder can be added twice and is then called twice per
        // scroll event.
        scrollListeners.add(callback);
    }

    public void removeScrollListener(ItemViewHolder callback) {
        scrollListeners.remove(callback);
    }

    void dispatchTouchDown(View v, int index, int offset) {
        // Counting down from size - 1 keeps the remaining indexes valid when the current listener
        // removes itself in onTouchDown.
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onTouchDown(v, index, offset);
            }
        }
    }

    void dispatchTouchUp(View v, int index, int offset) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onTouchUp(v, index, offset);
            }
        }
    }

    /**
     * The time in microseconds and the progress value are forwarded unchanged; fromUser becomes
     * the listener's byUser argument.
     */
    void dispatchSeekChanged(View v, int index, long us, int progress, boolean fromUser) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onSeekChanged(v, index, us, progress, fromUser);
            }
        }
    }

    void dispatchScrollStateChanged(RecyclerView recyclerView, int state) {
        for (int i = scrollListeners.size() - 1; i >= 0; i--) {
            // Typed as RecyclerView.OnScrollListener, so only the two scroll callbacks are used on
            // each holder.
            RecyclerView.OnScrollListener callback = scrollListeners.get(i);
            if (null != callback) {
                callback.onScrollStateChanged(recyclerView, state);
            }
        }
    }

    void dispatchScrolled(RecyclerView recyclerView, int dx, int dy) {
        for (int i = scrollListeners.size() - 1; i >= 0; i--) {
            RecyclerView.OnScrollListener callback = scrollListeners.get(i);
            if (null != callback) {
                callback.onScrolled(recyclerView, dx, dy);
            }
        }
    }

    /**
     * Sends the clip index with the in and out times from the start of the drag; dispatchDragEnd
     * later sends the times at the end.
     */
    void dispatchDragStart(View v, int index, long originInUs, long originOutUs) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onDragStart(v, index, originInUs, originOutUs);
            }
        }
    }

    void dispatchDragEnd(View v, int index, long startUs, long endUs) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onDragEnd(v, index, startUs, endUs);
            }
        }
    }

    void dispatchPressChanged(View v, int index, boolean press) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onPressChanged(v, index, press);
            }
        }
    }

    void dispatchClick(View v, int index) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onClick(v, index);
            }
        }
    }

    void dispatchLongPress(View v, int index) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onLongPress(v, index);
            }
        }
    }

    void dispatchDoubleTap(View v, int index) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onDoubleTap(v, index);
            }
        }
    }

    /**
     * The same RectF instance goes to every listener, so a listener that changes it affects the
     * listeners called after it.
     */
    void dispatchBoundsChanged(View v, RectF rect, int index) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onBoundsChanged(v, rect, index);
            }
        }
    }

    void dispatchPositionScrolled(View v, int index, int offset) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onPositionScrolled(v, index, offset);
            }
        }
    }

    void dispatchSeekTo(View v, int index, long positionUs) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onSeekTo(v, index, positionUs);
            }
        }
    }

    void dispatchSeekFinished(View v, int index, long positionUs) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onSeekFinished(v, index, positionUs);
            }
        }
    }

    void dispatchSeekStarted(View v, int index, long positionUs) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onSeekStarted(v, index, positionUs);
            }
        }
    }

    void dispatchPlayStateChanged(View v, int index) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onPlayStateChanged(v, index);
            }
        }
    }

    /**
     * w, h and index go to onLayoutChanged's left, top and right parameters, in that order.
     */
    void dispatchLayoutChanged(View v, int w, int h, int index) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onLayoutChanged(v, w, h, index);
            }
        }
    }

    /**
     * Paired with dispatchDetached; both pass the same kind of index to every listener in reverse
     * order.
     */
    void dispatchAttached(View v, int index) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onAttached(v, index);
            }
        }
    }

    void dispatchDetached(View v, int index) {
        for (int i = seekBarListeners.size() - 1; i >= 0; i--) {
            TimelineSeekBar.OnSeekListener callback = seekBarListeners.get(i);
            if (null != callback) {
                callback.onDetached(v, index);
            }
        }
    }
}
