/*
 * Color record read by ColorRepository; hexColor must parse with Color.parseColor.
 */
package app.export;

import java.util.ArrayList;
import java.util.List;

public class ColorItem {
    public int id;
    public String hexColor;
    public List<ClipInfo> entries = new ArrayList<>();
}
