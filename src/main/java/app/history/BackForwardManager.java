/*
 * Keeps undo and redo history as HistorySnapshot stacks in two pairs, primary and secondary, with
 * usePrimaryStack choosing the active pair. A nested session starts with lockCurrentState or
 * lockWithState and is merged back by restoreState. Item events and recordState calls build
 * snapshots that pushState adds to the active back stack. goBack and goForward move entries
 * between stacks, pass a snapshot to historyProvider.apply, show a toast, post a
 * HistoryChangedEvent and notify listeners. setMode picks the helper objects held in
 * historyBackend and historyProvider.
 */
package app.history;

import android.content.Context;
import android.text.TextUtils;

import app.graphics.gl.GraphicItemListener;
import app.model.HistoryChangedEvent;
import app.util.Logger;
import app.util3.ContextHelper;
import app.util3.EventBusManager;
import app.util3.ToastHelper;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.MosaicItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.utils.EmptyItemListener;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.Project;

import androidx.arch.core.util.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 保存回退工程的对象
 */

public class BackForwardManager {

    /**
     * Volatile and assigned only after setMode has run, so the double-checked lock in getInstance
     * never publishes an unconfigured instance.
     */
    private static volatile BackForwardManager sInstance;
    /**
     * setMode builds the media builder and rollback controller for this value and the layout
     * builder and graphic item op for any other.
     */
    public static int defaultMode;
    /**
     * Static, so setMode can skip rebuilding when the same mode is requested again and both
     * helpers exist.
     */
    private static int currentMode;

    private final Context context;
    /**
     * Applies snapshots on undo and redo, and holds the enabled flag that gates recording from
     * item events; null until setMode runs.
     */
    private HistoryBackend historyProvider;
    /**
     * Supplies the current Project for new snapshots and for the lock and restore calls;
     * getStateAt returns an empty Project while it is null.
     */
    private HistoryProvider historyBackend;
    /**
     * The bottom entry is a base state that undo never pops, so undo needs at least two entries.
     */
    private final Stack<HistorySnapshot> backStack = new Stack<>();
    private final Stack<HistorySnapshot> forwardStack = new Stack<>();
    private final Stack<HistorySnapshot> secondaryBackStack = new Stack<>();
    private final Stack<HistorySnapshot> secondaryForwardStack = new Stack<>();
    private final ManagerRegistry registry;
    private final List<HistoryListener> listeners = new ArrayList<>();
    /**
     * Records item notifications by type: StickerItem and ImageItem use the image ids, TextItem
     * the text ids, ClipItem the sticker ids and MosaicItem the mosaic ids, and other types record
     * nothing. Each callback returns early while historyProvider is null or disabled, so
     * setPersistent(false) pauses recording.
     */
    private final GraphicItemListener itemListener = new EmptyItemListener() {

        @Override
        public void onItemRefreshed(TimelineItem item) {
            if (historyProvider == null) {
                return;
            }
            if (!historyProvider.isEnabled()) {
                return;
            }
            if (item instanceof StickerItem || item instanceof ImageItem) {
                applyTabState(ResourceIds.CHANGE_IMAGE);
            } else if (item instanceof TextItem) {
                applyTabState(ResourceIds.CHANGE_TEXT);
            } else if (item instanceof com.jalralin.instashot.common.ClipItem) {
                applyTabState(ResourceIds.CHANGE_STICKER);
            } else if (item instanceof MosaicItem) {
                applyTabState(ResourceIds.CHANGE_MOSAIC);
            }
        }

        @Override
        public void onItemChanged(TimelineItem item) {
            if (historyProvider == null) {
                return;
            }
            if (!historyProvider.isEnabled()) {
                return;
            }
            if (item instanceof StickerItem || item instanceof ImageItem) {
                applyTabState(ResourceIds.UPDATE_IMAGE);
            } else if (item instanceof TextItem) {
                TextItem textItem = (TextItem) item;
                // Text equal to the placeholder space text is not recorded as an update.
                if (TextUtils.equals(textItem.getText(), TextItem.getSpaceText(context))) {
                    return;
                }
                applyTabState(ResourceIds.UPDATE_TEXT);
            } else if (item instanceof com.jalralin.instashot.common.ClipItem
                    && !((com.jalralin.instashot.common.ClipItem) item).isTextEmpty()) {
                // A ClipItem whose text is empty skips this branch.
                applyTabState(ResourceIds.UPDATE_STICKER);
            } else if (item instanceof MosaicItem) {
                applyTabState(ResourceIds.UPDATE_MOSAIC);
            }
        }

        @Override
        public void onItemMoved(
                TimelineItem item,
                int startA,
                int endA,
                int startB,
                int endB) {
            if (historyProvider == null) {
                return;
            }
            if (!historyProvider.isEnabled()) {
                return;
            }
            if (item instanceof StickerItem || item instanceof ImageItem) {
                applyTabState(ResourceIds.CHANGE_IMAGE);
            } else if (item instanceof TextItem) {
                applyTabState(ResourceIds.CHANGE_TEXT);
            } else if (item instanceof com.jalralin.instashot.common.ClipItem) {
                applyTabState(ResourceIds.CHANGE_STICKER);
            } else if (item instanceof MosaicItem) {
                applyTabState(ResourceIds.CHANGE_MOSAIC);
            }
        }

        @Override
        public void onItemSelected(TimelineItem item) {
            if (historyProvider == null) {
                return;
            }
            if (!historyProvider.isEnabled()) {
                return;
            }
            if (item == null) {
                return;
            }
            if (item instanceof StickerItem || item instanceof ImageItem) {
                applyTabState(ResourceIds.SELECT_IMAGE);
            } else if (item instanceof TextItem) {
                applyTabState(ResourceIds.SELECT_TEXT);
            } else if (item instanceof com.jalralin.instashot.common.ClipItem) {
                applyTabState(ResourceIds.SELECT_STICKER);
            } else if (item instanceof MosaicItem) {
                applyTabState(ResourceIds.SELECT_MOSAIC);
            }
        }

    };

