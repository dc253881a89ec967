/*
 * Contract for processing clip items; by default it matches nothing, so implementations override
 * matches.
 */
package com.jalralin.instashot.common;

import com.jalralin.graphics.entity.ClipItem;

import java.util.List;

public interface EntityHandler {
    default boolean matches(Object ent) {
        return false;
    }

    void handle(List<ClipItem> clipItems);
}
