/*
 * Groups an editable clip, its SaveVideoData and a boolean flag; the constructor sets all three
 * public fields, which stay writable.
 */
package app.model;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.entity.SaveVideoData;

public class ClipWithFlag {

    public EditableClip clip;
    public SaveVideoData info;
    public boolean flag;

    public ClipWithFlag(EditableClip clip, SaveVideoData info, boolean flag) {
        this.clip = clip;
        this.info = info;
        this.flag = flag;
    }
}
