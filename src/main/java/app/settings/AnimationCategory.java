/*
 * Holds one animation category: a numeric id, a color string and its media entries.
 */
package app.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画
 */
public class AnimationCategory {


    public int categoryId;
    public String color;
    public List<MediaInfo> animations = new ArrayList<>();

}