    /**
     * True selects the primary stacks for push, undo, redo and the can-checks.
     */
    private volatile boolean usePrimaryStack = true;

    private BackForwardManager(Context ctx) {
        Context localized = ContextHelper.getLocalizedContext(ctx);
        this.context = localized;
        this.registry = new ManagerRegistry(localized);
    }

    /**
     * Callbacks run inside the for-each loop over listeners, so a callback that adds or removes a
     * listener makes ArrayList throw ConcurrentModificationException.
     */
    private void notifyBack(HistorySnapshot state) {
        synchronized (listeners) {
            for (HistoryListener listener : listeners) {
                listener.onStateBack(state);
            }
        }
    }

    private void notifyForward(HistorySnapshot state) {
        synchronized (listeners) {
            for (HistoryListener listener : listeners) {
                listener.onStateForward(state);
            }
        }
    }

    private void logAction(String message, HistorySnapshot mData) {
    }

    /**
     * Only the first call's context is used; later calls get the same instance whatever they pass.
     */
    public static BackForwardManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BackForwardManager.class) {
                if (sInstance == null) {
                    BackForwardManager instance = new BackForwardManager(context);
                    instance.setMode(defaultMode);
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    /**
     * pushState calls this on every clip-operation push.
     */
    private void registerListeners() {
        registry.effectManager.addListener(itemListener);
        registry.itemManager.addItemListener(itemListener);
    }


    /**
     * Drops null snapshots and snapshots with null stateArgs. A clip-operation snapshot is also
     * dropped when the project has no video clips, no audio paths and null stickers; a single
     * video clip is enough to keep it.
     */
    private void pushState(HistorySnapshot historyState) {
        if (historyState == null) {
            return;
        }
        if (historyState.stateArgs == null) {
            return;
        }
        boolean isClipOp = historyState.mode == ResourceIds.CLIP_OP;
        if (isClipOp) {
            registerListeners();
        }
        if (isClipOp && historyState.stateArgs != null) {
            boolean isEmptyProject = (historyState.stateArgs.videoClips == null || historyState.stateArgs.videoClips.size() == 0) && (historyState.stateArgs.audioPaths == null || historyState.stateArgs.audioPaths.size() == 0) && (historyState.stateArgs.stickers == null);
            if (isEmptyProject) {
                return;
            }
        }

        // A new entry invalidates redo, so the active forward stack is cleared before the push.
        if (usePrimaryStack) {
            forwardStack.clear();
            backStack.push(historyState);

            logAction("Push", historyState);
            EventBusManager.getInstance().post(new HistoryChangedEvent());
        } else {
            secondaryForwardStack.clear();
            secondaryBackStack.push(historyState);

            logAction("Push", historyState);
            EventBusManager.getInstance().post(new HistoryChangedEvent());
        }
    }

    public void addListener(HistoryListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Undo moves the top entry onto the forward stack and applies a snapshot that takes clipInfo
     * and mode from the popped entry and stateArgs from the new top. The project returns to the
     * earlier state while the toast and listeners learn which operation was undone. Example:
     * backStack [A, B] becomes [A], forwardStack gains B, and apply receives B's clipInfo and mode
     * with A's stateArgs.
     */
    public void goBack(Context context) {
        Logger.error("BackForward", "back");

        if (historyProvider == null) {
            return;
        }

        HistorySnapshot dst = new HistorySnapshot();
        HistorySnapshot src;
        if (usePrimaryStack) {
            // Empty stack or a lone base entry returns silently.
            if (backStack.size() <= 1) {
                return;
            }
            src = backStack.pop();
            forwardStack.push(src);

            HistorySnapshot peek = backStack.lastElement();
            // back data use current state
            dst.clipInfo = src.clipInfo;
            dst.stateArgs = peek.stateArgs;
            dst.mode = src.mode;
        } else {
            if (secondaryBackStack.size() <= 1) {
                return;
            }
            src = secondaryBackStack.pop();
            secondaryForwardStack.push(src);

            HistorySnapshot peek = secondaryBackStack.lastElement();
            // back data use current state
            dst.clipInfo = src.clipInfo;
            dst.stateArgs = peek.stateArgs;
            dst.mode = src.mode;
        }

        historyProvider.apply(dst);
        logAction("Back", src);

        ToastHelper.showMessage(context, HistoryLabels.INSTANCE.undoLabel(context, src.mode, usePrimaryStack));
        EventBusManager.getInstance().post(new HistoryChangedEvent());
        // Listeners receive the mixed snapshot that was applied, not the popped entry.
        notifyBack(dst);
    }

    /**
     * The base stateAt returns currentState() whatever mode is passed.
     */
    public Project getStateAt(int mode) {
        if (historyBackend == null)
            return new Project();
        return historyBackend.stateAt(mode);
    }

    public boolean canGoBack() {
        return usePrimaryStack ? backStack.size() > 1 : secondaryBackStack.size() > 1;
    }

    public boolean canGoForward() {
        return usePrimaryStack ? !forwardStack.empty() : !secondaryForwardStack.empty();
    }

    /**
     * Switches to the secondary stacks after emptying them. If the primary stack holds more than
     * its base entry, the top entry's stateArgs become the current project and it is marked
     * restored. Once the session is merged and undone, undo lands on the state at lock time.
     * Returns false and changes nothing if no builder is set or a session is already active.
     */
    public boolean lockCurrentState() {
        if (historyBackend == null || !usePrimaryStack) {
            return false;
        }

        if (backStack.size() > 1) {
            HistorySnapshot top = backStack.pop();
            top.stateArgs = historyBackend.currentState();
            top.isRestored = true;
            backStack.push(top);
        }

        usePrimaryStack = false;

        secondaryBackStack.clear();
        secondaryForwardStack.clear();
        return true;
    }

    /**
     * Works like lockCurrentState but stores the given args and does not need a builder.
     */
    public boolean lockWithState(Project args) {
        if (!usePrimaryStack) {
            return false;
        }

        if (backStack.size() > 1) {
            HistorySnapshot top = backStack.pop();
            top.stateArgs = args;
            top.isRestored = true;
            backStack.push(top);
        }

        usePrimaryStack = false;

        secondaryBackStack.clear();
        secondaryForwardStack.clear();
        return true;
    }

    /**
     * Only runs while a session is active and a builder is set. With more than one secondary entry
     * the primary forward stack is cleared. The top secondary entry takes the current project,
     * then the bottom entry is removed and the rest is appended. Example: secondary [S0, S1, S2]
     * appends S1 then S2 to backStack, while [S0] alone appends nothing and keeps redo.
     */
    public boolean restoreState() {
        if (historyBackend == null || usePrimaryStack) {
            return false;
        }
        if (secondaryBackStack.size() > 1) {
            forwardStack.clear();
        }
        if (secondaryBackStack.size() > 0) {
            HistorySnapshot top = secondaryBackStack.pop();
            top.stateArgs = historyBackend.currentState();
            top.isRestored = true;
            secondaryBackStack.push(top);
            secondaryBackStack.remove(0);
        }
        backStack.addAll(secondaryBackStack);
        usePrimaryStack = true;
        secondaryBackStack.clear();
        secondaryForwardStack.clear();
        return true;
    }

    /**
     * Redo moves the top forward entry back onto the active back stack and applies that entry
     * unchanged, including its own stateArgs.
     */
    public void goForward(Context context) {
        Logger.error("BackForward", "forward");
        if (historyProvider == null) {
            return;
        }

        HistorySnapshot data;
        if (usePrimaryStack) {
            if (forwardStack.empty()) {
                return;
            }
            data = forwardStack.pop();
            backStack.push(data);
        } else {
            if (secondaryForwardStack.empty()) {
                return;
            }
            data = secondaryForwardStack.pop();
            secondaryBackStack.push(data);
        }

        historyProvider.apply(data);
        logAction("Forward", data);

        ToastHelper.showMessage(context, HistoryLabels.INSTANCE.redoLabel(context, data.mode, usePrimaryStack));
        EventBusManager.getInstance().post(new HistoryChangedEvent());
        notifyForward(data);

    }

    public void applyTabState(int resId) {
        applyState(resId, getStateAt(resId));
    }

    public void applyState(int mode, Project cfg) {

        recordState(mode, cfg, null);
    }

    /**
     * For a clip operation without a clip, the first project clip is used if the project has one.
     * The snapshot stores the result of copyClip(), not the caller's object.
     */
    public void recordState(int mode, Project cfg, EditableClip modifiedItem) {
        if (mode == ResourceIds.CLIP_OP) {
            if (modifiedItem == null && registry.projectManager.getClipCount() > 0) {
                modifiedItem = registry.projectManager.getClipAt(0).copyClip();
            }
        }

        modifiedItem = modifiedItem != null ? modifiedItem.copyClip() : modifiedItem;
        HistorySnapshot newState = new HistorySnapshot();
        newState.stateArgs = cfg;
        newState.mode = mode;
        newState.clipInfo = modifiedItem;

        pushState(newState);
    }

    /**
     * Restores the primary stacks only when a builder is set; nothing is merged, because every
     * stack is already empty.
     */
    public void clear() {
        forwardStack.clear();
        backStack.clear();
        secondaryForwardStack.clear();
        secondaryBackStack.clear();

        if (historyProvider != null) {
            historyProvider.setProgressCallback(null);
        }

        setPersistent(true);
        restoreState();
        synchronized (listeners) {
            listeners.clear();
        }
        logAction("clear", null);
    }

    public void removeListener(HistoryListener mHistoryListener) {
        if (mHistoryListener == null) {
            return;
        }

        synchronized (listeners) {
            listeners.remove(mHistoryListener);
        }
    }

    /**
     * Item events are recorded only while this is enabled; direct recordState calls still push.
     */
    public void setPersistent(boolean enable) {
        if (historyProvider == null) {
            return;
        }
        historyProvider.setEnabled(enable);
    }

    public void setCompressed(boolean enabled) {
        if (historyProvider == null) {
            return;
        }
        historyProvider.onPersistenceChanged(enabled);
    }

    public void setProgressCallback(Function<Long, Long> callback) {
        if (historyProvider == null) {
            return;
        }
        historyProvider.setProgressCallback(callback);
    }

    /**
     * Both helpers are replaced when the mode changes or either is null; the history stacks are
     * left as they are.
     */
    public void setMode(int m) {
        if (currentMode == m && historyBackend != null && historyProvider != null) {
            return;
        }

        if (m == defaultMode) {
            historyBackend = new MediaStateBuilder(context);
            historyProvider = new OpRollbackController(context);
        } else {
            historyBackend = new LayoutStateBuilder(context);
            historyProvider = new GraphicItemOp(context);
        }

        currentMode = m;
    }
}
