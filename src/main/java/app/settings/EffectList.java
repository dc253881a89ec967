/*
 * Holds a list of EffectClip objects in one public field.
 */
package app.settings;

import java.util.List;

import com.jalralin.instashot.videoengine.EffectClip;

public class EffectList {

    public List<EffectClip> effects;
}
