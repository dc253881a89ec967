/*
 * Captures the current graphic items as a history state: each currentState call builds a fresh
 * Project and fills only its stickers field here, from ItemRestoreHelper.buildRestoreInfo.
 */
package app.history;

import android.content.Context;

import com.jalralin.instashot.common.Project;

import alrevia.ItemRestoreHelper;

class LayoutStateBuilder extends HistoryProvider {
    LayoutStateBuilder(Context context) {
        super(context);
    }

    private LayoutStateBuilder applyFrameInfo(Project project) {
        project.stickers = ItemRestoreHelper.buildRestoreInfo(context);
        return this;
    }

    @Override
    Project currentState() {
        Project project = new Project();
        applyFrameInfo(project);
        return project;
    }
}
