/*
 * Titled group of resource items plus URLs; the item list starts empty, so callers can add to it
 * at once.
 */
package app.model.resource;

import java.util.ArrayList;
import java.util.List;

public class TemplateCategory {
    public List<ResourceItem> items;
    public String title;
    public String[] urls;

    public TemplateCategory() {
        items = new ArrayList<>();
    }
}
