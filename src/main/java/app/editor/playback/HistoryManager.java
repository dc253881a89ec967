/*
 * Records editor history as stacks of HistoryState entries: a primary undo/redo pair, and a
 * secondary pair used while primaryActive is false. recordAction takes a snapshot from the current
 * StateProvider, recordStateWithClip wraps it, and pushState puts it on the active undo stack and
 * clears the matching redo stack. undo and redo move entries between the stacks, pass a state to
 * the HistoryBackend, show a toast, post a HistoryChangedEvent and notify listeners. setMode
 * chooses the provider and backend pair, and getInstance runs it before returning the instance.
 * The switch methods refresh the top entry and move history between the two pairs.
 */
package app.editor.playback;

import android.content.Context;
import android.text.TextUtils;

import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.instashot.common.ClipItem;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;

import app.util.AppLog;
import app.util2.AppToast;
import app.util2.ContextUtils;
import app.util2.EventBusHelper;

import app.clip.ClipChangeListener;
import app.history.ResourceIds;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.model.HistoryChangedEvent;

import androidx.arch.core.util.Function;

/**
 * 时间线状态的撤退/重做历史记录管理器（单例，mode 双模式）。
 *
 * <p>调用 {@link #recordAction(int)} 或 {@link #recordState(int, TimelineSnapshot)}
 * 生成一条可撤退的快照记录。
 *
 * <h2>栈切换</h2>
 * 通过 {@link #switchToPrimary()} / {@link #switchToSecondary()} 在主撤退/重做栈与快照栈之间切换。
 */
public class HistoryManager {
    private static final String TAG = StringDecoder.decode("", "");

    public static int MODE_PRIMARY = 0;
    public static int MODE_SECONDARY = 1;
    /**
     * Static, so it is shared beyond any one instance; setMode compares against it to skip
     * rebuilding the same pair.
     */
    private static int mode = MODE_PRIMARY;

    /**
     * Published by getInstance only after setMode has run, using double-checked locking on the
     * class.
     */
    private static volatile HistoryManager sInstance = null;
    /**
     * Locale-wrapped; both the services here and the providers and backends built in setMode use
     * it.
     */
    private final Context context;
    private final EditorServices itemHost;

    /**
     * Supplies snapshots for recordAction and the switch methods; while null, loadState returns an
     * empty TimelineSnapshot.
     */
    private StateProvider builder;
    /**
     * Applies states on undo and redo and holds the enabled flag; while null, undo, redo and the
     * item listener do nothing.
     */
    private HistoryBackend playback;

    /**
     * The bottom entry is a baseline that undo never pops, because canUndo and undo both need at
     * least two entries.
     */
    private final Stack<HistoryState> undoStack = new Stack<>();
    private final Stack<HistoryState> redoStack = new Stack<>();

    /**
     * Used in place of the primary pair while primaryActive is false; both are cleared on every
     * switch.
     */
    private final Stack<HistoryState> undoSnapshotStack = new Stack<>();
    private final Stack<HistoryState> redoSnapshotStack = new Stack<>();

    private final List<HistoryListener> listeners = new ArrayList<>();
    /**
     * Selects which stack pair pushState, undo, redo, canUndo and canRedo work on.
     */
    private volatile boolean primaryActive = true;

