/*
 * One history entry: project state, operation mode, optional clip copy and a restored flag.
 */
package app.history;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.Project;

public class HistorySnapshot {
    public EditableClip clipInfo;
    public Project stateArgs;
    public int mode;
    public long timestamp;
    public boolean isRestored = false;
}
