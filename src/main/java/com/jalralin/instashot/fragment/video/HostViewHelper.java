package com.jalralin.instashot.fragment.video;

import android.app.Activity;
import android.view.View;

import com.jalralin.graphicproc.graphicsitems.ItemView;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Sets the state of the editing views that the host activity shares with its fragments, found by
 * id; views the activity does not hold are skipped.
 */
public class HostViewHelper {
    private final Activity activity;

    public HostViewHelper(Activity activity) {
        this.activity = activity;
    }

    private View find(int id) {
        return activity == null ? null : activity.findViewById(id);
    }

    public HostViewHelper setVisible(int id, boolean visible) {
        View view = find(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public HostViewHelper setOnClickListener(int id, View.OnClickListener listener) {
        View view = find(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Whether the shared item view answers touches; a locked item view ignores them.
     */
    public HostViewHelper setTouchAllowed(boolean allowed) {
        View view = find(R.id.vf);
        if (view instanceof ItemView) {
            ((ItemView) view).setLock(!allowed);
        }
        return this;
    }

    /** Whether the shared item view draws the edit buttons of the selected item. */
    public HostViewHelper setShowEdit(boolean show) {
        View view = find(R.id.vf);
        if (view instanceof ItemView) {
            ((ItemView) view).setShowEdit(show);
        }
        return this;
    }

    /** Whether the shared item view draws the rotate/scale bounds of the selected item. */
    public HostViewHelper setAllowRenderBounds(boolean allow) {
        View view = find(R.id.vf);
        if (view instanceof ItemView) {
            ((ItemView) view).setAllowRenderBounds(allow);
        }
        return this;
    }

    /** Whether the shared item view keeps its selection against taps on other items. */
    public HostViewHelper setLockSelection(boolean lock) {
        View view = find(R.id.vf);
        if (view instanceof ItemView) {
            ((ItemView) view).setLockSelection(lock);
        }
        return this;
    }

    public HostViewHelper setShowResponsePointer(boolean show) {
        View view = find(R.id.vf);
        if (view instanceof ItemView) {
            ((ItemView) view).setShowResponsePointer(show);
        }
        return this;
    }
}
