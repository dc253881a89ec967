package com.jalralin.instashot.common;

import com.jalralin.instashot.videoengine.VideoClip;

/**
 * Clip created from another video clip.
 * 由另一个视频片段创建的片段。
 */
public class CopiedClip extends VideoClip {

    private String name;
    private boolean soundEffect;
    private boolean fromExtract;

    public CopiedClip(VideoClip clip) {
        super(clip);
        if (clip instanceof CopiedClip) {
            name = ((CopiedClip) clip).name;
            soundEffect = ((CopiedClip) clip).soundEffect;
            fromExtract = ((CopiedClip) clip).fromExtract;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReversed(boolean reversed) {
        this.reverse = reversed;
    }

    public boolean isSoundEffect() {
        return soundEffect;
    }

    public void setSoundEffect(boolean soundEffect) {
        this.soundEffect = soundEffect;
    }

    public boolean isFromExtract() {
        return fromExtract;
    }

    public void setFromExtract(boolean fromExtract) {
        this.fromExtract = fromExtract;
    }
}