    /**
     * Turns item events into recordAction calls. Each callback first checks that a backend exists
     * and is enabled, so setEnabled(false) silences it. The first matching instanceof branch wins,
     * and an item of none of these types records nothing.
     */
    private final ClipChangeListener iItemListener = new NoopListener() {
        @Override
        public void onItemRemoved(com.jalralin.graphics.entity.TimelineItem item) {
            if (playback == null) return;
            if (!playback.isEnabled()) return;

            if (item instanceof StickerItem || item instanceof ImageItem) {
                recordAction(ResourceIds.STICKER_DELETE);
            } else if (item instanceof TextItem) {
                recordAction(ResourceIds.TEXT_DELETE);
            } else if (item instanceof ClipItem) {
                recordAction(ResourceIds.EFFECT_DELETE);
            } else if (item instanceof ImageItem4) {
                recordAction(ResourceIds.MOSAIC_DELETE);
            }

        }

        @Override
        public void onItemAdded(com.jalralin.graphics.entity.TimelineItem item) {
            if (playback == null) return;
            if (!playback.isEnabled()) return;

            if (item instanceof StickerItem || item instanceof ImageItem) {
                recordAction(ResourceIds.STICKER_TEXT);
            } else if (item instanceof TextItem) {
                TextItem textItem = (TextItem) item;
                // A text item that still holds the placeholder space text is not recorded as
                // added.
                if (TextUtils.equals(textItem.getText(), TextItem.getSpaceText(context))) {
                    return;
                }
                recordAction(ResourceIds.TEXT);
            } else if (item instanceof ClipItem && !((ClipItem) item).isTextEmpty()) {
                recordAction(ResourceIds.EFFECT);
            } else if (item instanceof ImageItem4) {
                recordAction(ResourceIds.MOSAIC);
            }

        }

        @Override
        public void onItemChanged(com.jalralin.graphics.entity.TimelineItem item) {
            if (playback == null) return;
            if (!playback.isEnabled()) return;

            if (item instanceof StickerItem || item instanceof ImageItem) {
                recordAction(ResourceIds.STICKER_ADJUST);
            } else if (item instanceof TextItem) {
                recordAction(ResourceIds.TEXT_ADJUST);
            } else if (item instanceof ClipItem) {
                recordAction(ResourceIds.EFFECT_EDIT);
            } else if (item instanceof ImageItem4) {
                recordAction(ResourceIds.MOSAIC_ADJUST);
            }
        }

        // The four position arguments are not used, so a size change records the same action as
        // onItemChanged.
        @Override
        public void onItemSizeChanged(com.jalralin.graphics.entity.TimelineItem item, int editPosition, int currentPosition,
                      int oldPosition, int newPosition) {
            if (playback == null) return;
            if (!playback.isEnabled()) return;

            if (item instanceof StickerItem || item instanceof ImageItem) {
                recordAction(ResourceIds.STICKER_ADJUST);
            } else if (item instanceof TextItem) {
                recordAction(ResourceIds.TEXT_ADJUST);
            } else if (item instanceof ClipItem) {
                recordAction(ResourceIds.EFFECT_EDIT);
            } else if (item instanceof ImageItem4) {
                recordAction(ResourceIds.MOSAIC_ADJUST);
            }

        }
    };

    private HistoryManager(Context context) {
        this.context = ContextUtils.wrapWithLocale(context);
        this.itemHost = new EditorServices(this.context);
    }

    private void notifyStateAdded(HistoryState state) {
        // Listeners run while this thread holds the same lock that addListener, removeListener and
        // clearAll take.
        synchronized (listeners) {
            for (HistoryListener listener : listeners) {
                listener.onStateAdded(state);
            }
        }
    }

    private void notifyStateRemoved(HistoryState state) {
        synchronized (listeners) {
            for (HistoryListener listener : listeners) {
                listener.onStateRemoved(state);
            }
        }
    }

    private void onHistoryChanged(String action, HistoryState state) {
    }

