/*
 * Named group of media entries with its URLs; items starts empty.
 */
package app.media.model;

import java.util.ArrayList;
import java.util.List;

public class MediaGroup {
    public String name;
    public String[] urls;
    public List<MediaEntry> items = new ArrayList<>();
}
