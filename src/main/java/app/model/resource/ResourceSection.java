/*
 * Numbered, named group of remote resources whose entry list starts empty and mutable.
 */
package app.model.resource;

import java.util.ArrayList;
import java.util.List;

public class ResourceSection {
    public int id;
    public String name;
    public List<RemoteResource> entries;

    public ResourceSection() {
        entries = new ArrayList<>();
    }
}
