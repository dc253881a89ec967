/*
 * Titled section with its local resources; the list starts empty.
 */
package app.media.model;

import java.util.ArrayList;
import java.util.List;

public class MediaSection {
    public int id;
    public String title;
    public List<LocalResource> resources = new ArrayList<>();
}
