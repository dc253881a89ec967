/*
 * View contract that adds an editor refresh and access to the clip being edited.
 */
package app.edit.delegate;

import com.jalralin.instashot.common.EditableClip;

public interface BackgroundView extends BaseView {
    void refreshEditor();
    EditableClip getClip();
}