    /**
     * Only the first call's context is kept. Here mode already equals MODE_PRIMARY, but builder is
     * still null, so setMode builds the pair.
     */
    public static HistoryManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (HistoryManager.class) {
                if (sInstance == null) {
                    HistoryManager instance = new HistoryManager(context);
                    instance.setMode(MODE_PRIMARY);
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    private void registerListeners() {
        itemHost.clipManager.addChangeListener(iItemListener);
        itemHost.itemsHost.addTimelineListener(iItemListener);
    }

    private void pushState(HistoryState state) {
        if (state == null || state.state == null) return;

        // Runs on every CLIP_OP push, before the empty check, so a state that is then dropped
        // still registers the listener.
        if (state.type == ResourceIds.CLIP_OP) {
            registerListeners();
        }

        // A CLIP_OP state is dropped only when media clips, effect clips and the item snapshot are
        // all null or empty. For example, a state with no media clips but one effect clip is kept.
        if (state.type == ResourceIds.CLIP_OP) {
            List<VideoClip2> mediaClips = state.state.mediaClips;
            if (mediaClips == null || mediaClips.size() == 0) {
                List<VideoClip> effectClips = state.state.effectClips;
                if ((effectClips == null || effectClips.size() == 0)
                        && state.state.itemSnapshot == null) {
                    return;
                }
            }
        }

        // A new entry discards redo history for the active pair only.
        if (primaryActive) {
            redoStack.clear();
            undoStack.push(state);
        } else {
            redoSnapshotStack.clear();
            undoSnapshotStack.push(state);
        }

        onHistoryChanged(StringDecoder.decode("", ""), state);
        EventBusHelper.getInstance().postEvent(new HistoryChangedEvent());
    }

    public void addListener(HistoryListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            // contains compares with equals, so a listener is stored at most once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Example: with the undo stack at [A, B, C], C is popped onto redo. A new state is applied
     * that has C's clip and type but B's snapshot, so the editor returns to B while the backend
     * still knows which action was undone.
     */
    public void undo(Context context) {
        AppLog.error(TAG, StringDecoder.decode("", ""));
        if (playback == null) return;

        HistoryState current = new HistoryState();
        HistoryState target;

        if (primaryActive) {
            if (undoStack.size() <= 1) return;
            target = undoStack.pop();
            redoStack.push(target);

            HistoryState head = undoStack.lastElement();
            current.clip = target.clip;
            current.state = head.state;
            current.type = target.type;
        } else {
            if (undoSnapshotStack.size() <= 1) return;
            target = undoSnapshotStack.pop();
            redoSnapshotStack.push(target);

            HistoryState head = undoSnapshotStack.lastElement();
            current.clip = target.clip;
            current.state = head.state;
            current.type = target.type;
        }

        // current is a new object, so undo does not change any stored entry; listeners receive
        // this object.
        playback.apply(current);
        onHistoryChanged(StringDecoder.decode("", ""), target);

        // 显示 Toast
        AppToast.showTextAlt(context, HistoryTitleResolver.INSTANCE.getRedoTitle(context, target.type, primaryActive));
        EventBusHelper.getInstance().postEvent(new HistoryChangedEvent());

        notifyStateAdded(current);
    }

    public boolean canUndo() {
        if (primaryActive) {
            return undoStack.size() > 1;
        } else {
            return undoSnapshotStack.size() > 1;
        }
    }

    public boolean canRedo() {
        if (primaryActive) {
            return !redoStack.empty();
        } else {
            return !redoSnapshotStack.empty();
        }
    }

    /**
     * Before leaving, the top primary entry's snapshot is replaced with the builder's current
     * state and addFlag is set. A lone baseline entry is left as it is. The method returns false
     * without changes when already secondary or when no builder is set.
     */
    public boolean switchToSecondary() {
        if (builder == null || !primaryActive) return false;

        if (undoStack.size() > 1) {
            HistoryState state = undoStack.pop();
            state.state = builder.getCurrentState();
            state.addFlag = true;
            undoStack.push(state);
        }

        primaryActive = false;
        undoSnapshotStack.clear();
        redoSnapshotStack.clear();
        return true;
    }

    /**
     * Same as switchToSecondary, but it uses the given snapshot and so needs no builder.
     */
    public boolean switchWithState(TimelineSnapshot snapshot) {
        if (!primaryActive) return false;

        if (undoStack.size() > 1) {
            HistoryState state = undoStack.pop();
            state.state = snapshot;
            state.addFlag = true;
            undoStack.push(state);
        }

        primaryActive = false;
        undoSnapshotStack.clear();
        redoSnapshotStack.clear();
        return true;
    }

    /**
     * Merges the secondary stack into the primary one. Example: [S0, S1, S2] refreshes S2 with the
     * current state, drops S0, and appends S1 then S2 to the undo stack. A lone [S0] is refreshed
     * and then dropped, so nothing is added.
     */
    public boolean switchToPrimary() {
        if (builder == null || primaryActive) return false;

        // More than one secondary entry means new actions were taken there, so primary redo is
        // discarded.
        if (undoSnapshotStack.size() > 1) {
            redoStack.clear();
        }

        if (undoSnapshotStack.size() > 0) {
            HistoryState state = undoSnapshotStack.pop();
            state.state = builder.getCurrentState();
            state.addFlag = true;
            undoSnapshotStack.push(state);
            // Stack extends Vector, so this removes the bottom entry by index.
            undoSnapshotStack.remove(0);
        }

        undoStack.addAll(undoSnapshotStack);
        primaryActive = true;
        undoSnapshotStack.clear();
        redoSnapshotStack.clear();
        return true;
    }

    /**
     * The popped entry goes back onto undo and is applied with its own snapshot, whereas undo
     * builds a new state.
     */
    public void redo(Context context) {
        AppLog.error(TAG, StringDecoder.decode("", ""));
        if (playback == null) return;

        HistoryState target;

        if (primaryActive) {
            if (redoStack.empty()) return;
            target = redoStack.pop();
            undoStack.push(target);
        } else {
            if (redoSnapshotStack.empty()) return;
            target = redoSnapshotStack.pop();
            undoSnapshotStack.push(target);
        }

        playback.apply(target);
        onHistoryChanged(StringDecoder.decode("", ""), target);

        // 显示 Toast
        AppToast.showTextAlt(context, HistoryTitleResolver.INSTANCE.getUndoTitle(context, target.type, primaryActive));
        EventBusHelper.getInstance().postEvent(new HistoryChangedEvent());

        notifyStateRemoved(target);
    }

    public ClipChangeListener getItemListener() {
        return iItemListener;
    }

    public boolean isRecording() {
        return playback != null && playback.isEnabled();
    }

    public void recordAction(int actionType) {
        TimelineSnapshot state = loadState(actionType);
        recordState(actionType, state);
    }

    public void recordState(int actionType, TimelineSnapshot state) {
        recordStateWithClip(actionType, state, null);
    }

    /**
     * A CLIP_OP with no clip uses the first timeline clip when one exists. The stored clip is
     * always a copyItem result rather than the caller's reference; in the first-clip case copyItem
     * runs twice.
     */
    public void recordStateWithClip(int actionType, TimelineSnapshot state, VideoClipItem clip) {
        if (actionType == ResourceIds.CLIP_OP && clip == null) {
            if (itemHost.projectManager.getClipCount() > 0) {
                VideoClipItem firstClip = itemHost.projectManager.getClip(0);
                clip = firstClip.copyItem();
            }
        }

        if (clip != null) {
            clip = clip.copyItem();
        }

        HistoryState historyState = new HistoryState();
        historyState.state = state;
        historyState.type = actionType;
        historyState.clip = clip;
        pushState(historyState);
    }

    public TimelineSnapshot loadState(int actionType) {
        if (builder == null) return new TimelineSnapshot();
        return builder.createState(actionType);
    }

    /**
     * The stacks are emptied before switchToPrimary, so a pending secondary session merges nothing
     * and only primaryActive flips back. switchToPrimary does nothing when no builder is set, and
     * all registered listeners are dropped.
     */
    public void clearAll() {
        undoStack.clear();
        redoStack.clear();
        redoSnapshotStack.clear();
        undoSnapshotStack.clear();

        if (playback != null) {
            playback.setRange(null);
        }

        setEnabled(true);
        switchToPrimary();

        synchronized (listeners) {
            listeners.clear();
        }

        onHistoryChanged(StringDecoder.decode("", ""), null);
    }

    public void removeListener(HistoryListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * These three setters forward to the backend and are ignored while no backend is set.
     */
    public void setEnabled(boolean enabled) {
        if (playback == null) return;
        playback.setEnabled(enabled);
    }

    public void setSeekEnabled(boolean enabled) {
        if (playback == null) return;
        playback.setSeekEnabled(enabled);
    }

    public void setRange(Function<Long, Long> range) {
        if (playback == null) return;
        playback.setRange(range);
    }

    /**
     * The same mode with both objects present returns early. Otherwise a new provider and backend
     * replace the old ones and the stacks are kept. The new backend starts enabled, so an earlier
     * setEnabled(false) does not carry over.
     */
    public void setMode(int mode) {
        if (HistoryManager.mode == mode && builder != null && playback != null) {
            return;
        }

        if (mode == MODE_PRIMARY) {
            builder = new TimelineItemBuilder(context);
            playback = new PlaybackSync(context);
        } else {
            builder = new ItemValueBuilder(context);
            playback = new GraphicItemApplier(context);
        }

        HistoryManager.mode = mode;
    }
}
