/*
 * Named group of ResourceItem entries with a sort order, a cover URL and int flags; its item list
 * starts out empty.
 */
package com.jalralin.instashot.entity;

import java.util.ArrayList;
import java.util.List;

public class ResourceGroup {
    public String name;
    public int sortOrder;
    public String coverUrl;
    public int flags;
    public List<ResourceItem> items = new ArrayList<>();
}
