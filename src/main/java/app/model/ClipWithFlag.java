package app.model;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.entity.ClipInfo;

/**
 * Bundles a clip, its info and a flag; references are stored as given.
 */
public class ClipWithFlag {

    public EditableClip clip;
    public ClipInfo info;
    public boolean flag;

    public ClipWithFlag(EditableClip clip, ClipInfo info, boolean flag) {
        this.clip = clip;
        this.info = info;
        this.flag = flag;
    }
}
